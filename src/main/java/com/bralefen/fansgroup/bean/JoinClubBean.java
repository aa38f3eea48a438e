package com.bralefen.fansgroup.bean;

/** The answer to joining (or renewing) a group: the toast that tells what the wallet was charged. */
public class JoinClubBean {
    public String deduct_toast;
}
