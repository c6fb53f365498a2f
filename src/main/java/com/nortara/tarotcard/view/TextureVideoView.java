/*
 * Owns one MediaPlayer for its lifetime and hands it a Surface built from the view's texture
 * whenever that texture is available. Playback is prepared asynchronously after setDataSource;
 * prepared and completed events reach the listener through this view's own callbacks. stop
 * releases the player for good, after which start and the surface callbacks leave the player
 * alone.
 */
package com.nortara.tarotcard.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video into a TextureView. The player reports to the listener on the main thread;
 * a source that cannot be opened or played ends like a finished video, as MediaPlayer does when
 * no error listener takes the error.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    /**
     * Kept so the Surface made from the texture can be detached and released when the texture is
     * destroyed.
     */
    private Surface surface;
    private VideoStateListener listener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The player is created with the view, so one view plays one source.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        setSurfaceTextureListener(this);
    }

    public void setListener(VideoStateListener listener) {
        this.listener = listener;
    }

    /**
     * May be called off the main thread; preparation goes on asynchronously.
     */
    public void setDataSource(Context context, Uri uri) {
        try {
            mediaPlayer.setDataSource(context, uri);
            // onPrepared tells the listener when preparing is done; start should wait for that,
            // because MediaPlayer may only start once prepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Opening failures are posted to the main thread so the listener sees them the same
            // way as a normal end of playback; onCompletion does not use the player argument.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCompletion(mediaPlayer);
                }
            });
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            // Released and set to null, so later calls here and in the surface callbacks skip the
            // player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // If the player was prepared before the texture was ready, frames appear from the moment
        // this surface is set.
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
            // The player is detached from the surface before the surface is released.
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public interface VideoStateListener {
        void onPrepared();

        void onCompletion();
    }
}
