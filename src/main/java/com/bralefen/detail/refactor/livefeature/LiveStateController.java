package com.bralefen.detail.refactor.livefeature;

import com.bralefen.detail.refactor.LiveStateListener;

/**
 * The state a portrait room's parts ask (through the room's {@link LiveStateListener}) and
 * whether the screen is cleared; released when the live ends.
 */
public class LiveStateController {
    private LiveStateListener listener;
    private boolean cleared;

    public void setLiveStateListener(LiveStateListener listener) {
        this.listener = listener;
    }

    public LiveStateListener getLiveStateListener() {
        return listener;
    }

    public void setCleared(boolean cleared) {
        this.cleared = cleared;
    }

    public boolean isCleared() {
        return cleared;
    }

    public void reset() {
        cleared = false;
    }

    public void release() {
        listener = null;
        cleared = false;
    }
}
