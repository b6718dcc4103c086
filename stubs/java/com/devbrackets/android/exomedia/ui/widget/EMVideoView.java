package com.devbrackets.android.exomedia.ui.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/*
 * A small stand-in for the ExoMedia library (com.devbrackets.android.exomedia), which is not
 * served here: a video view that plays through Android's own MediaPlayer, drawing into a
 * TextureView that it holds. The player is prepared as soon as a source is set, whether or not a
 * surface exists yet; the surface is handed to it whenever it becomes available.
 */
public class EMVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = "EMVideoView";

    private final TextureView textureView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean releaseOnDetachFromWindow = true;
    private int videoWidth;
    private int videoHeight;
    private ScaleType scaleType;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public EMVideoView(Context context) {
        this(context, null);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        applyScale();
    }

    /**
     * When true (the default) the player is released as soon as the view leaves its window.
     */
    public void setReleaseOnDetachFromWindow(boolean releaseOnDetachFromWindow) {
        this.releaseOnDetachFromWindow = releaseOnDetachFromWindow;
    }

    public void setVideoPath(String path) {
        openVideo(path, null);
    }

    /**
     * File paths (with or without the file scheme) and http(s) URLs go to the player as strings;
     * content and resource URIs are resolved through the context.
     */
    public void setVideoURI(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            openVideo(uri.getPath(), null);
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            openVideo(null, uri);
        } else {
            openVideo(uri.toString(), null);
        }
    }

    private void openVideo(String path, Uri uri) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
                // start() called before the player was ready takes effect now.
                if (playWhenReady && mediaPlayer == mp && !mp.isPlaying()) {
                    mp.start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "Playback error " + what + "/" + extra);
                onPlayerError();
                return true;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                applyScale();
            }
        });
        try {
            if (uri != null) {
                mediaPlayer.setDataSource(getContext(), uri);
            } else {
                mediaPlayer.setDataSource(path);
            }
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Cannot open " + (uri != null ? uri : path), e);
            // Reported on the next loop, so that listeners set right after this call hear of it.
            final MediaPlayer failed = mediaPlayer;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer == failed) {
                        onPlayerError();
                    }
                }
            });
        }
    }

    /**
     * An error listener returning true ends the matter; otherwise the completion listener is told.
     */
    private void onPlayerError() {
        prepared = false;
        playWhenReady = false;
        boolean handled = onErrorListener != null && onErrorListener.onError();
        if (!handled && onCompletionListener != null) {
            onCompletionListener.onCompletion();
        }
    }

    /**
     * Plays now when the player is ready, otherwise as soon as it is prepared.
     */
    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        playWhenReady = true;
        if (prepared) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        playWhenReady = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops playing; the same source plays again only after it is set anew.
     */
    public void stopPlayback() {
        playWhenReady = false;
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
        }
    }

    /**
     * Plays the current source again from its start.
     */
    public void restart() {
        if (prepared) {
            mediaPlayer.seekTo(0);
            start();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playWhenReady = false;
        videoWidth = 0;
        videoHeight = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (releaseOnDetachFromWindow) {
            release();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScale();
    }

    /**
     * The texture is stretched to the view by default; this matrix undoes the stretch and scales
     * the video to cover the view, centred, or pinned to the top for CENTER_TOP_CROP.
     */
    private void applyScale() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (scaleType == null || videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float scale = Math.max(viewWidth / (float) videoWidth, viewHeight / (float) videoHeight);
        float scaleX = videoWidth * scale / viewWidth;
        float scaleY = videoHeight * scale / viewHeight;
        float pivotY = scaleType == ScaleType.CENTER_TOP_CROP ? 0 : viewHeight / 2f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2f, pivotY);
        textureView.setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
