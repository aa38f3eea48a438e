package com.bralefen.virtualimage.info;

/**
 * Body of the cart's give request (VirtualImage/CART_GIVE): the buy request's fields and the
 * anchor who receives the goods.
 */
public class VirtualGiveNewGoodsRequestInfo extends VirtualBuyNewGoodsRequestInfo {
    private String authorId;
    private String authorGender;

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorGender(String authorGender) {
        this.authorGender = authorGender;
    }
}
