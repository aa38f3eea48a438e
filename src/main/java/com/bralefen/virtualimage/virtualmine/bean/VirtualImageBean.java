package com.bralefen.virtualimage.virtualmine.bean;

import com.bralefen.virtualimage.info.VirtualCurrentBean;

/** One of the user's virtual images (its screenshot, whether it is the one worn) and whether it still must be bought. */
public class VirtualImageBean extends VirtualCurrentBean {
    /** 1 while the image is not owned yet. */
    public int needBuy;
}
