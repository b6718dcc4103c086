package com.selvanor.app.ui.util;

import android.app.Activity;
import android.view.Surface;

/**
 * Angle helpers for the old camera API. All values are degrees, one of 0, 90, 180 or 270.
 */
public class Degrees {

    private static final int DEGREES_0 = 0;
    private static final int DEGREES_90 = 90;
    private static final int DEGREES_180 = 180;
    private static final int DEGREES_270 = 270;
    private static final int DEGREES_360 = 360;

    private Degrees() {
    }

    /**
     * How far the screen content is turned from the device's natural orientation.
     */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return DEGREES_90;
            case Surface.ROTATION_180:
                return DEGREES_180;
            case Surface.ROTATION_270:
                return DEGREES_270;
            default:
                return DEGREES_0;
        }
    }

    /**
     * The rotation that turns the sensor's image upright on this display. For a front camera this
     * is the value before the preview's mirror is taken out: it is the JPEG rotation as is, and
     * mirror() of it is the preview's display orientation. Example: front sensor at 270 on an
     * unrotated display gives 270 (JPEG) and 90 (preview).
     */
    public static int getDisplayOrientation(int sensorOrientation, int displayOrientation, boolean front) {
        if (front) {
            return (sensorOrientation + displayOrientation) % DEGREES_360;
        }
        return (sensorOrientation - displayOrientation + DEGREES_360) % DEGREES_360;
    }

    /**
     * The same angle seen in a mirror: 90 becomes 270, 0 and 180 stay.
     */
    public static int mirror(int orientation) {
        return (DEGREES_360 - orientation) % DEGREES_360;
    }
}
