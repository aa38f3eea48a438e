package com.bralefen.manager;

import com.bralefen.bean.TreasureBoxBean;

/**
 * Keeps the latest treasure box that a push announced.
 * (Written from another list with only the members the push beans need.)
 */
public class TreasureBoxManager {

    private static final TreasureBoxManager INSTANCE = new TreasureBoxManager();

    public volatile TreasureBoxBean treasureBox;

    public static TreasureBoxManager getInstance() {
        return INSTANCE;
    }
}
