package com.bralefen.detail.gift.views.top;

import android.content.Context;
import android.widget.LinearLayout;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The old gift panel's PK header (platform 17): the PK's authors to support, the picked gift and
 * its preset count. The pager layout prepares it without showing it.
 */
public class GiftPkTopView extends LinearLayout {

    public interface OnPKTopListener {
        void onPkAuthorSelected(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean);

        void onPkTipClick(String giftId, String liveID);
    }

    private final List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> authors = new ArrayList<>();
    private OnPKTopListener listener;
    private GiftModel giftModel;
    private GiftCustomRepeatBean customRepeatBean;
    private boolean landscape;

    public GiftPkTopView(Context context) {
        super(context);
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setPkAuthor(List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> list) {
        authors.clear();
        if (list != null) {
            authors.addAll(list);
        }
    }

    public void setOnPKTopListener(OnPKTopListener listener) {
        this.listener = listener;
    }

    public void setGiftModel(GiftModel giftModel) {
        this.giftModel = giftModel;
    }

    public void setCustomRepeatBean(GiftCustomRepeatBean bean) {
        this.customRepeatBean = bean;
    }

    /** Drops the picked gift and count; the authors stay. */
    public void resetPk() {
        giftModel = null;
        customRepeatBean = null;
    }

    public void reset() {
        resetPk();
        authors.clear();
    }
}
