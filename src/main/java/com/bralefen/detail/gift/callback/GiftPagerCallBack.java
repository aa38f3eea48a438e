/*
 * The gift panel uses this contract to report its loading state, its visibility, changes to the
 * gift list, sent gifts and tips to its host, and to ask the host whether gifts are enabled. PK
 * info travels with each sent gift and also arrives in separate updates.
 */
package com.bralefen.detail.gift.callback;

import com.bralefen.detail.gift.model.GiftModel;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

public interface GiftPagerCallBack {

    void onLoadingChanged(boolean isLoading);

    void onPanelShow();

    void onPanelHide();

    void onPanelClose();

    void onGiftListLoad();

    boolean isGiftEnabled();

    void onGiftListChanged(int totalSize, int sizeOfFree, boolean changed);

    void onGiftSent(GiftModel giftModel, int totalSize, LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean);

    void onPkInfoUpdate(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean);

    void onGiftTipShow(String giftID, String gostText);
}
