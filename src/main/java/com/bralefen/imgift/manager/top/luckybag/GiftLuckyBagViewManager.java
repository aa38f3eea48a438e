/*
 * Turns gift-panel events into state on a GiftLuckyBagData and drives the view from it. Selecting
 * a lucky bag gift shows the view, while any other selection, an unselect or a hide-panel event
 * hides it. Feed id and author uid events are stored for the explain-page jump. bindSubject
 * registers the observer and release removes it.
 */
package com.bralefen.imgift.manager.top.luckybag;

import android.view.View;

import com.engine.logfile.LogManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.imgift.data.GiftLuckyBagData;
import com.bralefen.utils.JumpUtils;

/**
 * description: 福袋进度view管理器
 */
public class GiftLuckyBagViewManager implements GiftEventObserver {

    private GiftLuckyBagView luckyBagView;
    private GiftEventSubject eventSubject;
    /**
     * Replaced wholesale by resetData, which clears the feed id, author uid and gift together.
     */
    private GiftLuckyBagData luckyBagData = new GiftLuckyBagData();

    public GiftLuckyBagViewManager(GiftLuckyBagView giftLuckyBagView) {
        this.luckyBagView = giftLuckyBagView;
    }

    /**
     * VISIBLE calls show; any other value calls hide, which returns early if the view is already
     * hidden.
     */
    private void updateView() {

        if(luckyBagData != null && luckyBagView != null) {
            if(luckyBagData.visibility == View.VISIBLE) {
                luckyBagView.show();
                LogManager.getInstance().i("MultiModeGift","updateGiftView giftLuckyBagView show");
            } else {
                luckyBagView.hide();
                LogManager.getInstance().i("MultiModeGift","updateGiftView giftLuckyBagView hide");
            }
        }
    }

    public void release() {
        if(eventSubject != null) {
            eventSubject.removeObserver(this);
        }
    }
    public void bindSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
        if(eventSubject != null) {
            eventSubject.addObserver(this);
        }
    }

    public void openUrl(String url) {
        // Uses the ids captured from SET_FEED_ID and SET_LIVE_AUTHOR; they are null if those
        // events have not arrived since the last reset.
        JumpUtils.H5Inner.create(url).setFeedId(luckyBagData.feedId).setAuthorId(luckyBagData.authorUid).setFlag(false).jump();
    }

    @Override
    public void onGiftEvent(GiftEvent giftEvent) {
        switch (giftEvent.type) {
            case SELECTED_GIFT_UPDATE_TOP:

                // The instanceof test already rules out null. Visibility is decided on the real
                // gift model returned by getRealGiftModel, not on the event's model.
                if (giftEvent.data instanceof GiftModel && giftEvent.data != null) {
                    luckyBagData.giftModel = ((GiftModel)giftEvent.data).getRealGiftModel();
                    luckyBagData.visibility = View.GONE;
                    if(luckyBagData.giftModel.isLuckyBagGift()) {
                        luckyBagData.visibility = View.VISIBLE;
                    }
                    updateView();
                }

                break;
            case UNSELECT_GIFT_UPDATE_TOP:
                luckyBagData.giftModel = null;
                luckyBagData.visibility = View.GONE;
                updateView();

                break;
            case HIDE_GIFT_VIEW:

                luckyBagData.visibility = View.GONE;
                updateView();
                break;
            case RESET_GIFT_DATA:

                // Clears the data without updating the view, so the view keeps its current
                // visibility until the next show or hide event.
                resetData();

                break;
            case SET_FEED_ID:

                if (giftEvent.data instanceof String) {
                    luckyBagData.feedId = (String) giftEvent.data;
                }

                break;
            case SET_LIVE_AUTHOR:

                if (giftEvent.data instanceof AuchorBean) {
                    luckyBagData.authorUid = ((AuchorBean)giftEvent.data).getUid();
                }
                break;
        }
    }

    private void resetData() {
        luckyBagData = new GiftLuckyBagData();
    }
}
