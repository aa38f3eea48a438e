package com.bralefen.giftnew.manager.center.gift;

import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventSubject;

import java.util.List;

/**
 * Feeds the gift panel: asks the gift cache for the panel platform's list and binds it, keeps a
 * stopped panel up to date through the cache's closed-panel listener, and tells the panel's event
 * subject which category is shown and whether new-gift tips remain.
 */
public class GiftPanelManager {
    private static final String FROM = "GiftPanelManager";

    private final GiftPanelView panelView;
    private GiftEventSubject eventSubject;

    private final GiftManagerCache.OnCloseUpdateGiftPagerView closedUpdate = new GiftManagerCache.OnCloseUpdateGiftPagerView() {
        @Override
        public void onCloseUpdate(int roomType, GiftListBean bean) {
            if (roomType == panelView.getPlatform()) {
                bind(bean);
            }
        }
    };

    public GiftPanelManager(GiftPanelView panelView) {
        this.panelView = panelView;
    }

    /** The held list of the panel's platform, or a fetch; the list is bound before the callback hears of it. */
    public void requestGiftListBean(final GiftManagerCache.GetGiftListBeanCallBack callBack) {
        GiftManagerCache.getInstance().requestGiftList(FROM, panelView.getPlatform(), new GiftManagerCache.GetGiftListBeanCallBack() {
            @Override
            public void onGiftListBean(GiftListBean giftListBean) {
                bind(giftListBean);
                if (callBack != null) {
                    callBack.onGiftListBean(giftListBean);
                }
            }

            @Override
            public void onRepeat(List<GiftCustomRepeatBean> repeat) {
                if (callBack != null) {
                    callBack.onRepeat(repeat);
                }
            }

            @Override
            public void onFailure() {
                if (callBack != null) {
                    callBack.onFailure();
                }
            }
        });
    }

    private void bind(GiftListBean bean) {
        panelView.bindData(bean, panelView.isLandscape());
        GiftPanelManagerHelperKt.dispatchGiftListToHolder(panelView, bean);
        post(GiftEvent.TYPE.GET_GIFT_LIST, bean);
        refreshCategoryTips();
    }

    /** The panel is shown again: it asks for its list itself. */
    public void onStart() {
        GiftManagerCache.getInstance().onPanelClosed(panelView.getPlatform(), null);
    }

    /** The stopped panel hears of its list's updates and binds them. */
    public void onStop() {
        GiftManagerCache.getInstance().onPanelClosed(panelView.getPlatform(), closedUpdate);
    }

    public void onDestroy() {
        GiftManagerCache.getInstance().onPanelClosed(panelView.getPlatform(), null);
        eventSubject = null;
    }

    public void onGiftEvent(GiftEventSubject subject) {
        this.eventSubject = subject;
    }

    /** The category is on screen: its new tip counts as seen. */
    public void onCategorySelected(Category category) {
        category.setClickNewTabTips();
        post(GiftEvent.TYPE.UPDATE_SELECT_CATEGORY, category);
    }

    /** The category's order changed: its page is bound again in the new order. */
    public void onCategorySorted(Category category) {
        panelView.restorePageIndex();
    }

    public void refreshCategoryTips() {
        post(GiftEvent.TYPE.SHOW_GIFT_NEW, panelView.hasGiftNewTips());
    }

    /** The bottom title was clicked: the panel's title view is asked to show the selected gift. */
    public void onTitleClick() {
        post(GiftEvent.TYPE.SHOW_GIFT_TITLE, panelView.getCurrentGiftModel());
    }

    private void post(GiftEvent.TYPE type, Object data) {
        if (eventSubject != null) {
            eventSubject.postEvent(GiftEvent.create(type, FROM, data));
        }
    }
}
