package com.selvanor.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for runtime permissions and the soft keyboard. Each check returns true when all
 * its permissions are granted; otherwise it asks for the missing ones and returns false, and the
 * activity gets the answer in onRequestPermissionsResult.
 */
public class Utils {

    /**
     * Request codes the calling activities compare in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST = 0;
    private static final int PERMISSION_REQUEST_RECORD_VIDEO = 1;

    /**
     * Media files are kept on external storage.
     */
    public static boolean checkStoragePermissions(Activity activity) {
        return checkPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
    }

    /**
     * Profile photos are taken with the camera and saved on external storage.
     */
    public static boolean checkCameraUsePermissions(Activity activity) {
        return checkPermissions(activity, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
    }

    /**
     * Recording needs the camera, the microphone and storage for the segments.
     */
    public static boolean checkRecordVideoPermissions(Activity activity) {
        return checkPermissions(activity, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_RECORD_VIDEO);
    }

    private static boolean checkPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    /**
     * Hides the soft keyboard of the view that has the focus, if any.
     */
    public static void hideKeyboardActivity(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
