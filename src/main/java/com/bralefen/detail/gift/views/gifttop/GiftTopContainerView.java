/*
 * Holds three kinds of gift header, a lucky bag, a title and a plain description, and shows at
 * most one of them for the chosen gift. bindModel hides all three, then picks by priority: lucky
 * bag first, then title, then description. A gift with none of these leaves all three hidden. The
 * listener and the two link values are copied to the child only at bind time, so they must be set
 * before bindModel.
 */
package com.bralefen.detail.gift.views.gifttop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftModel;

public class GiftTopContainerView extends RelativeLayout {

    private LuckyBagView luckyBagView;
    public GiftTitleView titleView;
    private GiftDescView descView;

    private String h5Param1;
    private String h5Param2;

    private GiftTitleManager.OnGiftTitleInfoListener listener = null;

    public GiftTopContainerView(Context context) {
        this(context, null);
    }

    public GiftTopContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftTopContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gift_top_container_view, this);
        luckyBagView = (LuckyBagView) findViewById(R.id.lucky_bag_view);
        titleView = (GiftTitleView) findViewById(R.id.gift_title_view);
        descView = (GiftDescView) findViewById(R.id.gift_desc_view);
    }

    public void setGiftTitleInfoListener(GiftTitleManager.OnGiftTitleInfoListener listener) {
        this.listener = listener;
    }

    public void setH5Param(String h5Param1, String h5Param2) {
        this.h5Param1 = h5Param1;
        this.h5Param2 = h5Param2;
    }

    public void bindModel(GiftModel model) {
        // A null model returns before clearAll, so whatever header was already showing stays.
        if (model == null) {
            return;
        }
        clearAll();
        if (model.isLuckyBagGift()) {
            if (luckyBagView != null) {
                luckyBagView.show();
            }
        } else if (model.isTitleGift()) {
            if (titleView != null) {
                titleView.setGiftTitleInfoListener(listener);
                titleView.setH5Param(h5Param1, h5Param2);
                titleView.bindModel(model);
            }
        } else if (model.hasGiftDesc()) {
            if (descView != null) {
                // The description view takes the gift id as its first value, followed by the two
                // values from setH5Param.
                descView.setH5Param(model.giftid, h5Param1, h5Param2);
                descView.bindDesc(model.giftname, model.getGiftDesc(), model.getGiftDescUrl());
            }
        }
    }

    /**
     * Also runs at the start of each bindModel, so switching gifts never leaves two headers
     * visible.
     */
    public void clearAll() {
        if (luckyBagView != null) {
            luckyBagView.hideIfVisible();
        }
        if (titleView != null) {
            titleView.hide();
        }
        if (descView != null) {
            descView.hide();
        }
    }
}
