package com.bralefen.detail.manager;

/**
 * Stand-in for the KTV song player, which wraps an outside copyrighted-music SDK (songs are loaded by
 * resource id, with accompaniment and lyric requests) that the build doesn't hold. It plays
 * nothing; it keeps what it was asked (song, position, stream, volume, playing or not) so callers
 * see a consistent player. hasInstance tells whether the player was made; release drops it.
 */
public class KtvPlayer {

    private static KtvPlayer instance;

    private String resourceId;
    private long position;
    private int audioStream;
    private int volume = 100;
    private boolean playing;

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    public static synchronized KtvPlayer getInstance() {
        if (instance == null) {
            instance = new KtvPlayer();
        }
        return instance;
    }

    public void play(String resourceId, long position) {
        this.resourceId = resourceId;
        this.position = position;
        playing = true;
    }

    public String getResourceId() {
        return resourceId;
    }

    public long getPosition() {
        return position;
    }

    public void pause() {
        playing = false;
    }

    public void resume() {
        playing = resourceId != null;
    }

    public void stop() {
        playing = false;
        resourceId = null;
        position = 0;
    }

    public void release() {
        stop();
        synchronized (KtvPlayer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void setAudioStream(int streamIndex) {
        audioStream = streamIndex;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
