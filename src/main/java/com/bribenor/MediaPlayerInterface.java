package com.bribenor;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

/**
 * A video surface's player on Android's MediaPlayer: plays its data source into the surface
 * texture it is given and tells the listener of preparation, end, size and errors. release()
 * frees the player.
 */
public class MediaPlayerInterface implements Video2BaseSurface.PlayerInterface {
    private MediaPlayer mPlayer = new MediaPlayer();
    private Surface mSurface;

    @Override
    public boolean setDataSource(String dataUrl) {
        try {
            mPlayer.setDataSource(dataUrl);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean setSurface(SurfaceTexture surfaceTexture) {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (surfaceTexture != null) {
            mSurface = new Surface(surfaceTexture);
        }
        mPlayer.setSurface(mSurface);
        return true;
    }

    @Override
    public void setListener(Video2BaseSurface.PlayerListener listener) {
        mPlayer.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared());
        mPlayer.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion());
        mPlayer.setOnVideoSizeChangedListener(listener == null ? null : (mp, width, height) -> listener.onVideoSizeChanged(width, height));
        mPlayer.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(what, extra));
    }

    @Override
    public void setLooping(boolean looping) {
        mPlayer.setLooping(looping);
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override
    public void reset() {
        mPlayer.reset();
    }

    /** Plays again from the start. */
    @Override
    public void restart() {
        mPlayer.seekTo(0);
        mPlayer.start();
    }

    public void release() {
        mPlayer.release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }
}
