package com.bralefen.virtualimage.info;

import java.util.List;

/** A tile of the virtual mall: one article or a set of them. */
public class VirtualMallItemInfo {
    private List<VirtualGoodsInfo> goods;

    public List<VirtualGoodsInfo> getGoods() {
        return goods;
    }
}
