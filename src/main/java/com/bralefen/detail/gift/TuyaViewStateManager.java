package com.bralefen.detail.gift;

import java.util.HashSet;

/**
 * The graffiti gifts prepared in the open gift panel (at most five distinct ones may be); a panel
 * that closes or resets drops them.
 */
public class TuyaViewStateManager {
    private static final TuyaViewStateManager INSTANCE = new TuyaViewStateManager();

    private final HashSet<String> tuyaGiftIds = new HashSet<>();

    public static TuyaViewStateManager getInstance() {
        return INSTANCE;
    }

    public HashSet<String> getTuyaGiftIds() {
        return tuyaGiftIds;
    }

    public void reset() {
        tuyaGiftIds.clear();
    }
}
