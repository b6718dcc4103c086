package com.sherazkhilji.videffect.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sherazkhilji.videffect.interfaces.ShaderInterface;

/*
 * A small stand-in for the videffect library (com.sherazkhilji.videffect), which is not served
 * here. The real view renders the video through an OpenGL effect; this one is a plain
 * SurfaceView that holds the chosen effect without rendering it and shows the given MediaPlayer's
 * video unfiltered: onResume prepares the player if needed and starts it, onPause only stops a
 * pending start (the caller pauses the player itself).
 */
public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "VideoSurfaceView";

    private MediaPlayer mediaPlayer;
    private ShaderInterface effect;
    private boolean surfaceReady;
    private boolean preparing;
    private boolean prepared;
    private boolean resumed;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Takes a player whose data source is set but that is not prepared yet.
     */
    public void init(MediaPlayer mediaPlayer, ShaderInterface effect) {
        this.mediaPlayer = mediaPlayer;
        this.effect = effect;
        preparing = false;
        prepared = false;
        if (surfaceReady) {
            mediaPlayer.setDisplay(getHolder());
        }
    }

    public void onResume() {
        resumed = true;
        if (mediaPlayer == null) {
            return;
        }
        if (prepared) {
            mediaPlayer.start();
        } else if (!preparing) {
            preparing = true;
            final MediaPlayer player = mediaPlayer;
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mp != mediaPlayer) {
                        return;
                    }
                    preparing = false;
                    prepared = true;
                    if (resumed) {
                        mp.start();
                    }
                }
            });
            player.prepareAsync();
        }
    }

    public void onPause() {
        resumed = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDisplay(holder);
            } catch (IllegalStateException e) {
                // The caller has released this player already.
                Log.w(TAG, "Player released before its surface was ready");
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
