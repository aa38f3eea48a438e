package com.bralefen.virtualimage.info;

import java.util.ArrayList;
import java.util.List;

/** A tile of the virtual mall: one article (tab type 2) or a set of them (tab type 1). */
public class VirtualMallItemInfo {
    private int tabType;
    private int amount;
    private String border;
    private String corner;
    private String gender;
    private String groupId;
    private String name;
    private String icon;
    private List<VirtualGoodsInfo> goods;

    public List<VirtualGoodsInfo> getGoods() {
        return goods;
    }

    public void addGoods(VirtualGoodsInfo info) {
        if (goods == null) {
            goods = new ArrayList<>();
        }
        goods.add(info);
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public void setCorner(String corner) {
        this.corner = corner;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
