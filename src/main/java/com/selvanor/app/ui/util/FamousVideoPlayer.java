/*
 * Plays one video full screen inside an activity started through startInstance, which passes the
 * path or URL as an intent extra. onCreate builds the player view in code, registers this activity
 * for its prepared, completion and error callbacks, and then hands it the video. When the video is
 * prepared the progress view is hidden and playback starts. Completion closes the screen, and an
 * error shows a dialog that closes it when answered. The player is paused in onPause and released
 * in onDestroy.
 */
package com.selvanor.app.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.selvanor.app.R;
import com.selvanor.app.ui.BaseActivity;
import com.selvanor.app.util.Dialogs;
import com.selvanor.app.util.OnReturnCallback;

/**
 * Full-screen player for one video, a local file path or a URL. It plays the video once and
 * closes when it ends, on the close button, or after a playback error has been shown.
 */
public class FamousVideoPlayer extends BaseActivity implements OnPreparedListener, OnCompletionListener, OnErrorListener {

    public static final String TAG = FamousVideoPlayer.class.getSimpleName();
    /**
     * The class name is used as a prefix so the extra key is unique to this activity.
     */
    private static final String EXTRA_VIDEO_PATH = TAG + ".EXTRA_VIDEO_PATH";

    private EMVideoView mVideoView;
    private View mProgressBar;

    public static void startInstance(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, FamousVideoPlayer.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contest_activity_video_player);

        mProgressBar = findViewById(R.id.progress_default);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The player goes under the close button and the progress view.
        RelativeLayout container = (RelativeLayout) findViewById(R.id.contest_video_container);
        mVideoView = new EMVideoView(this);
        // Index 0 makes the player the first child, and MATCH_PARENT makes it fill the container.
        container.addView(mVideoView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        // The listeners are registered before the video is set, so no callback is missed.
        // Uri.parse accepts both a file path and a URL.
        mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra(EXTRA_VIDEO_PATH)));
    }

    @Override
    public void onPrepared() {
        mProgressBar.setVisibility(View.GONE);
        // Playback starts only here, so the progress view stays visible until the video is ready.
        mVideoView.start();
    }

    @Override
    public void onCompletion() {
        finish();
    }

    @Override
    public boolean onError() {
        mProgressBar.setVisibility(View.GONE);
        // The screen closes only after the dialog is answered, whatever the answer is.
        Dialogs.simpleActionDialog(this, getString(R.string.error_video_stream), new OnReturnCallback<Boolean>() {
            @Override
            public void onReturn(Boolean returnValue) {
                finish();
            }
        });
        // Returning true tells the player that the error has been handled here.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources; the view is not used after this.
        mVideoView.release();
    }
}
