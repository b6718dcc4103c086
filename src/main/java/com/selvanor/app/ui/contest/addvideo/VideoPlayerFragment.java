/*
 * Previews a freshly recorded contest video with a selectable filter and, when an audio track came
 * with it, plays that track alongside, restarting it each time the video loops. Continue opens a
 * title dialog at once and, behind it, runs a pipeline: merge the audio if present, apply the
 * ffmpeg form of the filter if one is chosen, then upload the resulting file. The user may post a
 * title before or after the upload ends, so the fields videoTitle, uploadVideoStatus,
 * uploadVideoFailed and postVideoCanceledByUser record which side finished first, and the side
 * that finishes second sends the title and public flag to the server and opens the share dialog.
 * The cancel dialog either returns to capture for a re-shoot or, after confirmation, deletes the
 * recording and finishes the host activity.
 */
package com.selvanor.app.ui.contest.addvideo;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.selvanor.app.R;
import com.selvanor.app.business.managers.VideoManager;
import com.selvanor.app.business.media.AppMediaStorage;
import com.selvanor.app.business.media.VideoProcessor;
import com.selvanor.app.dal.webServices.OnResponseCallback;
import com.selvanor.app.dal.webServices.dto.UpdateVideoResponse;
import com.selvanor.app.dal.webServices.upload.video.UploadListener;
import com.selvanor.app.dal.webServices.upload.video.UploadStatus;
import com.selvanor.app.db.DatabaseManager;
import com.selvanor.app.model.Audio;
import com.selvanor.app.model.Contest;
import com.selvanor.app.model.VideoFilter;
import com.selvanor.app.ui.BaseActivity;
import com.selvanor.app.ui.FullscreenFragment;
import com.selvanor.app.ui.contest.ContestActivity;
import com.selvanor.app.ui.contest.custom.EditVideoOverlay;
import com.selvanor.app.ui.util.FamAudioPlayer;
import com.selvanor.app.ui.widget.CancelDialog;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.FamousPrefsManager;
import com.selvanor.app.util.WelmelioUtil;
import com.selvanor.app.util.OnReturnCallback;
import com.selvanor.app.util.mixpanel.MixpanelUtil;
import com.selvanor.app.util.mixpanel.MixpanelVideo;
import com.sherazkhilji.videffect.view.VideoSurfaceView;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Expects AddVideoActivity as its host: several methods cast getActivity() to it to read or reset
 * its merge path, picked audio, segments and contest, and the cast fails with any other host. It
 * consumes back presses through BackPressInterceptor and receives the share dialog's close and
 * share results.
 */
public class VideoPlayerFragment extends FullscreenFragment implements BaseActivity.BackPressInterceptor, FamousShareDialog.ActionListener {
    public static final String TAG = VideoPlayerFragment.class.getSimpleName();

    /**
     * Argument keys are prefixed with TAG so they do not collide with other keys in the same
     * Bundle.
     */
    private static final String ARG_FILE_PATH = TAG + ".ARG_FILE_PATH";
    private static final String ARG_AUDIO = TAG + ".ARG_AUDIO";
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private VideoSurfaceView videoPreview;
    private EditVideoOverlay editVideoOverlay;
    private MediaPlayer mediaPlayer;
    private String videoFilePath;
    private VideoProcessor videoProcessor;
    /**
     * NO_FILTER means the effect step is skipped. Any other value is applied twice: as an OpenGL
     * effect in the preview and as an ffmpeg effect on the uploaded file.
     */
    private VideoFilter lastFilter = VideoFilter.NO_FILTER;
    private View uploadingOverlayView;
    private View processingOverlayView;
    /**
     * Stays null until the user posts from the title dialog; onUploadCompleted sends the title to
     * the server only once it is set.
     */
    private String videoTitle = null;
    /**
     * Set by the upload's onError so that a later Post shows the retry dialog instead of waiting
     * for progress.
     */
    private boolean uploadVideoFailed = false;
    /**
     * Set by cancelVideoUpload. It suppresses the retry dialog and the title update, and makes a
     * completion that arrives later delete the uploaded video.
     */
    private boolean postVideoCanceledByUser = false;

    private SaveVideoDialog postVideoDialog;
    /**
     * The file handed to the uploader, which is the recording itself, the merged output or the
     * filtered output. startVideoUpload does nothing while it is null, and the share dialog also
     * receives it.
     */
    private String finalVideoFilePath;
    /**
     * Non-null only after an upload has completed; its uploaded video id is used by Post, by
     * cancellation and by the share link.
     */
    private UploadStatus uploadVideoStatus = null;
    private VideoManager videoManager;
    private ProgressBar mProgressBar;
    private FamAudioPlayer audioPlayer;

    /**
     * Set only when the second factory was given an audio; it drives both the looping audio
     * preview and the merge before upload.
     */
    private Audio mAudio;
    private Handler handler;


    /**
     * @param videoFilePath path to the video to be played
     * @return video player fragment instance
     */
    public static VideoPlayerFragment newInstance(String videoFilePath) {
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILE_PATH, videoFilePath);
        videoPlayerFragment.setArguments(args);
        return videoPlayerFragment;
    }

    /**
     * @param videoFilePath path to the video to be played
     * @param audio         audio object related to this video
     * @return video player fragment instance
     */
    public static VideoPlayerFragment newInstance(String videoFilePath, Audio audio) {
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILE_PATH, videoFilePath);
        args.putSerializable(ARG_AUDIO, audio);
        videoPlayerFragment.setArguments(args);
        return videoPlayerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoFilePath = getArguments().getString(ARG_FILE_PATH);
            ((AddVideoActivity) getActivity()).setMergeVideoPath(videoFilePath);
            if (getArguments().getSerializable(ARG_AUDIO) != null) {
                mAudio = (Audio) getArguments().getSerializable(ARG_AUDIO);
            }

        }
        // One VideoManager per fragment serves the upload, the metadata update and the deletion.
        videoManager = new VideoManager();


    }

    @Override
    public int getLayoutResID() {
        return R.layout.fragment_video_player;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initListeners();
        if (mAudio != null)
            initAudioPlayer();
        MixpanelUtil.pageLoaded("Finished recording");

    }

    /**
     * The player is built here with playNow false, so the preview surface stays paused until
     * onResume resumes it.
     */
    private void initViews(View view) {
        videoPreview = (VideoSurfaceView) view.findViewById(R.id.video_preview);
        startPlayer(false);
        editVideoOverlay = (EditVideoOverlay) view.findViewById(R.id.view_edit_video);
        // The overlay shows a still frame taken from the recording.
        editVideoOverlay.setVideoSnapshot(AppMediaStorage.getSnapshotFromVideo(videoFilePath));
        uploadingOverlayView = view.findViewById(R.id.progress_upload_overlay);
        processingOverlayView = view.findViewById(R.id.progress_video_processing_overlay);
        mProgressBar = (ProgressBar) uploadingOverlayView.findViewById(R.id.upload_progress);
        // The host's picked audio, when there is one, is shown as the audio cover on the overlay.
        if (((AddVideoActivity) getActivity()).getPickedAudio() != null) {
            editVideoOverlay.setAudioCover(((AddVideoActivity) getActivity()).getPickedAudio());
        }

    }


    private void initListeners() {
        editVideoOverlay.setActionListener(new EditVideoOverlay.ActionListener() {
            @Override
            public void onPickAudioClick(EditVideoOverlay sender, View v) {
                PickAudioFragment pickAudioFragment = PickAudioFragment.newInstance();
                pickAudioFragment.setOnAudioPickedListener((AddVideoActivity) getActivity());
                replaceFragment(pickAudioFragment, PickAudioFragment.TAG, true);
                MixpanelUtil.pageLoaded("Choose another audio");
            }

            @Override
            public void onApplyFilterClick(EditVideoOverlay sender, View v, VideoFilter videoFilter) {
                lastFilter = videoFilter;
                startPlayer(true);
            }

            @Override
            public void onCloseClick(EditVideoOverlay sender, View v) {
                onVideoCancelClick();
            }

            @Override
            public void onContinueClick(EditVideoOverlay sender, View v) {
                // Hiding Continue stops a second tap from starting the pipeline twice. Cancelling
                // the upload-failure dialog, or a failed merge or effect, shows it again.
                v.setVisibility(View.GONE);
                // The processor is obtained once and cached, so the first Continue waits for its
                // callback and later ones call straight through. On failure only an error dialog
                // appears.
                if (videoProcessor == null) {
                    VideoProcessor.getInstance(new VideoProcessor.ConstructorCallback() {
                        @Override
                        public void onSuccess(VideoProcessor processor) {
                            videoProcessor = processor;
                            VideoPlayerFragment.this.onContinueClick();
                        }

                        @Override
                        public void onFailure(Exception e) {

                            Dialogs.simpleDialog(getActivity(), getString(R.string.general_error));
                        }
                    });
                } else {
                    VideoPlayerFragment.this.onContinueClick();
                }
            }
        });
    }

    /**
     * Any previous player is stopped and released first, so the fragment holds at most one
     * MediaPlayer. If setDataSource throws IOException, the error is logged and the surface is not
     * bound to the new player. With playNow false the caller relies on onResume to resume the
     * surface.
     */
    private void startPlayer(boolean playNow) {
        stopPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(videoFilePath);
            videoPreview.init(mediaPlayer, lastFilter.getOpenGlEffect());
            // On each video completion the audio player is recreated and started from its
            // beginning, then the video seeks to zero and plays again, which keeps the two loops
            // in step.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    initAudioPlayer();
                    startAudioPlayer();
                    mp.seekTo(0);
                    mp.start();

                }
            });

        } catch (IOException ex) {
            Log.e(TAG, ex.getClass().getSimpleName(), ex);
        }

        if (playNow) {
            videoPreview.onResume();
        }
    }

    /**
     * Pauses the surface and the player but keeps the player, so a later resume continues from the
     * same position.
     */
    private void pausePlayer() {
        if (mediaPlayer != null) {
            videoPreview.onPause();
            mediaPlayer.pause();
        }
    }

    /**
     * Pauses the surface before stopping and releasing the player, and clears the field so later
     * stop or pause calls do nothing.
     */
    private void stopPlayer() {
        if (mediaPlayer != null) {
            try {
                videoPreview.onPause();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception ex) {
                Log.e(TAG, ex.getClass().getSimpleName(), ex);
            }
        }
    }

    /**
     * Each call stops the old player and creates a new FamAudioPlayer from the audio's local file;
     * without an audio it does nothing.
     */
    public void initAudioPlayer() {
        if (mAudio != null) {
            stopAudioPlayer();
            audioPlayer = new FamAudioPlayer(getContext(), mAudio.getLocalFilePath());
        }

    }

    public void startAudioPlayer() {
        if (audioPlayer != null) {
            audioPlayer.startPlayback();
        }
    }

    public void pauseAudioPlayer() {
        if (audioPlayer != null) {
            audioPlayer.pausePlayback();
        }
    }

    /**
     * Clearing the field after stopping makes start and pause no-ops until initAudioPlayer runs
     * again; an exception while stopping is only logged.
     */
    public void stopAudioPlayer() {
        if (audioPlayer != null) {
            try {
                audioPlayer.stopPlayback();
                audioPlayer = null;
            } catch (Exception ex) {
                Log.e(TAG, ex.getClass().getSimpleName(), ex);
            }
        }
    }

    /**
     * Requires videoProcessor, which the Continue listener sets before calling here. The title
     * dialog opens first so the user can type while processing runs. With no audio and no filter
     * the recording is uploaded as is; with no audio and a filter only the effect runs; with audio
     * the merge runs first and its output goes to the effect when a filter is chosen, so audio
     * plus a filter gives merge output, then effect output, then upload.
     */
    private void onContinueClick() {
        showSaveDialog();
        processingOverlayView.setVisibility(View.VISIBLE);

        if (mAudio == null) {

            if (lastFilter != VideoFilter.NO_FILTER) {

                applyVideoEffect(videoFilePath);
            } else { // skip video effect processing
                finalVideoFilePath = videoFilePath;
                // A single space is sent as a placeholder title; the real one is set by
                // updateVideoAfterSuccessfulUpload.
                startVideoUpload(" ");
            }
        } else {

            videoProcessor.mergeVideoAndAudio(mAudio.getLocalFilePath(), videoFilePath,
                    new VideoProcessor.ProcessCallback() {

                        @Override
                        public void onSuccess(String outputFilePath) {
                            Log.d(TAG, "Finished video process: " + outputFilePath);
                            if (lastFilter != VideoFilter.NO_FILTER) {
                                try {
                                    // Waits 500 ms on the callback's thread before starting the
                                    // effect on the merged file; on interruption the interrupt
                                    // flag is restored instead of being lost.
                                    Thread.sleep(500);
                                } catch (InterruptedException ignored) {
                                    Thread.currentThread().interrupt();
                                }

                                applyVideoEffect(outputFilePath);
                            } else { // skip video effect processing
                                finalVideoFilePath = outputFilePath;
                                startVideoUpload(" ");
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                            // Processing stops here: the title dialog goes and Continue comes back
                            // to start it again.
                            postVideoDialog.dismissAllowingStateLoss();
                            processingOverlayView.setVisibility(View.GONE);
                            editVideoOverlay.getContinueView().setVisibility(View.VISIBLE);
                            Dialogs.simpleDialog(getActivity(), getString(R.string.general_error));

                        }
                    });
        }
    }

    /**
     * Takes either the recording or the merge output. On success the effect output becomes
     * finalVideoFilePath and the upload starts with the placeholder title; a failure unwinds the
     * same way as a failed merge.
     */
    private void applyVideoEffect(String mergedVideoFilePath) {
        videoProcessor.applyEffectToVideo(mergedVideoFilePath, lastFilter.getFfmpegEffect(),
                new VideoProcessor.ProcessCallback() {
                    @Override
                    public void onSuccess(String outputFilePath) {
                        Log.d(TAG, "Finished video effect: " + outputFilePath);
                        finalVideoFilePath = outputFilePath;
                        startVideoUpload(" ");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        postVideoDialog.dismissAllowingStateLoss();
                        processingOverlayView.setVisibility(View.GONE);
                        editVideoOverlay.getContinueView().setVisibility(View.VISIBLE);
                        Dialogs.simpleDialog(getActivity(), getString(R.string.general_error));

                    }
                });

    }

    /**
     * Records an analytics event with the current title, the filter name and the contest id, then
     * hides the upload overlay so only the title dialog shows.
     */
    private void showSaveDialog() {

        MixpanelVideo mixpanelVideo = new MixpanelVideo();
        mixpanelVideo.setAudioPick(videoTitle);
        mixpanelVideo.setStyle(lastFilter.getName());
        mixpanelVideo.setContentId(MixpanelUtil.contestId);
        MixpanelUtil.recordVideo(mixpanelVideo);

        uploadingOverlayView.setVisibility(View.GONE);
        postVideoDialog = SaveVideoDialog.newInstance();
        postVideoDialog.setActionListener(new SaveVideoDialog.ActionListener() {

            @Override
            public void onPostClick(SaveVideoDialog dialog, CharSequence title, View button) {
                dialog.dismiss();

                videoTitle = String.valueOf(title);

                // Three states are handled: if the upload already completed, the title is sent
                // now; if it failed, the retry dialog opens with this title; if processing has
                // finished but the upload is still running, the progress overlay is shown and
                // onUploadCompleted sends the title later. While the processing overlay is still
                // visible, nothing more is shown here.
                if (uploadVideoStatus != null) {
                    updateVideoAfterSuccessfulUpload(uploadVideoStatus.getUploadParams().getUploadedVideoId(), true, videoTitle);
                } else if (uploadVideoFailed) {
                    showUploadVideoFailedDialog(videoTitle);
                } else if (processingOverlayView.getVisibility() != View.VISIBLE) {
                    uploadingOverlayView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelClick(SaveVideoDialog dialog, CharSequence title, View button) {
                // Cancel in the title dialog opens the same re-shoot or delete choice as the close
                // button.
                onVideoCancelClick();
            }
        });
        postVideoDialog.show(getFragmentManager(), SaveVideoDialog.TAG);
    }

    /**
     * The title is the placeholder space on the first attempt and the posted title on a retry. The
     * progress overlay appears only when the title dialog is not visible, so it never shows behind
     * the dialog.
     */
    private void startVideoUpload(String title) {

        if (finalVideoFilePath == null)
            return;

        processingOverlayView.setVisibility(View.GONE);

        if (!postVideoDialog.isVisible()) {
            uploadingOverlayView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        Contest contest = ((AddVideoActivity) getActivity()).getContest();
        // Each callback first returns if the fragment is detached or has no view. View changes go
        // through runOnUiThread, so they run on the main thread whichever thread delivers the
        // callback.
        videoManager.uploadVideo(contest.getId(), title,
                finalVideoFilePath, new UploadListener() {

                    @Override
                    public void onStarted(UploadStatus uploadStatus) {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }
                    }

                    @Override
                    public void onProgress(final UploadStatus uploadStatus) {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }
                        Log.d(TAG, "onProgress(): " + uploadStatus.getProgress());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setProgress(uploadStatus.getProgress());
                            }
                        });


                    }

                    @Override
                    public void onError(final UploadStatus uploadStatus, Exception e) {
                        if (getActivity() == null || getView() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.GONE);
                                uploadingOverlayView.setVisibility(View.GONE);
                            }
                        });


                        // Post reads this flag. The retry dialog opens here only when the title
                        // dialog is closed and the user has not cancelled.
                        uploadVideoFailed = true;
                        if (!postVideoDialog.isVisible() && !postVideoCanceledByUser) {
                            showUploadVideoFailedDialog(videoTitle);
                        }
                    }

                    @Override
                    public void onUploadCompleted(final UploadStatus uploadStatus) {


                        if (getActivity() == null || getView() == null) {
                            return;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.GONE);
                                uploadingOverlayView.setVisibility(View.GONE);
                            }
                        });


                        // Stored so that a later Post can send the title. The update runs here
                        // only when the title was already posted, the dialog is closed and nothing
                        // was cancelled; a cancelled upload is deleted on the server instead.
                        // Analytics are recorded for every completed upload, cancelled or not.
                        uploadVideoStatus = uploadStatus;
                        String uploadVideoId = uploadVideoStatus.getUploadParams().getUploadedVideoId();
                        if (!postVideoDialog.isVisible() && videoTitle != null && !postVideoCanceledByUser) {
                            updateVideoAfterSuccessfulUpload(uploadVideoId, true, videoTitle);
                        }

                        if (postVideoCanceledByUser) {
                            deleteUploadedVideo(uploadStatus.getUploadParams().getUploadedVideoId());
                        }
                        addAnalytics(uploadVideoId);


                    }


                });
    }

    private void addAnalytics(String uploadVideoId) {
        WelmelioUtil.addPostContestVideoEvent(uploadVideoId);
        MixpanelUtil.post(uploadVideoId);

    }

    /**
     * Sends the title and visibility for the uploaded video. On success the share dialog opens,
     * the contest screen is flagged to refresh and the local database tables are cleared; on
     * failure the error's message is shown.
     */
    private void updateVideoAfterSuccessfulUpload(final String videoId, boolean isPublic, String title) {

        videoManager.updateVideo(videoId, isPublic, title, new OnResponseCallback<UpdateVideoResponse>() {
            @Override
            public void onSuccess(UpdateVideoResponse response) {
                uploadingOverlayView.setVisibility(View.GONE);
                showShareVideoDialog(videoId);
                ContestActivity.mRefreshInstance = true;
                DatabaseManager.getInstance().clearTables();
            }

            @Override
            public void onFailure(Exception e) {
                uploadingOverlayView.setVisibility(View.GONE);
                Dialogs.simpleDialog(getActivity(), e.getMessage());
            }
        });
    }

    private void showShareVideoDialog(String videoId) {
        // The share link is built from the server video id, and the uploaded local file is passed
        // along with it.
        FamousShareDialog shareDialog = FamousShareDialog.newInstance("Share it with friends",
                "Share it with friends to win this competition!",
                finalVideoFilePath, 0, 0, null,
                "famous://video=" + videoId, FamousPrefsManager.getCurrentUser().getUsername());
        // The share dialog reports back to this fragment, whose close and share handlers finish
        // the host activity.
        shareDialog.setActionListener(VideoPlayerFragment.this);
        shareDialog.show(getFragmentManager(), FamousShareDialog.TAG);

    }

    /**
     * Posted to the main thread because onError calls it from the upload callback. The dialog's
     * single Retry button, index 0, restarts the upload with the given title; cancelling the
     * dialog brings Continue back.
     */
    private void showUploadVideoFailedDialog(final String title) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadingOverlayView.setVisibility(View.GONE);

                final CancelDialog uploadFailedDialog = CancelDialog.newInstance("Upload error", " Looks like we are experiencing slow internet connection :-( Please try again.", 1, 1, new String[]{"Retry"});
                uploadFailedDialog.setActionListener(new CancelDialog.ActionListener() {
                    @Override
                    public void onButtonClick(CancelDialog dialog, int buttonIndex, View view) {

                        switch (buttonIndex) {
                            case 0:
                                startVideoUpload(title);
                                uploadFailedDialog.dismiss();
                                break;
                        }


                    }

                    @Override
                    public void onCancelClick(CancelDialog dialog, View view) {
                        editVideoOverlay.getContinueView().setVisibility(View.VISIBLE);
                        dialog.dismiss();

                    }
                });
                uploadFailedDialog.show(getFragmentManager(), CancelDialog.TAG);
            }
        });
    }

    /**
     * Both outcomes of the deletion are ignored.
     */
    private void deleteUploadedVideo(String videoId) {
        videoManager.deleteVideo(videoId, new OnResponseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Dismisses the title dialog if one exists, then offers two choices. Re-shoot, index 0, marks
     * the upload cancelled, clears the host's merge path, picked audio and segments, stops
     * processing, deletes the local recording and returns to capture with the same audio. Delete,
     * index 1, first asks for confirmation, then does the same cancellation and cleanup and
     * finishes the activity.
     */
    private void onVideoCancelClick() {
        uploadingOverlayView.setVisibility(View.GONE);

        final CancelDialog cancelDialog = CancelDialog.newInstance(new String[]{
                getString(R.string.video_re_shot),
                getString(R.string.delete)
        });
        cancelDialog.setActionListener(new CancelDialog.ActionListener() {
            @Override
            public void onButtonClick(CancelDialog dialog, int buttonIndex, View view) {
                if (postVideoDialog != null)
                    postVideoDialog.dismiss();
                switch (buttonIndex) {
                    case 0:
                        cancelVideoUpload();
                        dialog.dismiss();
                        ((AddVideoActivity) getActivity()).setMergeVideoPath(null);
                        ((AddVideoActivity) getActivity()).setPickedAudio(null);
                        ((AddVideoActivity) getActivity()).setVideoSegments(new LinkedList<VideoSegment>());
                        cancelVideoProcessingCommands();
                        AppMediaStorage.deleteFile(videoFilePath);
                        replaceFragment(CaptureVideoFragment.newInstance(mAudio));
                        break;
                    case 1:
                        dialog.dismiss();
                        final CancelDialog deleteDialog = CancelDialog.newInstance(getString(R.string.delete_confirm), 1, new String[]{getString(R.string.delete)});
                        deleteDialog.setActionListener(new CancelDialog.ActionListener() {
                            @Override
                            public void onButtonClick(CancelDialog dialog, int buttonIndex, View view) {
                                switch (buttonIndex) {
                                    case 0:
                                        WelmelioUtil.addCancelContestVideoEvent();
                                        cancelVideoUpload();
                                        cancelVideoProcessingCommands();
                                        AppMediaStorage.deleteFile(videoFilePath);
                                        getActivity().finish();
                                        break;
                                }
                            }

                            @Override
                            public void onCancelClick(CancelDialog dialog, View view) {
                                dialog.dismiss();
                            }
                        });

                        deleteDialog.show(getFragmentManager(), CancelDialog.TAG);

                        break;
                }
            }

            @Override
            public void onCancelClick(CancelDialog dialog, View view) {
                dialog.dismiss();
            }
        });
        cancelDialog.show(getFragmentManager(), CancelDialog.TAG);
    }

    /**
     * An upload that has already finished is deleted now. One still running is left to finish; its
     * completion handler sees the flag and deletes it.
     */
    private void cancelVideoUpload() {
        postVideoCanceledByUser = true;
        if (uploadVideoStatus != null) {
            deleteUploadedVideo(uploadVideoStatus.getUploadParams().getUploadedVideoId());
        }
    }


    /**
     * Stops any running merge or effect commands; before the processor exists there is nothing to
     * stop.
     */
    private void cancelVideoProcessingCommands() {
        if (videoProcessor != null) {
            videoProcessor.killAllRunningProcesses();
        }
    }


    /**
     * Resumes the preview surface and the audio that onPause paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        videoPreview.onResume();
        startAudioPlayer();
    }

    @Override
    public void onPause() {
        pausePlayer();
        pauseAudioPlayer();
        super.onPause();
    }

    /**
     * Releases both players and kills processing so that no playback or processing continues after
     * the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAudioPlayer();
        stopPlayer();
        cancelVideoProcessingCommands();
    }

    /**
     * While the fragment is visible, back is always consumed. It opens the cancel dialog only if
     * the title dialog is not attached, so back does nothing while that dialog is up. When the
     * fragment is hidden, false lets the activity handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (isVisible()) {
            if (postVideoDialog == null || !postVideoDialog.isAdded()) {
                onVideoCancelClick();
            }
            return true;
        }
        return false;
    }

    /**
     * Closing the share dialog ends the whole add-video flow.
     */
    @Override
    public void onCloseClick() {
        getActivity().finish();
    }

    @Override
    public void onVideoReadyToShare() {
    }

    @Override
    public void onSharedSuccessful() {
        getActivity().finish();
    }

    /**
     * After a failed share, the error dialog's callback finishes the activity whatever result it
     * receives.
     */
    @Override
    public void onSharedError() {
        Dialogs.simpleActionDialog(getContext(), getString(R.string.general_error), new OnReturnCallback<Boolean>() {
            @Override
            public void onReturn(Boolean result) {
                getActivity().finish();
            }
        });
    }
}
