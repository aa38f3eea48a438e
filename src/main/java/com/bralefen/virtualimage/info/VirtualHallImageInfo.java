package com.bralefen.virtualimage.info;

/** A user's virtual image hall: the image they show now and the hall's background picture. */
public class VirtualHallImageInfo {
    public String backGroundImg;
    public Current current;
    /** Whether the user may take on this image (the editor opens with it). */
    public boolean allow = true;

    /** The image shown now: whose it is, its id, its gender and its property JSON. */
    public static class Current extends VirtualCurrentBean {
    }

    public Current getCurrent() {
        return current;
    }
}
