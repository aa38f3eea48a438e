package com.bralefen.detail.refactor.livefeature.actionbar;

/**
 * The watch page's fast gifts, one manager for all rooms.
 */
public class FastGiftManager {
    public static final Companion Companion = new Companion();

    private static FastGiftManager instance;

    public static class Companion {
        public FastGiftManager getInstance() {
            if (instance == null) {
                instance = new FastGiftManager();
            }
            return instance;
        }
    }
}
