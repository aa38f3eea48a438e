/*
 * Backpack panel that switches between a loading indicator, an error view and a tabbed pager of
 * backpack items, and relays pager events to a BackpackPagerCallBack. bindData stores the
 * BackpackData, feeds portrait pages and categories to the BackpackViewPager, restores the last
 * clicked item, applies the orientation layout and starts the cooldown helper. The helper then
 * reads the data back through getBackpackData. Page changes and tab clicks clear the current
 * selection and report the category's indicator position. Item events reach the callback through
 * an internal relay that adds the platform; while the callback is null, events are dropped.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.callback.BackpackPagerCallBack;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.backpack.BackpackData;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.Category;
import com.bralefen.detail.view.LoadingView;

import java.util.List;

public class BackpackPagerView extends RelativeLayout implements View.OnClickListener {

    private LoadingView loadingView;
    private View errorView;
    private BackpackSlidingTabStrip tabStrip;
    private BackpackViewPager viewPager;
    private RelativeLayout.LayoutParams portParams;
    private RelativeLayout.LayoutParams landParams;
    /**
     * Platform code sent with item use. Only the values 1, 15 and 25 make setPlatformAndShow
     * reveal the pager and tabs.
     */
    private int platform = 1;

    private int landWidth;
    private int portHeight;
    private int portPaddingTop;
    private int landPaddingTop;
    private int landPaddingHorizontal;
    /**
     * Volatile because the cool helper's timer thread reads it through getBackpackData.
     */
    private volatile BackpackData backpackData;
    /**
     * Created during field initialization, before initViews runs; at that point the helper only
     * stores a weak reference to this view.
     */
    private final BackpackItemCoolHelper coolHelper = new BackpackItemCoolHelper(this);
    private BackpackPagerCallBack callBack;

    public BackpackPagerView(Context context) {
        super(context);
        initViews(context);
    }

    public BackpackPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BackpackPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.backpack_pager_view_layout, this);
        portHeight = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_port_height);
        landWidth = getResources().getDimensionPixelOffset(R.dimen.gift_bottom_bar_land_width);
        portPaddingTop = getResources().getDimensionPixelOffset(R.dimen.gift_list_port_padding_top);
        landPaddingTop = getResources().getDimensionPixelOffset(R.dimen.gift_list_land_padding_top);
        landPaddingHorizontal = getResources().getDimensionPixelOffset(R.dimen.gift_list_land_padding_leftright);

        // Landscape uses a fixed width and full height, aligned to the right and above the bottom
        // bar; portrait uses full width and a fixed height above the bottom bar.
        landParams = new RelativeLayout.LayoutParams(landWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        landParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        landParams.addRule(RelativeLayout.ABOVE, R.id.backpack_layout_bottom);
        portParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, portHeight);
        portParams.addRule(RelativeLayout.ABOVE, R.id.backpack_layout_bottom);
        viewPager = (BackpackViewPager) findViewById(R.id.backpack_view_pager);
        // Attaches an adapter right away; BackpackViewPager picks it from the current display
        // orientation.
        viewPager.setLandScape(false);
        tabStrip = (BackpackSlidingTabStrip) findViewById(R.id.backpack_tabs);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        tabStrip.setOnPagerTitleItemClickListener(new GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener() {

            @Override
            public void onTitleItemClick(int position) {
                // A tab click clears only the current selection (false keeps the page data) and
                // re-reports the category's stored indicator without recomputing it.
                viewPager.clearPanels(false);
                viewPager.setVisibility(View.VISIBLE);
                if (callBack != null) {
                    Category category = tabStrip.getCurrentCategory();
                    if (category != null) {
                        callBack.onIndicatorChanged(category.indicatorIndex, category.size);
                    }
                }
            }
        });
        loadingView = (LoadingView) findViewById(R.id.backpack_loading);
        errorView = findViewById(R.id.backpack_load_error);
        loadingView.setOnClickListener(this);
        errorView.setOnClickListener(this);
    }

    private GiftBaseViewPager.OnPageChangeListener pageChangeListener = new GiftBaseViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            if (callBack != null) {
                Category category = tabStrip.getCurrentCategory();
                if (category != null) {
                    // The indicator is the page index relative to the category's first page; for
                    // example, startIndex 3 and page 5 give 2.
                    category.indicatorIndex = index - category.startIndex;
                    callBack.onIndicatorChanged(category.indicatorIndex, category.size);
                }
            }
            if (viewPager != null) {
                viewPager.clearPanels(false);
            }
            // Once the selection is cleared, the host is told that loading started and is asked to
            // refresh.
            if (callBack != null) {
                callBack.onLoadStart();
                callBack.onRefreshRequested();
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    public BackpackData getBackpackData() {
        return backpackData;
    }

    /**
     * 绑定背包数据并尝试获取选中的背包item
     *
     * @param data                数据源
     * @param lastClickBackpackId 上次点击的背包物品
     * @param isLandScape         是否横屏
     */
    public BackpackItem bindData(BackpackData data, BackpackItem lastClickBackpackId, boolean isLandScape) {

        // Loading is hidden even when data is null; in that case the error view is shown and the
        // previously bound data stays.
        loadingView.setVisibility(View.GONE);
        if (data == null) {
            errorView.setVisibility(View.VISIBLE);
            return null;
        }
        this.backpackData = data;
        BackpackItem selectedItem = null;
        if (data != null) {

            List<Category> categories = data.category;
            viewPager.setPortItems(data.getPortBackpackItemList());
            viewPager.setCategories(categories);
            // Searches every category's landscape items for the last clicked item using equals. A
            // match is marked selected only when its position is 0, but it is returned either way.
            // break ends only the inner loop, so a match in a later category replaces an earlier
            // one.
            if (categories != null && lastClickBackpackId != null) {
                for (Category category : categories) {
                    List<BackpackItem> landItems = category.landBackpackItems;
                    if (landItems != null) {
                        for (BackpackItem item : landItems) {
                            if (item.equals(lastClickBackpackId)) {
                                if (item.position == 0) {
                                    item.setSelected(true);
                                }
                                selectedItem = item;
                                break;
                            }
                        }
                    }
                }
            }
            errorView.setVisibility(View.GONE);
        }
        // Layout and cooling run after the data is stored, because both read backpackData.
        applyLandscape(isLandScape);
        coolHelper.startCooling();
        return selectedItem;
    }

    /**
     * Undoes the selection made in bindData by clearing the selected flag on the first equal item
     * in each category's landscape list.
     */
    public void setUnSelectedItem(BackpackItem last) {
        if (last == null) {
            return;
        }
        if (backpackData == null) {
            return;
        }
        List<Category> categories = backpackData.category;
        if (categories != null) {
            for (Category category : categories) {
                List<BackpackItem> landItems = category.landBackpackItems;
                if (landItems != null) {
                    for (BackpackItem item : landItems) {
                        if (item.equals(last)) {
                            item.setSelected(false);
                            break;
                        }
                    }
                }
            }
        }
    }

    public void setPlatformAndShow(int platform, boolean isLandscape) {
        this.platform = platform;
        viewPager.setPlatform(platform);
        // Any other platform value is still stored, but visibility and layout stay as they are.
        boolean needShow = (platform == 1 || platform == 15 || platform == 25);
        if (needShow) {
            viewPager.setVisibility(View.VISIBLE);
            tabStrip.setVisibility(View.VISIBLE);
            applyLandscape(isLandscape);
        }
    }

    public void applyLandscape(boolean isLandscape) {
        tabStrip.setLandscape(isLandscape);
        viewPager.setLandScape(isLandscape);
        if (isLandscape) {
            setLayoutParams(landParams);
            // Rebinds the tab strip to the categories for the new orientation and restores its
            // selection from BackpackManager. Without data, only the padding and layout params
            // change.
            if (backpackData != null && backpackData.category != null) {
                tabStrip.setViewPager(viewPager, backpackData.category, true, platform);
                tabStrip.setSelection(BackpackManager.getSelectedTabIndex());
            }
            viewPager.setPadding(landPaddingHorizontal, landPaddingTop, landPaddingHorizontal, 0);
        } else {
            setLayoutParams(portParams);
            if (backpackData != null && backpackData.category != null) {
                tabStrip.setViewPager(viewPager, backpackData.category, false, platform);
                tabStrip.setSelection(BackpackManager.getSelectedTabIndex());
            }
            viewPager.setPadding(0, portPaddingTop, 0, 0);
        }
        // The indicator is reported only when data exists and the strip has a current category.
        if (backpackData != null) {
            Category category = tabStrip.getCurrentCategory();
            if (category != null && callBack != null) {
                callBack.onIndicatorChanged(category.indicatorIndex, category.size);
            }
        }
    }

    /**
     * With clear set to true, the pager's page data is also emptied; with false, only the current
     * selection is cleared.
     */
    public void showLoading(boolean clear) {
        viewPager.clearPanels(clear);
        if (callBack != null) {
            callBack.onLoadStart();
        }
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void reload() {
        showLoading(true);
    }

    public View getCurrentPanelView() {
        return viewPager.getCurrentView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Retry switches straight to the loading view before asking the host to reload.
            case R.id.backpack_load_error:
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                if (callBack != null) {
                    callBack.onRetryClick();
                }
                break;

            default:
                break;
        }

    }

    /**
     * The pager gets the internal relay rather than the callback itself, so item use reaches the
     * host together with this view's platform.
     */
    public void setBackpackCallBack(BackpackPagerCallBack callBack) {
        this.callBack = callBack;
        viewPager.setBackpackPagerCallBack(pagerCallBackListener);
    }

    public void refreshPanels() {
        if (viewPager != null) viewPager.refreshAdapters();
    }

    private BackpackPagerCallBackListener pagerCallBackListener = new BackpackPagerCallBackListener() {
        @Override
        public void onItemUse(BackpackItem item) {
            if (callBack != null) {
                callBack.onItemUse(item, platform);
            }
        }

        @Override
        public void onItemClick(BackpackItem item) {
            if (callBack != null) {
                callBack.onItemClick(item);
            }
        }

        @Override
        public void onRefreshRequested() {
            if (callBack != null) {
                callBack.onRefreshRequested();
            }
        }

        @Override
        public void onLoadStart() {
            if (callBack != null) {
                callBack.onLoadStart();
            }
        }

        @Override
        public void onIndicatorChanged(int position, int size) {
            if (callBack != null) {
                callBack.onIndicatorChanged(position, size);
            }
        }
    };

    /**
     * Reloads the current panel's items; the cool helper calls this when items finish cooling.
     */
    public void scrollListToTop() {
        viewPager.reloadCurrentPanel();
    }

    public BackpackItemCoolHelper getCoolHelper() {
        return coolHelper;
    }

    /**
     * The cooldown timer stops only here; after the view is collected, its ticks just return
     * early.
     */
    public void stopCoolHelper() {
        if (coolHelper != null) coolHelper.stopCooling();
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
    }

    public GiftModel getGiftModel() {
        return null;
    }

    /**
     * Pager-side listener. BackpackPagerView's relay forwards each event to BackpackPagerCallBack
     * and adds the platform on item use.
     */
    public interface BackpackPagerCallBackListener {
        void onItemUse(BackpackItem item);

        void onItemClick(BackpackItem item);

        void onRefreshRequested();

        void onLoadStart();

        void onIndicatorChanged(int position, int size);
    }

}
