package com.selvanor.app.ui.contest.addvideo;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.selvanor.app.R;
import com.selvanor.app.business.media.AppMediaStorage;
import com.selvanor.app.business.media.VideoMergeWorker;
import com.selvanor.app.model.Audio;
import com.selvanor.app.model.Contest;
import com.selvanor.app.ui.FullscreenFragment;
import com.selvanor.app.ui.contest.custom.TimerView;
import com.selvanor.app.ui.contest.custom.VideoControlView;
import com.selvanor.app.ui.util.FamAudioPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the video in segments, one for each press of the record button (or each timer start),
 * while the picked audio plays from where the last segment ended. The segments are kept in the
 * hosting AddVideoActivity, so they survive a trip to the audio picker. Continue merges them and
 * opens the player. Free style (no audio) records the microphone and offers no speeds.
 */
public class CaptureVideoFragment extends FullscreenFragment implements VideoControlView.ActionListener, SurfaceHolder.Callback {
    public static final String TAG = CaptureVideoFragment.class.getSimpleName();

    private static final String ARG_AUDIO = TAG + ".ARG_AUDIO";
    private static final long TIMER_MILLIS = 3000L;
    private static final int FRAME_RATE = 30;
    private static final int VIDEO_BIT_RATE = 5000000;
    private static final int MAX_VIDEO_WIDTH = 1280;

    /**
     * Read by MixpanelUtil when the video is saved: the speed of the last segment and the cameras
     * used in this recording.
     */
    public static float speedForMixpanel = VideoControlView.SPEED_NORMAL;
    public static boolean cameraModeBackMixpanel = false;
    public static boolean cameraModeFrontalMixpanel = false;

    private Audio audio;
    private VideoControlView videoControlView;
    private TimerView timerView;
    private View loadingView;
    private SurfaceHolder surfaceHolder;
    private boolean surfaceReady = false;
    private FamAudioPlayer audioPlayer;

    private Camera camera;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private int videoWidth = 1280;
    private int videoHeight = 720;

    private MediaRecorder mediaRecorder;
    private String segmentPath;
    private long segmentStartMillis;
    private float segmentSpeed;

    /**
     * @param audio the audio to record to, or null for free style
     */
    public static CaptureVideoFragment newInstance(Audio audio) {
        CaptureVideoFragment fragment = new CaptureVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_AUDIO, audio);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            audio = (Audio) getArguments().getSerializable(ARG_AUDIO);
        }
        // A new recording starts the analytics values over.
        if (getVideoSegments().isEmpty()) {
            speedForMixpanel = VideoControlView.SPEED_NORMAL;
            cameraModeBackMixpanel = false;
            cameraModeFrontalMixpanel = false;
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.addvideo_fragment_capture_video;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        surfaceHolder = ((SurfaceView) view.findViewById(R.id.addvideo_camera_preview)).getHolder();
        surfaceHolder.addCallback(this);
        loadingView = view.findViewById(R.id.progress_default);
        timerView = (TimerView) view.findViewById(R.id.addvideo_timer);
        timerView.setOnTimeoutListener(new TimerView.OnTimeoutListener() {
            @Override
            public void onTimeout(TimerView timerView) {
                if (isResumed() && !videoControlView.isRecording()) {
                    videoControlView.startRecord();
                }
            }
        });
        videoControlView = (VideoControlView) view.findViewById(R.id.addvideo_video_control);
        videoControlView.setActionListener(this);

        Contest contest = ((AddVideoActivity) getActivity()).getContest();
        if (contest.getVideoLength() > 0) {
            // seconds to the bar's 100 ms ticks
            videoControlView.setVideoMaxLength(contest.getVideoLength() * 10);
        }
        // A speed plays the audio slower while recording, which needs API 23; without audio there
        // is nothing to keep in step, and the faster video would lose its sound.
        videoControlView.enableSpeedOption(audio != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        if (audio != null) {
            videoControlView.setAudioCover(audio);
            audioPlayer = new FamAudioPlayer(getContext(), audio.getLocalFilePath());
        }
        if (Camera.getNumberOfCameras() < 2) {
            videoControlView.disableCameraSwitch();
        }
        restoreProgress();
    }

    /**
     * Shows the segments recorded before this screen was (re)created on the progress bar.
     */
    private void restoreProgress() {
        List<VideoSegment> segments = getVideoSegments();
        if (segments.isEmpty()) {
            return;
        }
        final long[] segmentEnds = new long[segments.size()];
        long recordedMillis = 0;
        for (int i = 0; i < segments.size(); i++) {
            recordedMillis += segments.get(i).getDuration();
            segmentEnds[i] = recordedMillis;
        }
        final long progressMillis = recordedMillis;
        // The delimiters are placed by the bar's width, known once it is laid out.
        videoControlView.post(new Runnable() {
            @Override
            public void run() {
                videoControlView.setRecordProgress(progressMillis, segmentEnds);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        if (mediaRecorder != null) {
            videoControlView.pauseTimer();
            stopRecording();
        }
        if (audioPlayer != null) {
            audioPlayer.pausePlayback();
        }
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (audioPlayer != null) {
            audioPlayer.stopPlayback();
            audioPlayer = null;
        }
        super.onDestroyView();
    }

    private List<VideoSegment> getVideoSegments() {
        return ((AddVideoActivity) getActivity()).getVideoSegments();
    }

    private void openCamera() {
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == cameraFacing) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
            return;
        }
        // The screen is portrait; the front camera's picture is mirrored, so it turns the other way.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            camera.setDisplayOrientation((360 - cameraInfo.orientation) % 360);
        } else {
            camera.setDisplayOrientation(cameraInfo.orientation);
        }
        chooseVideoSize(camera.getParameters());
        if (surfaceReady) {
            startPreview();
        }
    }

    /**
     * The largest size the camera records that is at most MAX_VIDEO_WIDTH wide; the default stays
     * when the camera lists none.
     */
    private void chooseVideoSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
        if (sizes == null) {
            sizes = parameters.getSupportedPreviewSizes();
        }
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width <= MAX_VIDEO_WIDTH && (best == null || size.width > best.width)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            videoWidth = best.width;
            videoHeight = best.height;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startRecording() {
        if (camera == null || !AppMediaStorage.validateDirectory(AppMediaStorage.APP_VIDEO_DIRECTORY)) {
            return;
        }
        segmentSpeed = videoControlView.getSpeedCoefficient();
        speedForMixpanel = segmentSpeed;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraModeFrontalMixpanel = true;
        } else {
            cameraModeBackMixpanel = true;
        }
        segmentPath = new File(AppMediaStorage.APP_VIDEO_DIRECTORY, "SEG_" + System.currentTimeMillis() + ".mp4").getPath();

        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // With audio the picked track is added after recording, so only the picture is recorded.
        if (audio == null) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (audio == null) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoFrameRate(FRAME_RATE);
        mediaRecorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
        if (segmentSpeed != VideoControlView.SPEED_NORMAL) {
            // Fewer frames captured than played back: the segment plays segmentSpeed times faster.
            mediaRecorder.setCaptureRate(FRAME_RATE / segmentSpeed);
        }
        mediaRecorder.setOrientationHint(cameraInfo.orientation);
        mediaRecorder.setOutputFile(segmentPath);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
            releaseRecorder();
            return;
        }
        segmentStartMillis = SystemClock.elapsedRealtime();

        if (audioPlayer != null) {
            // The audio goes on from where the recorded video ends, slowed down as much as the
            // video will be sped up.
            long recordedMillis = 0;
            for (VideoSegment segment : getVideoSegments()) {
                recordedMillis += segment.getDuration();
            }
            audioPlayer.seekTo((int) recordedMillis);
            audioPlayer.setSpeed(1f / segmentSpeed);
            audioPlayer.startPlayback();
        }
    }

    private void stopRecording() {
        if (mediaRecorder == null) {
            return;
        }
        if (audioPlayer != null) {
            audioPlayer.pausePlayback();
        }
        long duration = (long) ((SystemClock.elapsedRealtime() - segmentStartMillis) / segmentSpeed);
        try {
            mediaRecorder.stop();
            getVideoSegments().add(new VideoSegment(segmentPath, duration));
        } catch (RuntimeException e) {
            // stop fails when no frame was recorded yet; such a segment is dropped
            Log.e(TAG, e.getClass().getSimpleName(), e);
            AppMediaStorage.deleteFile(segmentPath);
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
        camera.lock();
    }

    private void onSegmentsMerged(String filePath) {
        if (getActivity() == null) {
            return;
        }
        if (filePath.isEmpty()) {
            Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_LONG).show();
            return;
        }
        // The merge deleted the segment files.
        ((AddVideoActivity) getActivity()).setVideoSegments(new ArrayList<VideoSegment>());
        replaceFragment(VideoPlayerFragment.newInstance(filePath, audio), VideoPlayerFragment.TAG, false);
    }

    @Override
    public void onCancelClick(VideoControlView videoControlView, View button) {
        getActivity().finish();
    }

    @Override
    public void onPickAudioClick(VideoControlView videoControlView, View button) {
        // AddVideoActivity comes back here with the picked audio.
        PickAudioFragment pickAudioFragment = PickAudioFragment.newInstance();
        pickAudioFragment.setOnAudioPickedListener((AddVideoActivity) getActivity());
        replaceFragment(pickAudioFragment, PickAudioFragment.TAG, true);
    }

    @Override
    public void onSwapCameraClick(VideoControlView videoControlView, View button) {
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        releaseCamera();
        openCamera();
    }

    @Override
    public void onTimerClick(VideoControlView videoControlView, View button) {
        if (!videoControlView.isRecording()) {
            timerView.startTimer(TIMER_MILLIS);
        }
    }

    /**
     * The control view reports a press, a release, a timer start and the maximum length reached;
     * the progress bar runs only while a segment is recorded.
     */
    @Override
    public void onRecordClick(VideoControlView videoControlView, View button, boolean isRecording) {
        if (isRecording) {
            startRecording();
            videoControlView.continueTimer();
        } else {
            videoControlView.pauseTimer();
            stopRecording();
        }
    }

    @Override
    public void onContinueClick(VideoControlView videoControlView, View button) {
        if (videoControlView.isRecording()) {
            return;
        }
        new VideoMergeWorker(loadingView, audio != null ? audio.getLocalFilePath() : null, getVideoSegments()) {
            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                onSegmentsMerged(filePath);
            }
        }.execute();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
