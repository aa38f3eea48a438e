/*
 * Connects a GiftMultiModeLandContainer to a GiftEventSubject. Once subscribed, it reacts to gift
 * events by updating a GiftMultiModeData that holds the selected gift and the wanted visibility,
 * then pushes that state to the container. Selecting a multi-mode gift fills and shows the
 * container; selecting any other gift, unselecting, or hiding the gift view hides it.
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

public class GiftMultiModeLandContainerManager implements GiftEventObserver {

    private GiftEventSubject subject;
    /**
     * Holds the current selection and visibility; resetData replaces it wholesale.
     */
    private GiftMultiModeData data = new GiftMultiModeData();
    private GiftMultiModeLandContainer container;

    public GiftMultiModeLandContainerManager(GiftMultiModeLandContainer container) {
        this.container = container;
    }

    private void resetData() {
        data = new GiftMultiModeData();
    }

    private void refreshVisibility() {
        if (data == null || container == null) {
            return;
        }
        // A value of 0 equals View.VISIBLE, so only that value shows the container; any other
        // value, such as View.GONE, hides it.
        if (data.visibility == 0) {
            container.show();
        } else {
            container.hide();
        }
    }

    public void unsubscribe() {
        if (subject != null) {
            subject.removeObserver(this);
        }
    }

    public void subscribe(GiftEventSubject eventSubject) {
        // The subject is kept so that unsubscribe can later remove this observer from it.
        subject = eventSubject;
        if (subject != null) {
            subject.addObserver(this);
        }
    }


    @Override
    public void onGiftEvent(GiftEvent event) {
        switch (event.type) {
            case SET_LIVE_AUTHOR:
                Object object = event.data;
                // The author is forwarded only when the event data is an AuchorBean; other data is
                // ignored.
                if (object instanceof AuchorBean) {
                    container.setAuthor((AuchorBean) object);
                }
                break;
            case SELECTED_GIFT_UPDATE_LEFT:
                Object selectGiftModel = event.data;
                if (selectGiftModel instanceof GiftModel) {
                    if (selectGiftModel == null) {
                        break;
                    }
                    data.selectedGift = (GiftModel) selectGiftModel;
                    // Visibility starts as GONE and becomes VISIBLE only for a multi-mode gift.
                    // That gift's sub-gift list is cast to ArrayList and shown before the
                    // visibility is applied.
                    data.visibility = View.GONE;
                    if (data.selectedGift.isMultiModeGift()) {
                        data.visibility = View.VISIBLE;
                        LogManager.getInstance().log("MultiModeGift", "SELECTED_GIFT_UPDATE_TOP land-maingift:" + data.selectedGift.giftid);
                        container.showGifts(data.selectedGift, (ArrayList<GiftModel>) data.selectedGift.multiModelGiftList);
                    }
                    refreshVisibility();
                }
                break;
            case UNSELECT_GIFT_UPDATE_LEFT:
                data.selectedGift = null;
                data.visibility = View.GONE;
                refreshVisibility();
                break;
            case HIDE_GIFT_VIEW:
                data.visibility = View.GONE;
                refreshVisibility();
                break;
            case RESET_GIFT_DATA:
                // Replaces the data without calling refreshVisibility, so the container keeps its
                // current visibility until a later event.
                resetData();
                break;
            default:
                break;
        }
    }
}
