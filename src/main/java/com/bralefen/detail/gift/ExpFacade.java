package com.bralefen.detail.gift;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;

/**
 * The old gift panel's running preset-count repeat: the preset and gift a long press started,
 * dropped when the panel opens again.
 */
public class ExpFacade {

    /** The panel side that sends the steps of a started repeat. */
    public interface ExpEventCallback {
        void sendRepeatGift();
    }

    private static final ExpFacade INSTANCE = new ExpFacade();

    private GiftCustomRepeatBean repeatBean;
    private GiftModel gift;

    public static ExpFacade getInstance() {
        return INSTANCE;
    }

    public void startRepeat(GiftCustomRepeatBean repeatBean, GiftModel gift) {
        this.repeatBean = repeatBean;
        this.gift = gift;
    }

    public GiftCustomRepeatBean getRepeatBean() {
        return repeatBean;
    }

    public GiftModel getGift() {
        return gift;
    }

    public void clear() {
        repeatBean = null;
        gift = null;
    }
}
