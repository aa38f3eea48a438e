/*
 * Coordinates the top gift panel: it observes gift events for selection and platform changes and
 * passes the event subject on to four child views found in the inflated layout. bindView must run
 * before bindEventSubject, which dereferences every child without null checks. Visibility combines
 * a platform-driven flag in GiftTopData with the caller's request in setVisible. release
 * unregisters this observer and releases the title view and the multi-mode container.
 */
package com.bralefen.imgift.manager.top;

import android.view.View;

import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.imgift.data.GiftTopData;
import com.bralefen.imgift.manager.top.emperor.GiftEmperorBuffView;
import com.bralefen.imgift.manager.top.multimode.GiftMultiModeContainer;
import com.bralefen.imgift.manager.top.newuser.GreatValuePackageView;
import com.bralefen.imgift.manager.top.title.GiftTitleView;

public class GiftTopViewManager implements GiftEventObserver {

    private GiftTopData data = new GiftTopData();

    private GiftTopView view;

    private GiftEventSubject eventSubject;

    private GiftTitleView titleView;
    private GiftMultiModeContainer multiModeContainer;
    private GiftEmperorBuffView emperorBuffView;
    private GreatValuePackageView greatValuePackageView;

    public void release() {
        if (this.eventSubject != null) {
            this.eventSubject.removeObserver(this);
        }
        if(this.titleView != null) {
            this.titleView.release();
        }
        if(this.multiModeContainer != null) {
            this.multiModeContainer.release();
        }
    }

    @Override
    public void onGiftEvent(GiftEvent event) {
        // Only SWITCH_PLATFORM affects what is shown. SELECTED_GIFT with data that is not a
        // GiftModel is ignored, and UNSELECT_GIFT clears the stored selection.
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

    public void bindView(GiftTopView view) {
        this.view = view;

        this.titleView = view.findViewById(R.id.gift_title_view);
        this.multiModeContainer = view.findViewById(R.id.gift_multi_mode_container);
        this.emperorBuffView = view.findViewById(R.id.gift_emperor_buff_view);
        this.greatValuePackageView = view.findViewById(R.id.great_value_package_view);
    }

    /**
     * The subject is stored even when null, but this manager is registered only with a non-null
     * subject; each child still receives the same value either way.
     */
    public void bindEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
        if (this.eventSubject != null) {
            this.eventSubject.addObserver(this);
        }

        this.titleView.setEventSubject(eventSubject);
        this.multiModeContainer.bindEventSubject(eventSubject);
        this.emperorBuffView.subscribe(eventSubject);
        this.greatValuePackageView.subscribe(eventSubject);
    }

    /**
     * While data.visible is false, the view stays INVISIBLE whatever the argument, so a platform
     * that hides the panel cannot be overridden from here.
     */
    public void setVisible(boolean visible) {
        if (this.data.visible) {
            this.view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        } else {
            this.view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the flag that setVisible consults and applies it immediately when a view is bound; the
     * null check covers a platform switch that arrives before bindView.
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
