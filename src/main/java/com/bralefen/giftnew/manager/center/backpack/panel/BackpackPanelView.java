package com.bralefen.giftnew.manager.center.backpack.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.backpack.BackpackData;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.detail.gift.model.backpack.Category;
import com.bralefen.giftnew.data.BackpackPanelData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.utils.ToastUtils;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;

import java.util.List;
import java.util.Map;

/**
 * The backpack tab's panel: the receivers row (B2) over the item pager (in D2) with its page dots
 * (F2), and the bottom bar (C2) that uses the picked item. BackpackPanelManager drives it: it loads
 * the list, and this view binds it to the pager and keeps the selection.
 */
public class BackpackPanelView extends RelativeLayout {

    /** Opens the search for a proxy receiver. */
    public interface BackpackShowSearchListener {
        void showSearch();
    }

    private BackpackViewPager viewPager;
    private BackpackBottomView bottomView;
    private BackpackPanelManager panelManager;
    private BackpackPanelManager.BackpackSelectListener selectListener;
    private final BackpackItemCoolHelper coolHelper = new BackpackItemCoolHelper();
    private BackpackData backpackData;
    private GiftExtraTitleBean.ExtraItem extraTitleItem;
    /** Set when the shown list is stale: the next resume loads it again. */
    private boolean needRefresh = true;
    private boolean destroyed = false;

    public BackpackPanelView(Context context) {
        super(context);
        initView(context);
    }

    public BackpackPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_backpack_panel, this);
        viewPager = findViewById(R.id.backpack_panel_pager);
        bottomView = findViewById(R.id.C2);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (selectListener != null && viewPager.getAdapter() != null) {
                    selectListener.onPageChanged(position, viewPager.getAdapter().getCount());
                }
            }
        });
        // The manager looks the panel's views up, so it is made after the inflation.
        panelManager = new BackpackPanelManager(this);
    }

    public void setSelectListener(BackpackPanelManager.BackpackSelectListener listener) {
        this.selectListener = listener;
        viewPager.setSelectListener(listener);
    }

    public void setOnSearchClickListener(BackpackShowSearchListener listener) {
        panelManager.setSearchListener(listener);
    }

    public void setEventSubject(GiftEventSubject subject) {
        panelManager.setEventSubject(subject);
        bottomView.setEventSubject(subject);
    }

    public void setPanelData(BackpackPanelData panelData) {
        panelManager.setPanelData(panelData);
        panelManager.updateLayoutMargins();
    }

    /** The clock that item cooldowns are judged by. */
    public BackpackItemCoolHelper getCdTime() {
        return coolHelper;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void setExtraTitleItem(GiftExtraTitleBean.ExtraItem item) {
        this.extraTitleItem = item;
    }

    /** Drops the shown list and the manager's remembered selection. */
    public void reset() {
        backpackData = null;
        viewPager.setPageItems(null);
        viewPager.setCategories(null);
        panelManager.reset();
    }

    /**
     * Binds a loaded list: the pages (portrait) or categories (landscape) go to the pager, and the
     * item equal to lastItem, when the new list has it, is selected and returned. Null data empties
     * the pager.
     */
    public BackpackItem bindData(BackpackData data, BackpackItem lastItem, boolean landscape) {
        backpackData = data;
        if (data == null) {
            viewPager.setPageItems(null);
            viewPager.setCategories(null);
            return null;
        }
        List<List<BackpackItem>> pages = data.getPortBackpackItemList();
        List<Category> categories = data.getCategory();
        BackpackItem selected = null;
        for (Category category : categories) {
            if (category == null) {
                continue;
            }
            for (BackpackItem item : category.landBackpackItems) {
                // An item's page in the flat portrait list is its category's first page plus its
                // page within the category.
                item.categoryStartIndex = category.startIndex;
                boolean match = lastItem != null && selected == null && item.equals(lastItem);
                item.setSelected(match);
                if (match) {
                    selected = item;
                }
            }
        }
        viewPager.updateAdapter(!landscape);
        viewPager.setPageItems(pages);
        viewPager.setCategories(categories);
        needRefresh = false;
        if (selectListener != null && viewPager.getAdapter() != null) {
            selectListener.onPageChanged(viewPager.getCurrentItem(), viewPager.getAdapter().getCount());
        }
        return selected;
    }

    /** Shows the pager page at position (a category in landscape). */
    public void scrollToPosition(int position) {
        if (viewPager.getAdapter() == null || position < 0 || position >= viewPager.getAdapter().getCount()) {
            return;
        }
        viewPager.setCurrentItem(position, false);
    }

    public View getSelectedItemView() {
        return viewPager.getCurrentPageView();
    }

    /** Loads the backpack list from the server. */
    public void refreshBackpack() {
        panelManager.requestBackpack();
    }

    /**
     * Redraws the shown page; with doRequest the list is loaded again.
     */
    public void refreshList(boolean doRequest) {
        viewPager.refreshPages(doRequest);
        if (doRequest) {
            refreshBackpack();
        }
    }

    public void updateItem(BackpackItem item) {
        viewPager.notifyCurPageItemChanged(item);
        if (selectListener != null) {
            selectListener.onItemUpdated(item);
        }
    }

    /** A failed use leaves the counts unsure, so the list is loaded again. */
    public void handleUseError(BackpackItem item) {
        panelManager.disableUse();
        refreshList(true);
    }

    /** A repeated use of item goes to the bottom bar's repeat helper, which reports the run. */
    public void onRepeatUse(BackpackUseBean useBean, BackpackItem item, String dataId, boolean isSubmit) {
        if (bottomView.repeatHelper != null) {
            bottomView.repeatHelper.onSendRequest(useBean, item, dataId, isSubmit);
        }
    }

    public void showToast(Context context, int messageRes) {
        ToastUtils.showToast(context, messageRes);
    }

    /** The author picked in the search becomes the proxy receiver. */
    public void selectAuthor(AuchorBean author) {
        panelManager.updateBottomAuthor(author);
    }

    public void updateBadges(Map<String, Boolean> badgeMap) {
        panelManager.setAuthorStateMap(badgeMap);
    }

    public void showMultipkAuthors(AuchorBean selected, MultipkGiftAuthorData data) {
        panelManager.setMultipkAuthorData(selected, data);
    }

    public void showPkAuthors(PKGiftAuthorData data) {
        panelManager.setPkAuthorData(data);
    }

    public void showProomAuthors(AuchorBean selected, ProomGiftAuthorData data) {
        panelManager.setProomAuthorData(selected, data);
    }

    /** While paused a stale list waits; the next resume loads it. */
    public void onPause() {
        needRefresh = true;
    }

    public void onResume() {
        if (needRefresh && getVisibility() == VISIBLE) {
            refreshBackpack();
        }
    }

    /** A hidden panel ends the bottom bar's repeat run. */
    public void onHide() {
        bottomView.cancelRepeatTimer();
    }

    public void destroy() {
        destroyed = true;
        panelManager.destroy();
    }
}
