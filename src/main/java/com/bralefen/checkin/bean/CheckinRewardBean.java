package com.bralefen.checkin.bean;

import java.io.Serializable;

/** One reward of a check-in day: its kind (typ), amount, name, description and icon. */
public class CheckinRewardBean implements Serializable {
    public String typ;
    public int val;
    public String name;
    public String text;
    public String iconurl;
}
