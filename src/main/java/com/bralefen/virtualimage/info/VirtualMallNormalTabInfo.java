package com.bralefen.virtualimage.info;

import java.util.List;

/** A mall tab of single goods as the goods list sends it: shown or not, its name, id and goods ids. */
public class VirtualMallNormalTabInfo {
    private int isShow;
    private String tabName;
    private int tabId;
    private List<String> goods;

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }

    public List<String> getGoods() {
        return goods;
    }

    public void setGoods(List<String> goods) {
        this.goods = goods;
    }
}
