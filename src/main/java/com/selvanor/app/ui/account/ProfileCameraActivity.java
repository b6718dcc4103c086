/*
 * Runs a front-camera session on its own looper thread and, after a Ready/Set/Go countdown, takes
 * five photos in a row and returns their file paths to the caller. The UI thread drives the camera
 * only by sending messages through CameraHandler: onResume starts a CameraThread and queues a
 * preview start, the end of the countdown queues a capture, and onPause queues a stop that quits
 * the thread's looper. On the camera thread each JPEG callback hands the bytes to a
 * ProfilePicWorker, updates the remaining-count text and a flash on the UI thread, and schedules
 * the next shot 500 ms later until the fifth. Once five saved paths have come back they are copied
 * to the activity and returned in a RESULT_OK intent before it finishes.
 */
package com.selvanor.app.ui.account;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanor.app.R;
import com.selvanor.app.business.media.ProfilePicWorker;
import com.selvanor.app.ui.BaseActivity;
import com.selvanor.app.ui.util.Degrees;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Captures a series of profile pictures with the front camera after a short countdown.
 */
public class ProfileCameraActivity extends BaseActivity {

    public static final String TAG = ProfileCameraActivity.class.getSimpleName();
    public static final boolean DEBUG = false;
    /**
     * Key of the result extra, which holds the ArrayList<String> of saved picture paths.
     */
    public static final String EXTRA_PATHS = TAG + ".EXTRA_PATHS";

    /**
     * Number of shots per run, and also the number of saved paths needed before the result is
     * returned.
     */
    private static final int PICTURE_COUNT = 5;

    /**
     * CAPTURE_GAP is the delay in milliseconds between one shot's JPEG callback and the next
     * takePicture call.
     */
    private static final long CAPTURE_GAP = 500L, ANIM_MILLIS = 500L;
    private static final float TICK_INTERVAL = 1000f;

    private ImageView ivCapture;
    private ProfileCameraPreview cameraPreview;
    private View mProgressBar;
    private Camera camera;
    private int cameraId;
    private View mViewFlash;
    private ImageView mIvClose;
    private TextView mTvNoOfPictures;

    /**
     * Replaced by the camera thread's list once all five paths are in, then put into the result
     * intent.
     */
    private ArrayList<String> filePaths = new ArrayList<>(PICTURE_COUNT);

    private int picturesCount = 0;

    /**
     * Set when the countdown ends and cleared after the last shot. A run that a pause cuts off
     * starts again on the next camera thread.
     */
    private boolean capturing;

    /**
     * Created lazily in startPreview(). onPause() sets it back to null once the stop is sent, so
     * the next resume builds a fresh thread even before the old one has stopped.
     */
    protected CameraHandler mCameraHandler; // handler for camera asynchronous message

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_camera);
        initViews();
        initListeners();
    }

    private void initViews() {
        cameraPreview = (ProfileCameraPreview) findViewById(R.id.camera_preview);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        ivCapture = (ImageView) findViewById(R.id.iv_photo);
        mViewFlash = findViewById(R.id.flash_view);
        mProgressBar = findViewById(R.id.progress_bar);
        mTvNoOfPictures = (TextView) findViewById(R.id.tv_no_of_pictures);
    }


    private void initListeners() {
        // One listener serves both the close and capture buttons and tells them apart by view id.
        final View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch(v.getId()) {

                    case R.id.iv_close:
                        finish();
                        break;

                    case R.id.iv_photo:
                        // Three separate copies of zoom_in are loaded so each label runs its own;
                        // they are chained so the end of Ready starts Set, the end of Set starts
                        // Go, and the end of Go hides it and calls capture().
                        final Animation animation = AnimationUtils.loadAnimation(ProfileCameraActivity.this, R.anim.zoom_in);
                        final Animation animation2 = AnimationUtils.loadAnimation(ProfileCameraActivity.this, R.anim.zoom_in);
                        final Animation animation3 = AnimationUtils.loadAnimation(ProfileCameraActivity.this, R.anim.zoom_in);
                        final TextView tvReady = (TextView)findViewById(R.id.tv_before_capture_text_1);
                        final TextView tvSet = (TextView)findViewById(R.id.tv_before_capture_text_2);
                        final TextView tvGo = (TextView)findViewById(R.id.tv_before_capture_text_3);
                        tvReady.setVisibility(View.VISIBLE);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                tvReady.setVisibility(View.INVISIBLE);
                                tvSet.setVisibility(View.VISIBLE);
                                tvSet.startAnimation(animation2);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        animation2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                tvSet.setVisibility(View.INVISIBLE);
                                tvGo.setVisibility(View.VISIBLE);
                                tvGo.startAnimation(animation3);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        animation3.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                tvGo.setVisibility(View.INVISIBLE);
                                capture();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        tvReady.startAnimation(animation);
                        // The button is disabled and dimmed at once so a second tap cannot start
                        // another countdown; nothing in this class enables it again.
                        v.setEnabled(false);
                        v.setAlpha(0.5f);
                        break;
                }
            }
        };
        mIvClose.setOnClickListener(buttonListener);
        ivCapture.setOnClickListener(buttonListener);
    }

    private void capture() {
        capturing = true;
        mCameraHandler.startCapture();
    }

    /** All captures have been taken - return the file paths */
    private void finishCaptures() {
        // Returns RESULT_OK with the paths that the camera thread has just copied into filePaths.
        mProgressBar.setVisibility(View.GONE);
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_PATHS, filePaths);
        setResult(RESULT_OK, returnIntent);
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // stopPreview(false) only queues the stop and returns at once; the camera thread then
        // stops the preview and quits its looper.
        if (mCameraHandler != null) {
            mCameraHandler.stopPreview(false);
            mCameraHandler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPreview();
    }

    /**
     *启动预览
     */
    private synchronized void startPreview() {
        // 创建handler
        if (mCameraHandler == null) {
            // getHandler() blocks the UI thread until run() has built the handler, so the messages
            // below always have a looper to go to.
            final CameraThread thread = new CameraThread(this);
            thread.start();
            mCameraHandler = thread.getHandler();
        }
        // Both messages run in order on one looper, so the camera is open before a resumed capture
        // calls takePicture.
        mCameraHandler.startPreview();
        // A resumed run starts on a new thread whose shot count and path list begin empty, so a
        // full five shots are taken again.
        if (capturing) {
            mCameraHandler.startCapture();
        }
    }

    /**
     * Runs on the camera thread's looper and turns each message into the matching CameraThread
     * call, in the order sent.
     */
    private static final class CameraHandler extends Handler {
        private static final int MSG_PREVIEW_START = 1;
        private static final int MSG_PREVIEW_STOP = 2;
        private static final int MSG_CAPTURE = 3;

        private CameraThread mThread;

        public CameraHandler(final CameraThread thread) {
            mThread = thread;
        }

        public void startPreview() {
            sendMessage(obtainMessage(MSG_PREVIEW_START));
        }

        public void startCapture() {
            sendMessage(obtainMessage(MSG_CAPTURE));
        }

        /**
         * With needWait true the caller blocks until the stop has been handled; wait() releases
         * this monitor so handleMessage can enter it and call notifyAll(). With false it only
         * queues the stop.
         */
        public void stopPreview(final boolean needWait) {
            synchronized (this) {
                sendEmptyMessage(MSG_PREVIEW_STOP);
                // A thread whose looper has already ended is not waited on, since nothing would
                // wake the caller.
                if (needWait && mThread.mIsRunning) {
                    try {
                        wait();
                    } catch (final InterruptedException e) {
                    }
                }
            }
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_PREVIEW_START:
                    mThread.startPreview();
                    break;
                case MSG_PREVIEW_STOP:
                    // Looper.quit() discards messages still queued, including a pending delayed
                    // capture, so none of them reaches the nulled mThread.
                    mThread.stopPreview();
                    synchronized (this) {
                        notifyAll();
                    }
                    Looper.myLooper().quit();
                    mThread = null;
                    break;
                case MSG_CAPTURE:
                    mThread.startCapture();
                    break;
                default:
                    throw new RuntimeException("unknown message:what=" + msg.what);
            }
        }
    }

    /**
     * Internal thread wrapper class
     */
    private static final class CameraThread extends Thread {

        /**
         * Lock and signal for handing mHandler and mIsRunning from run() to getHandler().
         */
        private final Object mReadyFence = new Object();
        /**
         * Held weakly so the thread does not keep a finished activity alive; startPreview() and
         * stopPreview() return early when it is gone.
         */
        private final WeakReference<ProfileCameraActivity> mWeakParent;
        private CameraHandler mHandler;
        private volatile boolean mIsRunning = false;
        private Camera mCamera;
        /**
         * Collects this thread's saved paths and is handed to the activity as a whole once it
         * holds five.
         */
        private ArrayList<String> mFilePaths = new ArrayList<>(PICTURE_COUNT);
        private boolean mIsFrontFace;
        private int mCameraId;
        /**
         * Counts shots taken, not saved, on this thread; it drives the remaining-count text and
         * whether another shot is scheduled.
         */
        private int picturesCount = 0;
        /**
         * This is built in run(), so it binds to the camera thread's looper. The delayed
         * startCapture() calls posted through it run on the camera thread, and a pending one is
         * dropped when the looper quits on stop.
         */
        private Handler handler;

        public CameraThread(final ProfileCameraActivity parent) {
            super("Camera thread");
            mWeakParent = new WeakReference<ProfileCameraActivity>(parent);
        }

        public CameraHandler getHandler() {
            synchronized (mReadyFence) {
                try {
                    // Waits only while run() has not made the handler yet: a notify sent before
                    // this wait would otherwise be missed and block the UI thread for good.
                    while (mHandler == null) {
                        mReadyFence.wait();
                    }
                } catch (final InterruptedException e) {
                }
            }
            return mHandler;
        }

        @Override
        public void run() {
            // The looper is prepared before any handler is built here, so both handlers bind to
            // this thread.
            Looper.prepare();
            handler = new Handler();
            synchronized (mReadyFence) {
                // The handler is published under the fence together with mIsRunning, and notify()
                // wakes a UI thread already waiting in getHandler().
                mHandler = new CameraHandler(this);
                mIsRunning = true;
                mReadyFence.notify();
            }
            // Blocks until MSG_PREVIEW_STOP quits the looper, then clears the handoff state.
            Looper.loop();
            synchronized (mReadyFence) {
                mHandler = null;
                mIsRunning = false;
            }
        }

        /**
         * start preview
         */
        private final void startPreview() {

            final ProfileCameraActivity parent = mWeakParent.get();
            // Opens the camera only once per thread: a repeated preview start while the camera is
            // open, or one after the activity is gone, does nothing.
            if (parent != null && mCamera == null) {

                // find front-face
                final int camsNr = Camera.getNumberOfCameras();
                // Takes the index of the first front-facing camera; if none is found, mCameraId
                // keeps its default of 0.
                for (int i = 0; i < camsNr; i++) {
                    final Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        mCameraId = i;
                        break;
                    }
                }
                mCamera = mCameraId < 0 ? Camera.open() : Camera.open(mCameraId);
                final Camera.Parameters parameters = mCamera.getParameters();
                // Sizes, orientation and focus are all set on this Parameters copy and applied
                // together by setParameters() below.
                setCameraBestSupportedSize(parameters);
                setCameraDisplayOrientation(mCameraId, parameters);

                // Auto focus is set only if the camera lists it; otherwise the camera's default
                // focus mode stays.
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                final Point windowSize = new Point();
                parent.getWindowManager().getDefaultDisplay().getSize(windowSize);

                // The view change is posted to the UI thread; the ratio comes from the preview
                // size chosen in setCameraBestSupportedSize().
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parent.cameraPreview.setAspectRatio(parameters.getPreviewSize().width, parameters.getPreviewSize().height);
                    }
                });
                mCamera.setParameters(parameters);
                // The preview view receives the opened camera before the preview is started.
                parent.cameraPreview.refreshCamera(mCamera);
                if (mCamera != null) {
                    mCamera.startPreview();
                }
            }
        }

        private void startCapture() {
            // Only the JPEG callback, the last argument, does work; no shutter callback is given
            // and the raw callback is empty.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, final Camera camera) {

                }
            }, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, final Camera camera) {
                    // The camera stops its preview after a picture is taken, so it is started
                    // again before the next shot is scheduled.
                    mCamera.stopPreview();
                    mCamera.startPreview();
                    // The worker gets the JPEG bytes and hands back a file path in onPostExecute;
                    // paths are added in the order the workers finish.
                    new ProfilePicWorker(data) {
                        @Override
                        protected void onPostExecute(final String filePath) {
                            mFilePaths.add(filePath);
                            // The fifth path to arrive ends the session: at size 5 the list is
                            // handed to the activity and finishCaptures() runs on the UI thread.
                            if (mFilePaths.size() >= PICTURE_COUNT) {
                                mWeakParent.get().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mWeakParent.get().filePaths = mFilePaths;
                                        mWeakParent.get().finishCaptures();
                                    }
                                });

                            }
                        }
                    }.execute();
                    // Counted when the shot is taken, so the progress bar can show after the fifth
                    // shot while saving still runs; the result waits for the fifth path.
                    picturesCount ++;
                    final ProfileCameraActivity parent = mWeakParent.get();
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows shots left: 4 after the first shot and 0 after the fifth.
                            parent.mTvNoOfPictures.setText(String.valueOf(PICTURE_COUNT-picturesCount));
                            // The flash fades in to 0.9 alpha over 150 ms and back to 0 over
                            // another 150 ms; the listener is cleared on the fade-out so it does
                            // not chain again.
                            parent.mViewFlash.animate().alpha(0.9f).setDuration(150L).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    parent.mViewFlash.animate().alpha(0f).setDuration(150L).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();

                        }
                    });

                    // Shots one to four each schedule the next after CAPTURE_GAP on this looper;
                    // after the fifth, 5 < 5 fails, so capturing is cleared and a later resume
                    // does not start another run.
                    if (picturesCount < PICTURE_COUNT) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startCapture();
                            }
                        }, CAPTURE_GAP);
                    } else {
                        mWeakParent.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWeakParent.get().capturing = false;
                                mWeakParent.get().mProgressBar.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        }


        /**
         * stop preview
         */
        private void stopPreview() {
            // Acts only while the activity exists, stopping the camera preview and telling the
            // preview view to stop.
            final ProfileCameraActivity parent = mWeakParent.get();
            if (parent == null) return;
            if (mCamera != null) {
                mCamera.stopPreview();
                parent.cameraPreview.stopCamera();
            }
        }


        /**
         * Combines the sensor orientation from CameraInfo with the display rotation through
         * Degrees; the JPEG rotation goes into params and takes effect at setParameters(), while
         * the mirrored value rotates the preview directly.
         */
        private void setCameraDisplayOrientation(final int cameraId, Camera.Parameters params) {
            final Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int deviceOrientation = Degrees.getDisplayRotation(mWeakParent.get());
            int displayOrientation = Degrees.getDisplayOrientation(info.orientation, deviceOrientation, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);

            Log.d("CameraFragment", String.format("Orientations: Sensor = %d˚, Device = %d˚, Display = %d˚", info.orientation, deviceOrientation, displayOrientation));
            final ProfileCameraActivity parent = mWeakParent.get();
            if (parent != null) {
                int jpegOrientation = displayOrientation;
                int previewOrientation = Degrees.mirror(displayOrientation);

                params.setRotation(jpegOrientation);
                mCamera.setDisplayOrientation(previewOrientation);
            }
        }

        /**
         * Picks the picture size and the preview size separately, each by the largest width times
         * height; ties keep the earlier entry. For example, 1280x720 (921600) wins over 640x480
         * (307200).
         */
        private void setCameraBestSupportedSize(Camera.Parameters params) {
            List<Camera.Size> sizeList = mCamera.getParameters().getSupportedPictureSizes();
            Camera.Size bestSize = sizeList.get(0);
            for (int i = 1; i < sizeList.size(); i++) {
                if ((sizeList.get(i).width * sizeList.get(i).height) > (bestSize.width * bestSize.height)) {
                    bestSize = sizeList.get(i);
                }
            }


            List<Camera.Size> supportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            Camera.Size bestPreviewSize = supportedPreviewSizes.get(0);
            for (int i = 1; i < supportedPreviewSizes.size(); i++) {
                if ((supportedPreviewSizes.get(i).width * supportedPreviewSizes.get(i).height) > (bestPreviewSize.width * bestPreviewSize.height)) {
                    bestPreviewSize = supportedPreviewSizes.get(i);
                }
            }

            // YV12 is chosen as the preview format when the camera lists it; otherwise the format
            // is left unchanged.
            List<Integer> supportedPreviewFormats = params.getSupportedPreviewFormats();

            Iterator<Integer> supportedPreviewFormatsIterator = supportedPreviewFormats.iterator();
            while (supportedPreviewFormatsIterator.hasNext()) {
                Integer previewFormat = supportedPreviewFormatsIterator.next();
                if (previewFormat == ImageFormat.YV12) {
                    params.setPreviewFormat(previewFormat);
                }
            }

            // The preview and picture sizes are applied to params here and reach the camera only
            // when startPreview() calls setParameters().
            params.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);

            params.setPictureSize(bestSize.width, bestSize.height);

        }
    }
}
