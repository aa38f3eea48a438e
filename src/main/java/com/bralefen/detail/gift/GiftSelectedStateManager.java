package com.bralefen.detail.gift;

/** The gift picked in the panel, one for the app; a closed panel clears it. */
public class GiftSelectedStateManager {

    private static final GiftSelectedStateManager INSTANCE = new GiftSelectedStateManager();

    private String selectedGiftId;

    public static GiftSelectedStateManager getInstance() {
        return INSTANCE;
    }

    public void clearSelected() {
        selectedGiftId = null;
    }
}
