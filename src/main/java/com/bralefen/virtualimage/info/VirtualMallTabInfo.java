package com.bralefen.virtualimage.info;

import java.util.List;

/** A tab of the virtual mall as shown: its name, id, kind and tiles. */
public class VirtualMallTabInfo {
    private String tabName;
    private String tabID;
    private int type;
    private List<VirtualMallItemInfo> list;

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setTabID(String tabID) {
        this.tabID = tabID;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setList(List<VirtualMallItemInfo> list) {
        this.list = list;
    }
}
