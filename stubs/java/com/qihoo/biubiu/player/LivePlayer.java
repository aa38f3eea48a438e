// Stand-in for the qihoo live player SDK's player (a player core; no registry serves it): it
// keeps the stream it was asked to play until stopped, and its listener, but decodes and shows
// nothing, so the stream never ends on its own.
package com.qihoo.biubiu.player;

public class LivePlayer {

    /** What the player reports to its screen. */
    public interface Listener {
        /** The stream is gone or failed: what ends the play. */
        void onFinished(String info);
    }

    private Listener listener;
    private PlayerParams params;

    public LivePlayer(int playerType) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void play(PlayerParams params) {
        this.params = params;
    }

    public void stop() {
        params = null;
    }

    public boolean isPlaying() {
        return params != null;
    }
}
