package com.bralefen.virtualimage.info;

/**
 * A virtual image that a gift can carry: whose it is, its id, its gender, its property JSON, its
 * screenshot and whether it is the one its owner wears (isCurrent 1).
 */
public class VirtualCurrentBean {
    public String uid;
    public long id;
    public String currentGender;
    public String property;
    public String screenShot;
    /** 1 for the image the user wears now. */
    public int isCurrent;

    public String getUid() {
        return uid;
    }

    public String getProperty() {
        return property;
    }

    public String getScreenShot() {
        return screenShot;
    }
}
