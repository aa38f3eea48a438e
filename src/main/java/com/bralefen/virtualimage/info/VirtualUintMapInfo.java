package com.bralefen.virtualimage.info;

/** What the mall knows of one resource unit: the goods and tab that sell it, whether it is free, the client version it needs and the units it replaces on the two linked tabs. */
public class VirtualUintMapInfo {
    private String tabId;
    private String goodsId;
    private String goodsName;
    private boolean free;
    private int clientVersion;
    private String oneReplace;
    private String twoReplace;

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setClientVersion(int clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getOneReplace() {
        return oneReplace;
    }

    public void setOneReplace(String oneReplace) {
        this.oneReplace = oneReplace;
    }

    public String getTwoReplace() {
        return twoReplace;
    }

    public void setTwoReplace(String twoReplace) {
        this.twoReplace = twoReplace;
    }
}
