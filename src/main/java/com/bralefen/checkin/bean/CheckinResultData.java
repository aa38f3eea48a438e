package com.bralefen.checkin.bean;

import java.io.Serializable;
import java.util.List;

/** The answer to a check-in: the message shown and the rewards received. */
public class CheckinResultData implements Serializable {
    public String text;
    public List<CheckinRewardBean> reward;
}
