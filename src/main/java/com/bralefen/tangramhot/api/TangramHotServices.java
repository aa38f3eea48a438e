package com.bralefen.tangramhot.api;

import com.bralefen.network.HttpUtilsLite;

/**
 * Services of the live room's hot (server-driven) pendants: the server's clock, which their
 * count-downs run on. The clock is the one the network layer learns from the answers' "time".
 */
public class TangramHotServices {

    private static final TangramHotServices INSTANCE = new TangramHotServices();

    private TangramHotServices() {
    }

    public static TangramHotServices getInstance() {
        return INSTANCE;
    }

    /** The server's current time in seconds. */
    public long getServerTimeSeconds() {
        return HttpUtilsLite.getServerTime() / 1000;
    }

    /**
     * Called when a room's pendants are released. The services keep no state of their own (the
     * clock is the network layer's), so there is nothing to drop.
     */
    public void reset() {
    }
}
