package com.bralefen.virtualimage.info;

import java.util.List;

/** The virtual mall as shown: its tabs in order. */
public class VirtualMallInfo {
    private List<VirtualMallTabInfo> tabList;

    public void setTabList(List<VirtualMallTabInfo> tabList) {
        this.tabList = tabList;
    }
}
