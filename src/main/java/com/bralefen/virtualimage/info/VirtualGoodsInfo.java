package com.bralefen.virtualimage.info;

/** One article of the virtual mall: the resource unit it puts on and where the mall lists it. */
public class VirtualGoodsInfo {
    private String goodsId;
    private String goodsName;
    private String unit;
    private String tabId;
    private int isFree;
    private int isShow;
    private int amount;
    private String border;
    private String corner;
    private String gender;
    private String icon;

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getUnit() {
        return unit;
    }

    public String getTabId() {
        return tabId;
    }

    /** 1 for goods that cost nothing. */
    public int getIsFree() {
        return isFree;
    }

    /** 1 for goods the mall shows. */
    public int getIsShow() {
        return isShow;
    }

    public int getAmount() {
        return amount;
    }

    public String getBorder() {
        return border;
    }

    public String getCorner() {
        return corner;
    }

    public String getGender() {
        return gender;
    }

    public String getIcon() {
        return icon;
    }
}
