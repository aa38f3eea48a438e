package com.bralefen.virtualimage.virtualmine.bean;

/** One of the user's virtual images: its screenshot, whether it is the one worn, whether it still must be bought. */
public class VirtualImageBean {
    public String screenShot;
    /** 1 for the image the user wears now. */
    public int isCurrent;
    /** 1 while the image is not owned yet. */
    public int needBuy;
}
