/*
 * Hosts one video surface that fills the frame, either a TextureView or a SurfaceView chosen from
 * XML attributes. During measurement it resizes the frame to a video aspect ratio given through
 * setAspectRatio. Until a non-zero ratio is set, measurement is the plain FrameLayout result.
 * After that, onMeasure compares the measured ratio with the video ratio and, when they differ by
 * more than one percent, shrinks one side according to the resize mode and measures again with
 * exact sizes.
 */
package com.selvanor.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selvanor.app.R;

public class FamousVideoView extends FrameLayout {

    /**
     * Resize modes.
     */

    public static final int RESIZE_MODE_DEFAULT = 0;

    public static final int RESIZE_MODE_FIXED_WIDTH = 1;

    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;

    /**
     * Fixed width is the default both here and when the XML attribute is absent.
     */
    private int resizeMode = RESIZE_MODE_FIXED_WIDTH;
    private static final int SURFACE_TYPE_DEFAULT = 0;

    private static final int SURFACE_TYPE_SURFACE_VIEW = 1;

    private static final int SURFACE_TYPE_TEXTURE_VIEW = 2;

    /**
     * This is the allowed relative mismatch between the video and view ratios, below which no
     * resize happens.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    private float videoAspectRatio;

    private final View surfaceView;

    private String mVideoUrl;

    public FamousVideoView(Context context) {
        this(context, null);
    }

    public FamousVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamousVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes, or with an unknown surface type, a TextureView is used.
        boolean useTextureView = true;
        if (attrs != null) {
            TypedArray customAttributes = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.ExoVideoView, 0, 0);
            try {
                // index 0: surface type, index 1: resize mode
                int surfaceType = customAttributes.getInt(0, SURFACE_TYPE_DEFAULT);
                switch (surfaceType) {
                    case SURFACE_TYPE_TEXTURE_VIEW:
                        useTextureView = true;
                        break;
                    case SURFACE_TYPE_SURFACE_VIEW:
                        useTextureView = false;
                        break;
                    case SURFACE_TYPE_DEFAULT:
                    default:
                        useTextureView = true;
                }
                // The value is read by index rather than by name, so the styleable must keep the
                // resize mode in second position.
                resizeMode = customAttributes.getInt(1, RESIZE_MODE_FIXED_WIDTH);
            } finally {
                // Recycling in finally returns the TypedArray even if a read throws.
                customAttributes.recycle();
            }
        }
        final View view = useTextureView ? new TextureView(context) : new SurfaceView(context);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        surfaceView = view;
        // Index 0 places the surface beneath children added later, such as views declared inside
        // this layout in XML.
        addView(surfaceView, 0);
    }

    public void setAspectRatio(float widthHeightRatio) {
        // Layout is requested only on a change, and setting 0 turns resizing off at the next
        // measure.
        if (this.videoAspectRatio != widthHeightRatio) {
            this.videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoAspectRatio == 0) {
            // Aspect ratio not set.
            return;
        }

        float viewAspectRatio = (float) getMeasuredWidth() / getMeasuredHeight();
        // This is positive when the video is wider than the view and negative when it is narrower.
        float aspectDeformation = videoAspectRatio / viewAspectRatio - 1;
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            // We're within the allowed tolerance.
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        switch (resizeMode) {
            case RESIZE_MODE_FIXED_WIDTH:
                // Example: a measured 1080x1920 view with a 16:9 video gives a view ratio of
                // 0.5625 and a deformation of about 2.16. Height becomes (int)(1080 / 1.778) =
                // 607, since the cast truncates.
                height = (int) (width / videoAspectRatio);
                break;
            case RESIZE_MODE_FIXED_HEIGHT:
                width = (int) (height * videoAspectRatio);
                break;
            case RESIZE_MODE_DEFAULT:
            default:
                // Default mode only shrinks: a wider video reduces height and a narrower one
                // reduces width. For example, 1080x1920 with ratio 0.5 gives a deformation of
                // about -0.11, so height stays 1920 and width becomes 960.
                if (aspectDeformation > 0) {
                    height = (int) (width / videoAspectRatio);
                } else {
                    width = (int) (height * videoAspectRatio);
                }
                break;
        }
        // Measuring again with EXACTLY specs makes the frame and its match-parent surface take the
        // corrected size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
