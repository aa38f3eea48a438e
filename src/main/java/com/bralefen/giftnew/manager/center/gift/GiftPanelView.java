/*
 * Hosts the gift panel: a vertical layout holding a gift pager, a category tab view, a dot
 * indicator, a bottom title with divider, and an exp indicator, most of it driven by a
 * GiftPanelManager created at the end of initView. bindData stores a GiftListBean, resets the page
 * listeners, and pushes its categories to the tab view and the pager. showLayout must run first,
 * because it picks the page listener for the platform: normalPageListener on the pager, or
 * categoryPageListener and titleClickListener on the tab view. Each page selection maps the page
 * to a category, tells the manager, moves the dots and clears that category's tips.
 * positionWithGift and locateWishGift scroll to a gift and mark it selected, and lifecycle calls
 * are passed on to the manager.
 */
package com.bralefen.giftnew.manager.center.gift;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftOrderType;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.detail.gift.views.GiftPagerSlidingTabStrip;
import com.bralefen.giftnew.GiftViewPlatFromState;
import com.bralefen.giftnew.NamedGiftManager;
import com.bralefen.giftnew.manager.HostSpecifiedGiftListFilter;
import com.bralefen.imgift.manager.exp.ExpIndicatorContainer;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.ViewPagerDotIndicator;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Implements WeakHandler.IHandler so that the delayed page refresh posted by categoryPageListener
 * (message 123) arrives in handleMessage.
 */
public class GiftPanelView extends LinearLayout implements WeakHandler.IHandler {
    /**
     * This flag is static, so it is shared by every instance. initView sets it to false on
     * platform 4 and back to true on every other platform, matching the inflated layout.
     */
    public static boolean useGridLayout = true;
    private LinearLayout tabsContainer;
    private View dividerView;
    private TextView titleView;
    private GiftTabView tabView;
    private GiftViewPager viewPager;
    private ViewPagerDotIndicator dotIndicator;
    private ExpIndicatorContainer expIndicator;
    /**
     * Pixel size of the gift_dot_indicator_size dimension; initView passes half of it and twice it
     * to setDotSize.
     */
    private int padding;
    /**
     * Stays 1 until showLayout sets it; selectTabForPlatform, getCurrentItemView and the dot and
     * title helpers switch on it.
     */
    private int platform = 1;
    /**
     * Written by showLayout and updateLandscape. When true, getCategoryPosition returns the page
     * index unchanged and updateDots hides the dots.
     */
    private boolean landscape = false;
    private boolean tipsEnabled = true;
    /**
     * Replaced only when bindData gets a non-null bean, so a null bind leaves the previous list
     * here.
     */
    private GiftListBean listBean;
    private boolean hideDotIndicator;//是否强制不显示dotIndicator
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private boolean useTabs = true;
    /**
     * Null until the end of initView, which is why the title click handler and the lifecycle
     * forwards check it first.
     */
    private GiftPanelManager panelManager;

    public GiftPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GiftPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The layout is chosen from the global GiftViewPlatFromState.platform, not from this view's
     * platform field, which is still 1 at this point. Views are looked up only after inflation,
     * and panelManager is built last.
     */
    private void initView(Context context) {
        padding = context.getResources().getDimensionPixelSize(com.bralefen.gift.R.dimen.gift_dot_indicator_size);
        if (GiftViewPlatFromState.platform == 4) {
            useGridLayout = false;
            LayoutInflater.from(context).inflate(R.layout.gift_panel_view_list, this);
        } else {
            useGridLayout = true;
            LayoutInflater.from(context).inflate(R.layout.gift_panel_view, this);
        }
        setOrientation(LinearLayout.VERTICAL);
        viewPager = (GiftViewPager) findViewById(R.id.gift_view_pager);
        viewPager.setLandscape(DisplayUtils.isLandscape());
        viewPager.setUseGridLayout(useGridLayout);
        tabsContainer = (LinearLayout) findViewById(R.id.gift_tabs_container);
        dividerView = findViewById(R.id.gift_bottom_divider);
        titleView = (TextView) findViewById(R.id.gift_bottom_title);
        tabView = (GiftTabView) findViewById(R.id.gift_tab_view);
        dotIndicator = (ViewPagerDotIndicator) findViewById(R.id.gift_dot_indicator);
        // For example, a padding of 8px passes 4 and 16.
        dotIndicator.setDotSize(padding / 2, padding * 2);
        // With a total of 0 the indicator always ends up GONE, whatever the layout mode.
        updateDots(0, 0);
        expIndicator = (ExpIndicatorContainer) findViewById(R.id.gift_exp_indicator);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (panelManager != null) {
                    panelManager.onTitleClick();
                }
            }
        });
        panelManager = new GiftPanelManager(this);
    }

    /**
     * Fallback tab selection, used when positionWithGift cannot or may not locate a gift.
     * Platforms 4, 21 and 24 and unlisted platforms also run normalPageListener for page 0.
     * Because that listener always lets page 0 through its repeat check, the category, dots and
     * tips refresh even when page 0 was already the last page.
     */
    private void selectTabForPlatform(int platform, String categoryId, String giftId) {
        if (tabView == null) {
            return;
        }
        switch (platform) {
            case 1:
            case 15:
                // The wish category, when present, is the first one; select the tab after it
                int select = 0;
                if (listBean != null
                        && listBean.category != null
                        && listBean.category.size() > 0) {
                    Category c = listBean.category.get(0);
                    if (c != null) {
                        if (TextUtils.equals(c.categoryName, "WishData")) {
                            select = 1;
                        }
                    }
                }
                // Example: categories [WishData, Hot] select tab 1; [Hot, New] select tab 0.
                tabView.selectTab(select);
                break;
            case 4:
            case 21:
            case 24:
                tabView.selectTab(0);
                normalPageListener.onPageSelected(0);
                break;
            case 17:
            case 25:
            case 27:
            case 32:
            case 20:
                tabView.selectTab(0);
                break;
            default:
                tabView.selectTab(0);
                normalPageListener.onPageSelected(0);
                break;
        }
    }

    /**
     * Jumps without animation and does nothing when already on page 0.
     */
    public void resetPagerPosition() {
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, false);
        }
    }

    public void requestGiftListBean(GiftManagerCache.GetGiftListBeanCallBack callBack) {
        if (panelManager == null) {
            return;
        }
        panelManager.requestGiftListBean(callBack);
    }

    public void setGiftSelectListener(GiftSelectListener giftSelectListener) {
        if (viewPager != null) {
            viewPager.setGiftSelectListener(giftSelectListener);
        }
    }

    /**
     * The anchor goes to the pager first. The named gift list is then requested for this anchor's
     * uid only when NamedGiftManager reports it has not requested yet, so later anchors do not
     * trigger another request here.
     */
    public void setAuchorBean(AuchorBean auchorBean) {
        viewPager.setAuchorBean(auchorBean);
        if (auchorBean != null) {
            NamedGiftManager manager = NamedGiftManager.INSTANCE;
            if (!manager.hasRequested()) {
                List<String> ids = new ArrayList<>();
                ids.add(auchorBean.uid);
                manager.requestNamedGiftList(ids, info -> {
                    manager.loadGiftInfo(info);
                    // The callback is a Kotlin function type, so the Java lambda must return
                    // Unit.INSTANCE.
                    return kotlin.Unit.INSTANCE;
                });
            }
        }
    }

    public void setTipsEnabled(boolean tipsEnabled) {
        this.tipsEnabled = tipsEnabled;
    }

    public void setHideDotIndicator(boolean hideDotIndicator) {
        this.hideDotIndicator = hideDotIndicator;
    }

    public void setCategoryName(String name) {
        tabView.setTitle(name);
    }

    /**
     * Replays the page last accepted by categoryPageListener. After resetListeners, or before any
     * selection, that value is Integer.MIN_VALUE, and that is what refreshPage receives.
     */
    public void restorePageIndex() {
        int lastPosition = 0;
        if (categoryPageListener != null) {
            lastPosition = categoryPageListener.getLastPosition();
        }
        if (viewPager != null) {
            viewPager.refreshPage(lastPosition);
        }
    }

    /**
     * omVertical is stored as the landscape flag. Platforms 4, 21 and 24 attach normalPageListener
     * straight to the pager and hide the bottom title, divider and exp indicator. Every other
     * platform routes page changes and title clicks through the tab view, shows the bottom views,
     * and shows the exp indicator only when omVertical is false.
     */
    public void showLayout(int platform, boolean omVertical) {
        log("showLayout---platform:" + platform);
        this.landscape = omVertical;
        this.platform = platform;
        viewPager.setPlatform(platform);
        // Called again after the tab view is wired to the pager, so the tab view gets its
        // categories again once the pager is attached.
        updateLandscape(omVertical, useGridLayout);
        if (platform == 4
                || platform == 21
                || platform == 24) {
            if (platform == 4) {
                // Only platform 4 gets dot style 1; 21 and 24 keep the indicator's current style.
                dotIndicator.setStyle(1);
            }
            viewPager.addOnPageChangeListener(normalPageListener);
            viewPager.setVisibility(View.VISIBLE);
            tabView.updateLayout(platform, omVertical, useGridLayout);
            tabView.setViewPager(viewPager, omVertical, useGridLayout);
            updateLandscape(omVertical, useGridLayout);
            setBottomViewsVisible(false);
            setExpIndicatorVisible(false);
        } else {
            tabView.updateLayout(platform, omVertical, useGridLayout);
            viewPager.setVisibility(View.VISIBLE);
            tabView.setViewPager(viewPager, omVertical, useGridLayout);
            tabView.setOnPageChangeListener(categoryPageListener);
            tabView.setOnTitleItemClickListener(titleClickListener);
            updateLandscape(omVertical, useGridLayout);
            setBottomViewsVisible(true);
            setExpIndicatorVisible(!omVertical);
        }
    }

    public void setBottomViewsVisible(boolean visible) {
        if (titleView != null) {
            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (dividerView != null) {
            dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setExpIndicatorVisible(boolean visible) {
        expIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void onStart() {
        if (panelManager != null) {
            panelManager.onStart();
        }
    }

    public void onStop() {
        if (panelManager != null) {
            panelManager.onStop();
        }
    }

    /**
     * The pager's top margin is 33dp only when multi-PK (or a platform GiftBaseCache says needs
     * the PK margin) coincides with being in a proom; every other combination resets it to 0.
     * Example: isMultiPk true outside a proom gives 0.
     */
    public void updatePagerParams(boolean isMultiPk) {
        if (viewPager == null) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        log("updateGiftTabsPagerParams---platform:" + platform + ",isMultiPk:" + isMultiPk);
        if (isMultiPk || GiftBaseCache.needsPkTopMargin(platform)) {
            if (ProomStateGetter.isInProom()) {
                params.topMargin = DisplayUtils.dip2px(33.0F);
            } else {
                params.topMargin = 0;
            }

        } else {
            params.topMargin = 0;
        }
        viewPager.setLayoutParams(params);
    }

    /**
     * Re-sends the pager's layout mode and rebuilds the tab view for the current platform, then
     * hands it the stored categories again so the tabs follow the new mode. It does not touch the
     * dots.
     */
    public synchronized void updateLandscape(boolean landscape, boolean useGridLayout) {
        log("updateLandscape:" + landscape);
        this.landscape = landscape;
        if (viewPager != null) {
            viewPager.setLandscape(landscape);
            viewPager.setUseGridLayout(useGridLayout);
        }
        if (tabView != null) {
            tabView.updateLayout(platform, landscape, useGridLayout);
        }
        if (listBean != null && listBean.category != null) {
            if (tabView != null) {
                tabView.setCategories(listBean.category, platform);
            }
        }
    }

    public void releaseViews() {
        viewPager.releaseViews();
    }

    /**
     * The order matters. The host filter and listener positions are reset first, so the first page
     * selection after a new list is not taken as a repeat and does not clear a selection. The
     * layout is then updated with isExchangePosition as the landscape flag, before categories
     * reach the pager and before titles and dots are derived from the new list.
     */
    public void bindData(GiftListBean bean, boolean isExchangePosition) {
        log("bundleData---适配数据--platform==" + platform);
        if (bean != null) {
            listBean = bean;
            HostSpecifiedGiftListFilter.INSTANCE.reset();
            resetListeners();
            updateLandscape(isExchangePosition, useGridLayout);
            if (viewPager != null && listBean != null) {
                viewPager.setCategories(listBean.category);
            }
            refreshLastCategoryTitle(platform);
            if (listBean != null) {
                updateFirstCategoryDots(listBean.category, platform);
            }
        } else {
            // A null bean empties the pager but keeps the old listBean, so getListBean and
            // positioning still see the previous categories.
            viewPager.setCategories(null);
        }
    }

    /**
     * Only platforms 24 and 4 show the first category's dots right after binding; other platforms
     * wait for a page change to set them.
     */
    private void updateFirstCategoryDots(List<Category> cs, int platform) {
        if (platform == 24 || platform == 4) {
            if (cs != null && cs.size() > 0) {
                Category c = cs.get(0);
                if (c != null) {
                    updateDots(0, c.size);
                }
            }
        }
    }

    /**
     * On platforms GiftBaseCache marks for it, the tab title becomes the name of the last category
     * in the list.
     */
    private void refreshLastCategoryTitle(int platform) {
        if (GiftBaseCache.showsLastCategoryTitle(platform)) {
            if (listBean != null) {
                if (listBean.category != null && listBean.category.size() > 0) {
                    Category c = listBean.category.get(listBean.category.size() - 1);
                    if (c != null) {
                        if (tabView != null) {
                            tabView.setTitle(c.name);
                        }
                    }
                }
            }
        }
    }

    /**
     * Putting lastPosition back to Integer.MIN_VALUE means the next selection is not skipped as a
     * repeat and does not clear the pager's selected state.
     */
    public void resetListeners() {
        if (categoryPageListener != null) {
            categoryPageListener.reset();
        }
        if (normalPageListener != null) {
            normalPageListener.reset();
        }
    }

    /**
     * Page listener for the pager-only platforms 4, 21 and 24: a page number maps to a category
     * through getCategoryPosition instead of through the tab view.
     */
    private GiftOnPageChangeListener normalPageListener = new GiftOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Reselecting the same non-zero page is ignored; page 0 is always handled, so direct
            // calls with 0 refresh the state.
            if (lastPosition == position && position != 0) {
                return;
            }
            if (listBean != null && listBean.category != null) {
                int index = getCategoryPosition(position);
                if (index < listBean.category.size()) {
                    Category category = listBean.category.get(index);
                    if (category != null) {
                        panelManager.onCategorySelected(category);
                        // Example: a category with startIndex 3 and position 5 gives dot 2 of
                        // category.size.
                        int indicatorIndex = position - category.startIndex;
                        category.indicatorIndex = indicatorIndex;
                        updateDots(category.indicatorIndex, category.size);
                        if (listBean != null) {
                            listBean.removeCategoryTips(category.category_id);
                        }
                    }
                }
            }

            // Selection is cleared only when moving from a known page to a different one;
            // Integer.MIN_VALUE marks the first selection since a reset.
            if (viewPager != null && lastPosition != position && lastPosition != Integer.MIN_VALUE) {
                viewPager.clearSelectedState(false);
            }

            lastPosition = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    /**
     * Message 123 carries a page index posted 600 ms after a category page selection. The page is
     * refreshed only if this view is still shown by then.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 123:
                int pageIndex = (Integer) msg.obj;
                if (isShown()) {
                    if (viewPager != null) {
                        viewPager.refreshPage(pageIndex);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * In portrait, returns the position of the category whose inclusive startIndex..endIndex range
     * holds the page. With no match it returns the last category's index, or 0 when there are no
     * categories. Example: A covers 0–2 and B covers 3–5: page 4 gives B's position, and page 9
     * gives 1. In landscape the page is returned as is, matching positionWithGift, which scrolls
     * to category.position when in landscape.
     */
    public int getCategoryPosition(int in) {
        if (!landscape && listBean != null && listBean.category != null) {
            for (Category category : listBean.category) {
                if (in <= category.endIndex && in >= category.startIndex) {
                    return category.position;
                }
            }

            if (listBean.category.size() > 0) {
                return listBean.category.size() - 1;
            } else {
                return 0;
            }
        }
        return in;
    }

    /**
     * Page listener for tabbed platforms: the category comes from the tab view's current tab, not
     * from the page number.
     */
    private GiftOnPageChangeListener categoryPageListener = new GiftOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            if (lastPosition == position && position != 0) {
                return;
            }
            // When the tab view has no current category, lastPosition goes back to
            // Integer.MIN_VALUE instead of this page, so the next call is neither skipped nor
            // treated as a page move.
            boolean updateTabSelected = false;
            Category category = tabView.getCurrentCategory();
            if (category != null) {
                panelManager.onCategorySelected(category);
                int indicatorIndex = position - category.startIndex;
                category.indicatorIndex = indicatorIndex;
                updateDots(category.indicatorIndex, category.size);
                if (listBean != null) {
                    listBean.removeCategoryTips(category.category_id);
                    panelManager.refreshCategoryTips();
                }
                updateTabSelected = true;
            }

            if (viewPager != null) {
                if (lastPosition != position && lastPosition != Integer.MIN_VALUE) {
                    viewPager.clearSelectedState(false);
                }

                // Debounce: any pending refresh is dropped before a new one is posted, so quick
                // swipes refresh only the last page, 600 ms after it settles.
                handler.removeMessages(123);
                Message message = Message.obtain();
                message.what = 123;
                message.obj = position;
                handler.sendMessageDelayed(message, 600);
            }
            if (updateTabSelected) {
                lastPosition = position;
            } else {
                lastPosition = Integer.MIN_VALUE;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    /**
     * Teardown order: exp indicator, manager, tabs (which also clears the pager selection), pager,
     * the remembered model, and finally any pending refresh message, so handleMessage does not
     * touch the released pager.
     */
    public void onDestroy() {
        if (expIndicator != null) {
            expIndicator.release();
        }
        if (panelManager != null) {
            panelManager.onDestroy();
        }
        setTabsEnabled(false);
        if (viewPager != null) {
            viewPager.release();
        }
        selectedModel = null;
        if (handler != null) {
            handler.removeMessages(123);
        }
    }

    /**
     * Clears the pager selection with true, disables the tabs, stops the exp indicator, and
     * re-enables gift positioning for the next time the panel opens.
     */
    public void onHide() {
        viewPager.clearSelectedState(true);
        tabView.setTabsEnabled(false);
        expIndicator.stopIndicator();
        setPositionEnabled(true);
    }

    /**
     * Platforms 21 and 24 never report an item view. Every other platform, listed or not, returns
     * the pager's selected item only while the pager is visible.
     */
    public View getCurrentItemView() {
        switch (platform) {
            case 1:
            case 4:
            case 15:
            case 17:
            case 25:
            case 27:
            case 32:
            case 20:
                if (viewPager.getVisibility() == View.VISIBLE) {
                    return viewPager.getSelectedItemView();
                }
                break;
            case 21:
            case 24:
                return null;
            default:
                if (viewPager.getVisibility() == View.VISIBLE) {
                    return viewPager.getSelectedItemView();
                }
                break;
        }
        return null;
    }

    /**
     * Unlike getCurrentItemView, there is no platform check here, so platforms 21 and 24 can still
     * return a model.
     */
    public GiftModel getCurrentGiftModel() {

        if (viewPager.getVisibility() == View.VISIBLE) {
            GiftBaseItemView giftItemView = viewPager.getSelectedItemView();
            if (giftItemView != null) {
                return giftItemView.getGiftModel();
            }
        }
        return null;
    }

    public GiftListBean getListBean() {
        return listBean;
    }

    public int getPlatform() {
        return platform;
    }

    public boolean isLandscape() {
        return landscape;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * The exp indicator is bound to the subject on every event, even when panelManager is null.
     */
    public void onGiftEvent(GiftEventSubject subject) {
        if (panelManager != null) {
            panelManager.onGiftEvent(subject);
        }
        expIndicator.bindEventSubject(subject);
    }

    public boolean hasGiftNewTips() {
        return listBean != null && listBean.showGiftNewTips();
    }

    public void setKeyword(String keyword) {
        viewPager.setKeyword(keyword);
    }

    public void setGiftIds(List<String> ids) {
        viewPager.setGiftIds(ids);
    }

    public void setCategory(Category c) {
        viewPager.setCategory(c);
    }

    // Logging is disabled.
    private void log(String log) {
    }

    /**
     * Callbacks for gift selection and special gift clicks; setGiftSelectListener hands the
     * listener to the pager.
     */
    public interface GiftSelectListener {
        void onGiftSelected(GiftModel gift);

        void onGiftUnselected();

        void onBattleGiftClick(GiftModel gift, int sourceType);

        void onH5DialogGiftClick(GiftModel gift);
    }


    /**
     * Holds the last accepted page for a listener. Integer.MIN_VALUE is the sentinel for no page
     * since creation or reset; onPageSelected and restorePageIndex read it.
     */
    private abstract static class GiftOnPageChangeListener implements GiftBaseViewPager.OnPageChangeListener {
        int lastPosition = Integer.MIN_VALUE;

        public void reset() {
            lastPosition = Integer.MIN_VALUE;
        }

        public int getLastPosition() {
            return lastPosition;
        }
    }

    /**
     * The dots are hidden when forced off, in landscape, or in grid layout. Otherwise they show
     * only when totalCount is above 1: a total of 1 hides them, and pos 2 of 3 shows the third
     * dot.
     */
    private void updateDots(int pos, int totalCount) {
        if (dotIndicator == null) {
            return;
        }
        if (hideDotIndicator) {
            dotIndicator.setVisibility(GONE);
        } else if (landscape || useGridLayout) {
            dotIndicator.setVisibility(GONE);
        } else {
            if (totalCount > 1) {
                dotIndicator.setPosition(pos, totalCount);
                dotIndicator.setVisibility(VISIBLE);
            } else {
                dotIndicator.setVisibility(GONE);
            }
        }
    }

    /**
     * The pager selection is cleared before the tabs change state, whether they are being enabled
     * or disabled.
     */
    public void setTabsEnabled(boolean enabled) {
        viewPager.clearSelectedState(false);
        tabView.setTabsEnabled(enabled);
    }

    /**
     * The model last marked selected by positionWithGift, so the next located gift can unselect
     * it; onDestroy drops it.
     */
    private GiftModel selectedModel = null;
    /**
     * Gate for positionWithGift; setPositionEnabled sets it, and onHide turns it back on.
     */
    private boolean positionEnabled = true;

    /**
     * Finds the first gift matching the wish id and/or name, where an empty criterion matches
     * anything, in categories that pass two filters. needpay -1 means no filter, 0 skips
     * category_type 2, 1 keeps only type 2, and any other value skips every category.
     * categoty_type -1 accepts any type. The result goes to positionWithGift, with index used as
     * its platform argument; no match passes empty ids, which falls back to tab selection.
     */
    public void locateWishGift(String wishGiftId, String wishGiftName, int categoty_type, int needpay, int index) {
        log("***WishGift:giftId:" + wishGiftId + " giftName:" + wishGiftName);
        if (TextUtils.isEmpty(wishGiftId) && TextUtils.isEmpty(wishGiftName)) {
            return;
        }
        GiftModel wishGift = null;
        String categoryId = "";
        GiftListBean giftBean = getListBean();
        log("***WishGift:CategoryPrintStart");
        if (giftBean != null && giftBean.category != null && !giftBean.category.isEmpty()) {
            String oldGiftId = "";
            // The cached last selection for this index gives the gift id that is unselected as the
            // scan passes it.
            JSONObject wish_grade = GiftManagerCache.getInstance().getLastSelectedGift(index);
            if (wish_grade != null) {
                oldGiftId = wish_grade.optString("giftID");
            }
            for (Category category : giftBean.category) {
                if (category != null && category.giftModels != null && !category.giftModels.isEmpty()) {
                    log("***WishGift:CategoryName:" + category.name + " :CategoryId:" + category.category_id);
                    switch (needpay) {
                        case -1:
                            log("***WishGift:不筛选支付类型");
                            break;

                        case 0:
                            if (category.category_type == 2) {
                                log("***WishGift:贝壳礼物类");
                                continue;
                            }

                            break;

                        case 1:
                            if (category.category_type != 2) {
                                log("***WishGift:非贝壳支付类");
                                continue;
                            }

                            break;

                        // An unknown needpay value skips every category, so no gift can match.
                        default:
                            continue;
                    }

                    if (categoty_type != -1 && category.category_type != categoty_type) {
                        continue;
                    }

                    for (GiftModel model : category.giftModels) {
                        if (model == null) {
                            continue;
                        }

                        if (TextUtils.equals(model.giftid, oldGiftId)) {
                            model.setSelected(false);
                        }

                        log("******WishGift:GiftName:" + model.giftname + " :GiftId:" + model.giftid);
                        // Example: an empty wishGiftId with the name "Rose" matches the first
                        // model named Rose, whatever its id.
                        if ((TextUtils.isEmpty(wishGiftId) || TextUtils.equals(model.giftid, wishGiftId)) && (TextUtils.isEmpty(wishGiftName) || TextUtils.equals(model.giftname, wishGiftName))) {
                            if (wishGift == null) {
                                categoryId = category.category_id;
                                wishGift = model;
                            }
                        }
                    }

                    // The loop stops after the category holding the match, but that category's
                    // remaining gifts were still scanned, so the previous gift is still unselected
                    // if it comes later in that category.
                    if (wishGift != null) {
                        break;
                    }
                }
            }

            if (wishGift == null) {
                positionWithGift("", "", index);
            } else {
                log("***WishGift:CategoryPrintEnd:wishGift:" + wishGift);
                positionWithGift(wishGift.giftid, categoryId, index);
            }
        }
    }

    /**
     * Returns at once while positioning is disabled. An empty gift or category id, or a logged-out
     * user, falls back to selectTabForPlatform. Otherwise the first category whose id matches and
     * whose map holds the gift has that gift marked selected, the previous one unselected, and the
     * pager scrolled to it. With no such category it falls back to tab selection, and with no
     * listBean nothing happens.
     */
    public void positionWithGift(String giftId, String categoryId, int index) {
        if (!positionEnabled) {
            return;
        }
        if (TextUtils.isEmpty(giftId) || TextUtils.isEmpty(categoryId) || !UserUtilsLite.isLogin()) {
            selectTabForPlatform(index, categoryId, giftId);
            return;
        }
        if (listBean != null) {
            List<Category> categoryList = listBean.category;
            if (!categoryList.isEmpty()) {
                for (int i = 0; i < categoryList.size(); i++) {
                    Category category = categoryList.get(i);
                    if (category == null) {
                        continue;
                    }
                    boolean categoryMatch = TextUtils.equals(category.category_id, categoryId);
                    boolean giftMatch = category.mGiftModelMap.containsKey(giftId);
                    if (categoryMatch && giftMatch) {
                        GiftModel curModel = category.mGiftModelMap.get(giftId);
                        if (curModel != null) {
                            curModel.setSelected(true);
                            if (selectedModel != null && curModel != selectedModel) {
                                selectedModel.setSelected(false);
                            }
                            selectedModel = curModel;
                        }
                        // Portrait list mode scrolls to the gift's own page; landscape or grid
                        // mode scrolls to the category's page.
                        int pageIndex = 0;
                        if (!landscape && !useGridLayout) {
                            pageIndex = category.mGiftModelMap.get(giftId).pageIndex;
                        } else {
                            pageIndex = category.position;
                        }
                        // In list mode the WishData category always lands on its first page,
                        // whatever page the gift is on.
                        if (TextUtils.equals(category.categoryName, "WishData")) {
                            if (!landscape && !useGridLayout) {
                                pageIndex = category.startIndex;
                            } else {
                                pageIndex = category.position;
                            }
                        }
                        viewPager.scrollToGift(pageIndex, true, giftId);
                        log("positionWithGift---pageIndex:" + pageIndex + ",giftname:" + curModel.giftname);
                        // For page 0 the listener matching the platform type is called directly:
                        // normalPageListener for plain or simple pager platforms,
                        // categoryPageListener for the rest.
                        if (pageIndex == 0) {
                            if (GiftBaseCache.isPlainPagerPlatform(index) || GiftBaseCache.isSimplePagerPlatform(index)) {
                                normalPageListener.onPageSelected(pageIndex);
                            } else {
                                categoryPageListener.onPageSelected(pageIndex);
                            }
                        }
                        return;
                    }
                }
                selectTabForPlatform(index, categoryId, giftId);
                return;
            }
        }
    }

    public void setPositionEnabled(boolean positionEnabled) {
        this.positionEnabled = positionEnabled;
    }

    /**
     * Registered by showLayout for tabbed platforms. A tab title tap clears the selection, shows
     * the pager, and reports the category (and the sort when sorted with a non-null order). The
     * dots go back to the index the category last stored, and its tips are cleared.
     */
    private GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener titleClickListener = new GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener() {
        @Override
        public void onItemClick(int position, boolean sorted, @Nullable GiftOrderType order) {
            viewPager.clearSelectedState(false);
            viewPager.setVisibility(View.VISIBLE);
            Category category = tabView.getCurrentCategory();
            if (category != null) {
                panelManager.onCategorySelected(category);
                if (sorted && order != null) {
                    panelManager.onCategorySorted(category);
                }
                updateDots(category.indicatorIndex, category.size);
                if (listBean != null) {
                    listBean.removeCategoryTips(category.category_id);
                    panelManager.refreshCategoryTips();
                }
            }
        }
    };
}
