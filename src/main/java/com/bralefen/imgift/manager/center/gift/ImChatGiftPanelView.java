package com.bralefen.imgift.manager.center.gift;

import com.bralefen.detail.gift.model.GiftModel;

/**
 * The IM chat gift panel, as far as its gift list calls it: how the list tells the panel of a
 * pick, a battle gift's click and a cell's send button.
 */
public class ImChatGiftPanelView {

    public interface GiftSelectListener {
        void onGiftSelected(GiftModel gift);

        void onBattleGiftClick(GiftModel gift, int categoryId);

        void onGiftButtonClick();
    }
}
