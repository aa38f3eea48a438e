/*
 * Observes gift events for the left panel and keeps the selected gift, the current platform and a
 * visibility flag in a GiftLeftData. GiftLeftView calls bindView once at construction and
 * bindEventSubject later. bindEventSubject registers this observer and passes the subject to the
 * landscape multi-mode container, so bindView must already have run. release undoes both the
 * observer registration and the container subscription.
 */
package com.bralefen.imgift.manager.top;

import android.view.View;

import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.imgift.data.GiftLeftData;
import com.bralefen.imgift.manager.top.multimode.GiftMultiModeLandContainer;

public class GiftLeftViewManager implements GiftEventObserver {

    private GiftLeftData data = new GiftLeftData();

    private GiftLeftView view;

    private GiftEventSubject eventSubject;
    private GiftMultiModeLandContainer multiModeContainer;

    public void release() {
        if (this.eventSubject != null) {
            this.eventSubject.removeObserver(this);
        }
        if (this.multiModeContainer != null) {
            this.multiModeContainer.unsubscribe();
        }
    }

    @Override
    public void onGiftEvent(GiftEvent event) {
        // SWITCH_PLATFORM is the only case here that changes what is shown; the two selection
        // cases only update the stored model.
        switch (event.type) {
            case SELECTED_GIFT:
                if (event.data instanceof GiftModel && event.data != null) {
                    this.data.selectedGift = (GiftModel) event.data;
                }
                break;
            case UNSELECT_GIFT:
                this.data.selectedGift = null;
                break;
            case SWITCH_PLATFORM:
                if (event.data instanceof Integer) {
                    this.data.platform = (int) event.data;
                    updateVisibility(this.data.platform);
                }
                break;
        }
    }

    public void bindView(GiftLeftView view) {
        this.view = view;

        multiModeContainer = view.findViewById(R.id.gift_multi_mode_land_container);
    }

    public void bindEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
        if (this.eventSubject != null) {
            this.eventSubject.addObserver(this);
        }
        multiModeContainer.setEventSubject(eventSubject);
    }

    /**
     * The platform flag takes precedence: once a platform switch has set data.visible to false,
     * setVisible(true) still leaves the view INVISIBLE until a later switch to another platform.
     */
    public void setVisible(boolean visible) {
        if (this.data.visible) {
            this.view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        } else {
            this.view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes the flag that setVisible later consults and applies it at once. For example, platform
     * 5 sets the flag to true and makes the view VISIBLE.
     */
    private void updateVisibility(int platform) {
        // platforms 21 and 24 keep this view hidden
        if (platform == 21 || platform == 24) {
            data.visible = false;
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        } else {
            data.visible = true;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
