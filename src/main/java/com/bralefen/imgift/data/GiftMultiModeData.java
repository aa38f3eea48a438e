package com.bralefen.imgift.data;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;

/** State of the multi-mode gift container: the selected gift whose sub gifts it lists. */
public class GiftMultiModeData extends BaseGiftData {
    public GiftModel selectedGift;
    public AuchorBean author;

    /** The lazy holder's name for selectedGift. */
    public GiftModel getGiftModel() {
        return selectedGift;
    }

    public void setGiftModel(GiftModel giftModel) {
        selectedGift = giftModel;
    }
}
