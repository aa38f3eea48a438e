package com.bralefen.virtualimage.info;

import java.util.List;

/**
 * Body of the cart's buy request (VirtualImage/CART_BUY), sent as JSON: the checked goods with
 * their price types, the request's dcsn, how it is paid (1 with the noble option, else 2) and the
 * total in beans.
 */
public class VirtualBuyNewGoodsRequestInfo {
    private List<GoodsBean> goods;
    private String dcsn;
    private int deductType;
    private int amount;

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    public void setDcsn(String dcsn) {
        this.dcsn = dcsn;
    }

    public void setDeductType(int deductType) {
        this.deductType = deductType;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public static class GoodsBean {
        private int goodsId;
        private String priceType;

        public void setGoodsId(int goodsId) {
            this.goodsId = goodsId;
        }

        public void setPriceType(String priceType) {
            this.priceType = priceType;
        }
    }
}
