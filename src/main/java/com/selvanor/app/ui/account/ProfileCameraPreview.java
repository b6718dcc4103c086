package com.selvanor.app.ui.account;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The surface ProfileCameraActivity shows the camera preview on. The camera thread hands over the
 * opened camera with refreshCamera() and gives it back with stopCamera(), which also releases it.
 * The surface's own callbacks run on the UI thread, so the camera is only touched under this
 * view's lock.
 */
public class ProfileCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = ProfileCameraPreview.class.getSimpleName();

    private Camera mCamera;
    /**
     * Set while the surface exists. The camera can only draw on it from surfaceCreated() until
     * surfaceDestroyed().
     */
    private boolean mSurfaceReady = false;
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public ProfileCameraPreview(Context context) {
        this(context, null);
    }

    public ProfileCameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileCameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    /**
     * Sizes the view to the camera's preview proportions, for example 1920 x 1080. The preview
     * size is given as the sensor reports it (landscape); in a view taller than it is wide the
     * long side goes up and down.
     */
    public void setAspectRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    /**
     * Shows the preview of camera on this surface. If the surface is not there yet, the preview is
     * attached as soon as surfaceCreated() runs.
     */
    public synchronized void refreshCamera(Camera camera) {
        mCamera = camera;
        if (mSurfaceReady) {
            attachPreview();
        }
    }

    /**
     * Ends the preview and releases the camera, so the next refreshCamera() needs a newly opened
     * one.
     */
    public synchronized void stopCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void attachPreview() {
        try {
            mCamera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
        }
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            attachPreview();
            mCamera.startPreview();
        }
    }

    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null) {
            // The preview is restarted so it draws on the surface in its new size.
            mCamera.stopPreview();
            attachPreview();
            mCamera.startPreview();
        }
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mRatioWidth == 0 || mRatioHeight == 0 || width == 0 || height == 0) {
            return;
        }
        int longSide = Math.max(mRatioWidth, mRatioHeight);
        int shortSide = Math.min(mRatioWidth, mRatioHeight);
        // The preview fits inside the space it is given, so nothing of it is cut off.
        if (height >= width) {
            if (width * longSide / shortSide <= height) {
                setMeasuredDimension(width, width * longSide / shortSide);
            } else {
                setMeasuredDimension(height * shortSide / longSide, height);
            }
        } else {
            if (height * longSide / shortSide <= width) {
                setMeasuredDimension(height * longSide / shortSide, height);
            } else {
                setMeasuredDimension(width, width * shortSide / longSide);
            }
        }
    }
}
