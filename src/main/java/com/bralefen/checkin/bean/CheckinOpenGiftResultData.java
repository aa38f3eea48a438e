package com.bralefen.checkin.bean;

import java.io.Serializable;
import java.util.List;

/** The answer to opening a missed gift bag: the message shown and the rewards it held. */
public class CheckinOpenGiftResultData implements Serializable {
    public String text;
    public List<CheckinRewardBean> reward;
}
