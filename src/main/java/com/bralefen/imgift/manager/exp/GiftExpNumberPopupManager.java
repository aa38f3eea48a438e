/*
 * Decides from gift events whether the popup view may show "+Exp" labels, and hands each
 * successful send to it. CHECK_EXP_ENABLE applies the same config and login checks as the
 * indicator and shows or hides the view. SET_EXP_ENABLE_ANIMATE sets the flag directly, and
 * SEND_GIFT_SUCCESS_UPDATE_EXP calls showExpNumber only while enabled. ExpNumberPopupView builds
 * this manager, registers it in bindEventSubject and unregisters it in release; ACTIVITY_DESTROY
 * unregisters it too.
 */
package com.bralefen.imgift.manager.exp;

import android.view.View;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.imgift.data.GiftExpData;
import com.bralefen.giftnew.data.wrapper.WrapperSendGiftData;
import com.bralefen.user.UserUtilsLite;

import org.json.JSONObject;

public class GiftExpNumberPopupManager implements GiftEventObserver {
    private ExpNumberPopupView popupView;
    private GiftEventSubject eventSubject;
    private boolean enabled;
    private GiftExpData expData;

    public GiftExpNumberPopupManager(ExpNumberPopupView popupView) {
        this.enabled = false;
        this.expData = new GiftExpData();
        this.popupView = popupView;
    }

    /**
     * The requested value is forced to false when exp config or user exp is missing or no user is
     * logged in. INVISIBLE hides the view but keeps its place in the layout.
     */
    private void updateVisibility(boolean visible) {
        if (ExpFacade.getInstance().expConfig == null || ExpFacade.getInstance().userExp == null) {
            visible = false;
        } else if (!UserUtilsLite.isUserLogin()) {
            visible = false;
        }
        this.enabled = visible;
        if (visible) {
            if (popupView != null) {
                popupView.setVisibility(View.VISIBLE);
            }
        } else {
            if (popupView != null) {
                popupView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Needs a gift, send data and the enabled flag; showExpNumber does the amount and height
     * checks.
     */
    private void showSendGiftExp(GiftModel gift, JSONObject relative) {
        if (gift == null || relative == null) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (popupView == null) {
            return;
        }
        popupView.showExpNumber(gift, relative);
    }

    private void resetExpData() {
        this.expData = new GiftExpData();
    }

    public void unregister() {
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
        }
    }

    @Override
    public void onGiftEvent(GiftEvent event) {
        switch (event.type) {
            case CHECK_EXP_ENABLE:
                if (event.data instanceof Boolean) {
                    updateVisibility((boolean) event.data);
                }
                break;
            case SET_EXP_ENABLE_ANIMATE:
                if (event.data instanceof Boolean) {
                    this.enabled = (boolean) event.data;
                }
                break;
            case SEND_GIFT_SUCCESS_UPDATE_EXP:
                if (event.data instanceof WrapperSendGiftData) {
                    showSendGiftExp(((WrapperSendGiftData) event.data).giftModel, ((WrapperSendGiftData) event.data).relative);
                }
                break;
            case ACTIVITY_DESTROY:
                // Removes the manager from the subject it registered with, so later events no
                // longer reach it.
                unregister();
                break;
            case RESET_GIFT_DATA:
                resetExpData();
        }
    }

    public void register(GiftEventSubject subject) {
        this.eventSubject = subject;
        if (eventSubject != null) {
            subject.addObserver(this);
        }
    }
}
