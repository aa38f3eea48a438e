package com.bralefen.detail.manager;

/**
 * Stand-in for the KTV session manager over the same outside copyrighted-music SDK as KtvPlayer;
 * the build doesn't hold it, so there is no session to run. hasInstance tells whether it was made;
 * stop ends nothing, release drops it.
 */
public class KtvManager {

    private static KtvManager instance;

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    public static synchronized KtvManager getInstance() {
        if (instance == null) {
            instance = new KtvManager();
        }
        return instance;
    }

    public void stop() {
    }

    public void release() {
        synchronized (KtvManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
