package com.bralefen.virtualimage.info;

import java.util.ArrayList;
import java.util.List;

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
    private List<PriceConfig> priceConfig = new ArrayList<>();
    private boolean anchorHas;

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

    /** The prices the goods can be had at (a period each; the first is the default). */
    public List<PriceConfig> getPriceConfig() {
        return priceConfig;
    }

    /** True when the anchor the cart gives to owns the goods already. */
    public boolean isAnchorHas() {
        return anchorHas;
    }

    public static class PriceConfig {
        private String type;
        private String title;
        private int amount;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public int getAmount() {
            return amount;
        }
    }
}
