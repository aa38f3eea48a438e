package com.bralefen.imgift.manager.virtual;

import com.bralefen.bean.AuchorBean;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;

/**
 * Drives LiveVirtualImageView from gift events: the author whose virtual image it shows.
 */
public class GiftVirtualViewManager implements GiftEventObserver {
    private LiveVirtualImageView virtualView;

    private GiftEventSubject eventSubject;

    public GiftVirtualViewManager(LiveVirtualImageView view) {
        this.virtualView = view;
    }

    public void setGiftEventSubject(GiftEventSubject subject) {
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
        }
        eventSubject = subject;
        if (eventSubject != null) {
            eventSubject.addObserver(this);
        }
    }

    public void release() {
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
        }
    }

    @Override
    public void onGiftEvent(GiftEvent giftEvent) {
        switch (giftEvent.type) {
            case UPDATE_VIRTUAL_AUTHOR:
            case SET_VIRTUAL_LIVE_AUTHOR:
                if (giftEvent.data instanceof AuchorBean) {
                    virtualView.updateAnchor((AuchorBean) giftEvent.data);
                }
                break;
            default:
                break;
        }
    }
}
