package com.bralefen.audio;

import android.media.MediaPlayer;

import com.engine.logfile.LogManagerLite;

/**
 * Plays one audio source (a file path or a URL) through a MediaPlayer and reports its state to
 * one listener. A source is loaded with setDataSource; prepare loads it at once, while play on a
 * source not yet prepared prepares it in the background and starts when it is ready. Progress is
 * reported only when asked for, through updateProgress, as (duration, position) in milliseconds.
 */
public class BralefenAudioPlayer {

    public interface OnPlayStateListener {
        void onPrepared();

        void onStarted();

        void onCompletion();

        void onPaused();

        void onProgress(int duration, int position);

        void onError(int what, int extra);

        void onInfo(int what, int extra);
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private OnPlayStateListener listener;
    private boolean looping;
    private boolean prepared;
    private boolean preparing;
    private boolean startWhenPrepared;
    private boolean hasSource;

    public BralefenAudioPlayer(boolean looping) {
        this.looping = looping;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                boolean startWhenReady = startWhenPrepared;
                startWhenPrepared = false;
                preparing = false;
                prepared = true;
                if (listener != null) {
                    listener.onPrepared();
                }
                // An asynchronous prepare comes from play(), so playback starts now.
                if (startWhenReady) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                preparing = false;
                LogManagerLite.getInstance().log("BralefenAudioPlayer", "error what=" + what + " extra=" + extra);
                if (listener != null) {
                    listener.onError(what, extra);
                }
                // Handled here: no completion follows an error.
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onInfo(what, extra);
                }
                return false;
            }
        });
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the current source; whatever was playing stops.
     */
    public void setDataSource(String path) {
        reset();
        try {
            mediaPlayer.setDataSource(path);
            hasSource = true;
        } catch (Exception e) {
            LogManagerLite.getInstance().log("BralefenAudioPlayer", "setDataSource failed: " + e.getMessage());
            if (listener != null) {
                listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * Loads the source now, on the caller's thread.
     */
    public void prepare() {
        if (!hasSource || prepared) {
            return;
        }
        try {
            mediaPlayer.prepare();
            prepared = true;
            mediaPlayer.setLooping(looping);
            if (listener != null) {
                listener.onPrepared();
            }
        } catch (Exception e) {
            LogManagerLite.getInstance().log("BralefenAudioPlayer", "prepare failed: " + e.getMessage());
            if (listener != null) {
                listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (prepared) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void play() {
        if (!hasSource) {
            return;
        }
        if (prepared) {
            start();
        } else if (preparing) {
            startWhenPrepared = true;
        } else {
            preparing = true;
            startWhenPrepared = true;
            try {
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                preparing = false;
                startWhenPrepared = false;
                LogManagerLite.getInstance().log("BralefenAudioPlayer", "prepareAsync failed: " + e.getMessage());
                if (listener != null) {
                    listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }
    }

    private void start() {
        mediaPlayer.setLooping(looping);
        mediaPlayer.start();
        if (listener != null) {
            listener.onStarted();
        }
    }

    public void pause() {
        // A pending asynchronous prepare no longer starts playback.
        startWhenPrepared = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) {
                listener.onPaused();
            }
        }
    }

    /**
     * Drops the source; setDataSource is needed before the next play.
     */
    public void reset() {
        mediaPlayer.reset();
        prepared = false;
        preparing = false;
        startWhenPrepared = false;
        hasSource = false;
    }

    /**
     * Reports (duration, position) of the prepared source; nothing before it is prepared.
     */
    public void updateProgress() {
        if (!prepared || listener == null) {
            return;
        }
        listener.onProgress(mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
    }
}
