package com.selvanor.app.ui.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one local audio file. The file is prepared in the background as soon as the player is
 * made, so startPlayback, seekTo and setSpeed may be called at once; they take effect when it is
 * ready. A file that cannot be opened is reported through the listener's onError on
 * startPlayback.
 */
public class FamAudioPlayer {
    public static final String TAG = FamAudioPlayer.class.getSimpleName();

    private MediaPlayer mediaPlayer;
    private FamAudioPlayerListener mFamAudioPlayerListener;
    private boolean prepared = false;
    private boolean playWhenPrepared = false;
    private int pendingSeekMillis = -1;
    private float speed = 1f;

    /**
     * The context is not needed to read a local file; the path is handed to the MediaPlayer as is.
     */
    public FamAudioPlayer(Context context, String localPath) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeekMillis >= 0) {
                    mp.seekTo(pendingSeekMillis);
                    pendingSeekMillis = -1;
                }
                if (playWhenPrepared) {
                    play();
                }
                if (mFamAudioPlayerListener != null) {
                    mFamAudioPlayerListener.onPrepared();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mFamAudioPlayerListener != null) {
                    mFamAudioPlayerListener.onCompletionListener();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "onError: " + what + ", " + extra);
                release();
                if (mFamAudioPlayerListener != null) {
                    mFamAudioPlayerListener.onError();
                }
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(localPath);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, e.getClass().getSimpleName(), e);
            release();
        }
    }

    public void setmFamAudioPlayerListener(FamAudioPlayerListener mFamAudioPlayerListener) {
        this.mFamAudioPlayerListener = mFamAudioPlayerListener;
    }

    /**
     * Length of the file in ms; known once onPrepared has been called.
     */
    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public void startPlayback() {
        if (mediaPlayer == null) {
            // the file could not be opened, or the player was stopped
            if (mFamAudioPlayerListener != null) {
                mFamAudioPlayerListener.onError();
            }
            return;
        }
        if (prepared) {
            play();
        } else {
            playWhenPrepared = true;
        }
    }

    public void pausePlayback() {
        playWhenPrepared = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Releases the file; the player cannot be started again.
     */
    public void stopPlayback() {
        playWhenPrepared = false;
        release();
    }

    public void seekTo(int millis) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(millis);
        } else {
            pendingSeekMillis = millis;
        }
    }

    /**
     * Playback rate for the next start, 1 being normal. Needs API 23; older systems play at the
     * normal rate.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    private void play() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // a non-zero speed also starts a paused player
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
        mediaPlayer.start();
    }

    private void release() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public interface FamAudioPlayerListener {
        void onCompletionListener();

        void onPrepared();

        void onError();
    }
}
