package com.bralefen.chip;

/** A fall of boxes that an H5 page of the room asks for (posted on the event bus). */
public class H5FallingInfo {
    public String appid;
    public String tsId;
    public ChipGiftBean.FallingInfo fallingInfo;

    public String getAppId() {
        return appid;
    }

    public String getTsId() {
        return tsId;
    }

    public ChipGiftBean.FallingInfo getFallingInfo() {
        return fallingInfo;
    }
}
