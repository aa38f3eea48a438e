package com.bralefen.virtualimage.listener;

import com.bralefen.virtualimage.info.VirtualGoodsInfo;

/**
 * Told by the mall's shopping cart (VirtualShoppingCartView) how a buy or give request goes, which
 * button of its success dialogs is taken, and which item is checked or unchecked.
 */
public interface IVirtualMallOnClickListener {

    void onRequestStart(boolean isGift);

    void onRequestSuccess(boolean isGift);

    void onRequestFailed(boolean isGift, int errno, String errmsg);

    void onBuySuccessClick();

    void onGiveSuccessFirstClick();

    void onGiveSuccessSecondClick();

    void onCartItemCheckChanged(VirtualGoodsInfo goods, boolean checked);
}
