/*
 * Keeps an exp indicator in step with gift selection by observing gift events. Selecting a gift,
 * or a custom repeat count, stores the choice in expData and computes descexp × quanmaiSize ×
 * repeat number. That value is added to the container's progress and, while the gift view is open,
 * also shown as a number. The enabled flag gates selection, send and refresh handling;
 * CHECK_EXP_ENABLE sets it through setExpEnabled, and SET_EXP_ENABLE_ANIMATE sets it directly.
 * register must be given a subject before events arrive, and unregister removes the manager from
 * that same subject.
 */
package com.bralefen.imgift.manager.exp;

import android.text.TextUtils;
import android.view.View;

import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.imgift.data.GiftExpData;
import com.bralefen.giftnew.data.wrapper.WrapperGiftCustomRepeatData;
import com.bralefen.giftnew.data.wrapper.WrapperSendGiftData;
import com.bralefen.user.UserUtilsLite;

import org.json.JSONObject;

public class GiftExpIndicatorManager implements GiftEventObserver {
    private ExpIndicatorContainer container;
    private GiftEventSubject eventSubject;
    private boolean enabled;
    /**
     * Holds the selected gift, the repeat number and whether the gift view is showing;
     * RESET_GIFT_DATA replaces it as a whole.
     */
    private GiftExpData expData;

    public GiftExpIndicatorManager(ExpIndicatorContainer container) {
        this.enabled = false;
        this.expData = new GiftExpData();
        this.container = container;
    }

    /**
     * Example: descexp "20", quanmaiSize 3 and number 0 give count 3 and num 1, so the result is
     * 60. Progress is always added, but the number is shown only while the gift view is marked as
     * showing.
     */
    private void updateExpIndicator(long number, GiftModel gift) {
        if (gift == null) {
            return;
        }
        long num = number < 1 ? 1 : number;
        int count = gift.quanmaiSize > 1 ? gift.quanmaiSize : 1;
        // Reached only through applySelectedGift, which rejects an empty descexp; a non-numeric
        // one still throws NumberFormatException.
        int descexp = Integer.parseInt(gift.property.descexp);
        long giftExp = descexp * count * num;
        container.addExpProgress(giftExp);
        if (expData.giftViewShowing) {
            container.showExp((int) giftExp);
        }
    }

    private void pushSendGiftExp(GiftModel gift, JSONObject relative) {
        if (gift == null || relative == null) {
            return;
        }
        if (!enabled) {
            return;
        }
        if (container == null) {
            return;
        }
        container.onGiftShown(gift, relative);
    }

    private void resetExpData() {
        this.expData = new GiftExpData();
    }

    /**
     * These checks run before the gift is stored, so a rejected selection, or any selection while
     * disabled, leaves the previous gift in expData.
     */
    private void applySelectedGift(GiftModel selectedGift) {
        if (selectedGift == null || selectedGift.property == null) {
            return;
        }
        String descexp = selectedGift.property.descexp;
        if (TextUtils.isEmpty(descexp)) {
            return;
        }
        if (container == null) {
            return;
        }
        if (!enabled) {
            return;
        }
        expData.selectedGift = selectedGift;
        updateExpIndicator(expData.repeatNumber, selectedGift);
    }

    private void refreshObtainedExp() {
        if (!enabled) {
            return;
        }
        if (container != null) {
            container.showLevel();
            container.showDistanceToUpgrade();
        }
    }

    /**
     * The request takes effect only when both exp config and user exp are loaded and a user is
     * logged in. Otherwise the indicator is disabled and set to GONE.
     */
    public void setExpEnabled(boolean enable) {
        if (ExpFacade.getInstance().expConfig == null || ExpFacade.getInstance().userExp == null) {
            this.enabled = false;
        } else if (!UserUtilsLite.isUserLogin()) {
            this.enabled = false;
        } else {
            this.enabled = enable;
        }
        if (this.enabled) {
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        } else {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onGiftEvent(GiftEvent event) {
        switch (event.type) {
            case SELECTED_GIFT:
                if (event.data instanceof GiftModel) {
                    GiftModel selectedGift = (GiftModel) event.data;
                    applySelectedGift(selectedGift);
                }
                break;
            case SELECTED_CUSTOM_REPEAT_GIFT:
                if (event.data instanceof WrapperGiftCustomRepeatData) {
                    // Stored before applying so the new count becomes the multiplier; it stays
                    // stored even if the gift is then rejected.
                    expData.repeatNumber = ((WrapperGiftCustomRepeatData) event.data).giftCustomRepeatBean.number;
                    GiftModel repeatGift = ((WrapperGiftCustomRepeatData) event.data).selectGiftBean;
                    applySelectedGift(repeatGift);
                }
                break;
            case UNSELECT_GIFT:
                resetIndicator();
                break;
            case CHECK_EXP_ENABLE:
                if (event.data instanceof Boolean) {
                    setExpEnabled((boolean) event.data);
                }
                break;
            case SET_EXP_ENABLE_ANIMATE:
                if (event.data instanceof Boolean) {
                    // Unlike CHECK_EXP_ENABLE, this skips the config and login checks and leaves
                    // the container's visibility as it is.
                    this.enabled = (boolean) event.data;
                }
                break;
            case UPDATE_OBTAINED_EXP:
                refreshObtainedExp();
                break;
            case SEND_GIFT_SUCCESS_UPDATE_EXP:
                if (event.data instanceof WrapperSendGiftData) {
                    pushSendGiftExp(((WrapperSendGiftData) event.data).giftModel, ((WrapperSendGiftData) event.data).relative);
                }
                break;
            case GIFT_VIEW_SHOWED:
                expData.giftViewShowing = true;
                break;
            case GIFT_VIEW_DISMISSED:
                expData.giftViewShowing = false;
                break;
            case OBTAINED_EXP_ANIMATE_FINISHED:
                // Recomputes from the stored selection; applySelectedGift ignores a null one.
                applySelectedGift(expData.selectedGift);
                break;
            case RESET_GIFT_DATA:
                resetExpData();
                break;
        }
    }

    public void unregister() {
        if (eventSubject != null) {
            eventSubject.removeObserver(this);
        }
    }

    /**
     * The subject is kept even when null, and a later unregister then does nothing.
     */
    public void register(GiftEventSubject subject) {
        this.eventSubject = subject;
        if (eventSubject != null) {
            subject.addObserver(this);
        }
    }

    public void resetIndicator() {
        // A repeat number of 1 is the neutral multiplier. The selection and count are cleared even
        // when there is no container to reset.
        expData.selectedGift = null;
        expData.repeatNumber = 1L;
        if (container == null) {
            return;
        }
        container.resetExpText();
    }
}
