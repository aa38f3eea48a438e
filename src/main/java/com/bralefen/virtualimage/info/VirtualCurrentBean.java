package com.bralefen.virtualimage.info;

/** A virtual image that a gift can carry: whose it is, its id, its gender and its property JSON. */
public class VirtualCurrentBean {
    public String uid;
    public long id;
    public String currentGender;
    public String property;
}
