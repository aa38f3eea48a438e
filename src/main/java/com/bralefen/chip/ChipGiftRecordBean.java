package com.bralefen.chip;

import java.util.HashMap;

/** How many chips of one gift a user picked up today: in all, per anchor uid and per room id. */
public class ChipGiftRecordBean {
    public int total;
    public HashMap<String, Integer> uids;
    public HashMap<String, Integer> roomids;
}
