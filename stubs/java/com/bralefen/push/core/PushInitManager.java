package com.bralefen.push.core;

/**
 * Stand-in for the manager of the app's push channels (the vendors' push services and the
 * app's own long connection, which can't be had): there is no channel to set up again or to
 * reconnect, and no channel's messages are ignored.
 */
public class PushInitManager {

    private static final PushInitManager INSTANCE = new PushInitManager();

    public static PushInitManager getInstance() {
        return INSTANCE;
    }

    /** Sets the push channels up again after the user's sign was renewed. */
    public void reInit() {
    }

    public void reconnect() {
    }

    /** Whether messages that came through this push channel are to be dropped. */
    public boolean isIgnoredChannel(int channel) {
        return false;
    }
}
