/*
 * Event observer that decides what the multi-mode strip shows. Selection events are stored in
 * GiftMultiModeData, and a multi-mode selection pushes its sub-gift list into the container.
 * refreshView then maps the stored visibility onto the container's show or hide. The container
 * creates this manager in its constructor and calls bindEventSubject and release on it.
 */
package com.bralefen.imgift.manager.top.multimode;

import android.view.View;

import com.engine.logfile.LogManager;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.imgift.data.GiftMultiModeData;

import java.util.ArrayList;

public class GiftMultiModeContainerManager implements GiftEventObserver {

    private GiftMultiModeData data = new GiftMultiModeData();

    private GiftMultiModeContainer container;

    private GiftEventSubject eventSubject;

    public GiftMultiModeContainerManager(GiftMultiModeContainer container) {
        this.container = container;
    }

    /**
     * Replaces the state object without calling refreshView, so the container keeps its current
     * visibility and list until the next event.
     */
    private void resetData() {
        this.data = new GiftMultiModeData();
    }

    public void release() {
        if (this.eventSubject != null) {
            this.eventSubject.removeObserver(this);
        }
    }

    @Override
    public void onGiftEvent(GiftEvent event) {
        switch (event.type) {
            // Visibility defaults to GONE and becomes VISIBLE only for a multi-mode gift, whose
            // multiModelGiftList is cast to ArrayList for showGifts; refreshView runs in both
            // cases.
            case SELECTED_GIFT_UPDATE_TOP:
                if (event.data instanceof GiftModel && event.data != null) {
                    this.data.selectedGift = (GiftModel) event.data;
                    this.data.visibility = View.GONE;
                    if (data.selectedGift.isMultiModeGift()) {
                        this.data.visibility = View.VISIBLE;
                        LogManager.getInstance().log("MultiModeGift", "SELECTED_GIFT_UPDATE_TOP-maingift:" + this.data.selectedGift.giftid);
                        this.container.showGifts(this.data.selectedGift, (ArrayList<GiftModel>) data.selectedGift.multiModelGiftList);
                    }
                    refreshView();
                }
                break;
            case UNSELECT_GIFT_UPDATE_TOP:
                this.data.selectedGift = null;
                this.data.visibility = View.GONE;
                refreshView();
                break;
            case HIDE_GIFT_VIEW:
                this.data.visibility = View.GONE;
                refreshView();
                break;
            // The author goes straight to the adapter and is used on the next row bind to match
            // astro values.
            case SET_LIVE_AUTHOR:
                if (event.data instanceof AuchorBean) {
                    this.container.setAuthor((AuchorBean) event.data);
                }
                break;
            case RESET_GIFT_DATA:
                resetData();
                break;
        }
    }

    public void bindEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
        if (this.eventSubject != null) {
            this.eventSubject.addObserver(this);
        }
    }

    /**
     * Any visibility other than VISIBLE hides the container, and hide itself acts only on a
     * container that is currently VISIBLE.
     */
    private void refreshView() {
        if (this.data != null && this.container != null) {
            if (this.data.visibility == View.VISIBLE) {
                this.container.show();
                LogManager.getInstance().log("MultiModeGift", "updateGiftView GiftMultiModeContainerManager show");
            } else {
                this.container.hide();
                LogManager.getInstance().log("MultiModeGift", "updateGiftView GiftMultiModeContainerManager hide");
            }
        }
    }

}
