/*
 * Observer that keeps the title data for the selected gift and drives GiftTitleView from gift
 * events. Selecting a gift stores its real gift model and hides the view. Unless it is a lucky bag
 * gift, the manager then either fetches its pictorial title through GiftTitleManager or binds a
 * bare title at once. A later SHOW_GIFT_TITLE_DESC_PICTORIAL event binds the fetched bean if it
 * belongs to the current gift. Other events update only the collection progress, hide the view, or
 * record the feed id and author id that the view uses when opening the detail page.
 */
package com.bralefen.imgift.manager.top.title;

import android.text.TextUtils;
import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPictorialBean;
import com.bralefen.detail.gift.model.GiftPictorialTitleBean;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.imgift.data.GiftTitleData;

public class GiftTitleViewManager implements GiftEventObserver{
    private GiftTitleView titleView;

    /**
     * Holds the current gift model, the target visibility, the feed id and the author id.
     * Visibility is written here first and then applied to the view through resetView or
     * bindTitleView.
     */
    private GiftTitleData titleData = new GiftTitleData();

    private GiftEventSubject eventSubject;


    public GiftTitleViewManager(GiftTitleView view) {
        this.titleView = view;
    }

    private void resetView() {
        if (titleView != null) {
            titleView.scrollToTop();
        }
        if (titleData != null) {
            // Applies the visibility stored in the data, so callers set titleData.visibility
            // before calling this.
            setViewVisibility(titleData.visibility);
        }
    }

    private boolean isViewUnavailable() {
        return titleView == null || titleView.isActivityFinishing();
    }

    private void requestGiftTitle(GiftModel data) {
        // getTitle is sent as "1" for a title gift and "0" otherwise; the title arrives as an
        // event on the view's subject.
        GiftTitleManager.getInstance().fetchTitle(data.giftname, data.giftid, data.isTitleGift() ? "1" : "0", titleView.getEventSubject());
    }

    private void requestTitleIfNeeded() {
        if (titleData == null || titleData.giftModel == null || titleView == null) {
            return;
        }
        // When getExtra() is false, no fetch is made and the view is bound at once with no
        // pictorial bean.
        if (titleData.giftModel.getExtra()) {
            requestGiftTitle(titleData.giftModel);
        } else {
            clearPictorialTitle();
        }
    }

    private void resetData() {
        // A fresh object also drops the feed id and author id recorded by earlier events.
        titleData = new GiftTitleData();
    }

    private void setViewVisibility(int visibility) {
        if (titleView != null) {
            titleView.setVisibility(visibility);
        }
    }

    private void showPictorialTitle(GiftPictorialTitleBean bean){
        // Skips binding when the view is missing or its activity is finishing.
        if(isViewUnavailable()){
            return;
        }

        if(titleData != null && titleData.giftModel != null){
            String giftName = titleData.giftModel.giftname;
            String desc = titleData.giftModel.getGiftDesc();
            String descUrl = titleData.giftModel.getGiftDescUrl();

            // Marks the view visible in the data; bindTitleView then applies that before binding.
            titleData.visibility = View.VISIBLE;

            bindTitleView(bean, giftName, desc, descUrl);
        }
    }

    private void bindTitleView(GiftPictorialTitleBean bean, String giftName, String descContent, String descUrl) {
        if (titleView != null) {
            setViewVisibility(titleData.visibility);
            titleView.bindTitle(bean, giftName, descContent, descUrl);
        }
    }


    public void release(){
        if(eventSubject != null) {
            eventSubject.removeObserver(this);
        }
        // Cancels the request held by the shared GiftTitleManager, whichever view started it.
        GiftTitleManager.getInstance().cancelRequest();
    }

    public void setTitleData(GiftTitleData titleData) {
        this.titleData = titleData;
    }

    public GiftTitleData getTitleData() {
        return titleData;
    }

    public void clearPictorialTitle(){
        showPictorialTitle(null);
    }

    @Override
    public void onGiftEvent(GiftEvent giftEvent) {
        switch (giftEvent.type) {
            case SELECTED_GIFT_UPDATE_TOP:
                Object data = giftEvent.data;
                if (data instanceof GiftModel) {
                    if (data != null) {
                        //选择礼物，或者礼物数据发生改变
                        titleData.giftModel = ((GiftModel) data).getRealGiftModel();
                        // Kept hidden until a title is bound, so the previous gift's title is not
                        // shown for the new one.
                        titleData.visibility = View.GONE;
                        //界面根据数据进行展示，比如显示或者隐藏一些元素
                        resetView();

                        //如果不是福袋礼物，则获取礼物晒图
                        if (!titleData.giftModel.isLuckyBagGift()) {
                            requestTitleIfNeeded();
                        }
                    }
                }
                break;
            case UNSELECT_GIFT_UPDATE_TOP:
                //清除礼物数据和设置界面隐藏
                titleData.giftModel = null;
                titleData.visibility = View.GONE;
                resetView();
                break;
            case SHOW_GIFT_TITLE_DESC_PICTORIAL:
                Object pictorial = giftEvent.data;
                if (pictorial instanceof GiftPictorialTitleBean) {
                    GiftPictorialTitleBean bean = (GiftPictorialTitleBean) pictorial;
                    // Drops titles for a gift that is no longer selected, such as a reply for a
                    // gift the user has switched away from.
                    if (titleData.giftModel != null && TextUtils.equals(titleData.giftModel.giftid, bean.giftid)) {
                        //展示新的图片和文案

                        showPictorialTitle(bean);
                    }
                }
                break;
            case UPDATE_GIFT_PICTORIAL:
                Object updateData = giftEvent.data;
                if (updateData instanceof GiftPictorialTitleBean) {
                    GiftPictorialTitleBean bean = (GiftPictorialTitleBean) updateData;
                    if (bean != null) {
                        // Updates only the progress, with no gift id check against the selected
                        // gift.
                        setPictorialData(bean.collection);
                    }
                }
                break;
            case HIDE_GIFT_VIEW:
                titleData.visibility = View.GONE;
                resetView();
                break;
            case RESET_GIFT_DATA:
                resetData();
                break;
            case SET_FEED_ID:
                Object id = giftEvent.data;
                if(id instanceof String){
                    titleData.feedId = (String)id;
                }
                break;
            case SET_LIVE_AUTHOR:
                Object bean = giftEvent.data;
                if(bean instanceof AuchorBean){
                    titleData.authorId = ((AuchorBean)bean).getUid();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The stored subject is the one release later unsubscribes from.
     */
    public void subscribe(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
        if(eventSubject != null) {
            eventSubject.addObserver(this);
        }
    }

    public void setPictorialData(GiftPictorialBean bean){
        if(titleView != null){
            titleView.setPictorialData(bean);
        }
    }
}
