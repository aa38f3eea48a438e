package com.bralefen.chip;

import java.util.HashMap;

/** The chips a user picked up on one day (yyyyMMdd), per chip gift appid. */
public class ChipGiftRecordList {
    public String date;
    public HashMap<String, ChipGiftRecordBean> chips;
}
