package com.bralefen.detail.gift.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.detail.gift.model.GiftOrderType;
import com.bralefen.detail.gift.model.PagerCategory;
import com.bralefen.detail.gift.model.list.Category;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * One tab per gift category above the gift pager. The pager has one page per category when
 * categoryPages is set (landscape or grid layout), otherwise a category covers its pages
 * startIndex..endIndex. A page change selects the tab of its category before the page listener
 * hears of it; a tab click moves the pager to the category's first page, and a click on the
 * selected tab of a sortable category steps its order. The old backpack pager's strip
 * (BackpackSlidingTabStrip) is this one over backpack categories.
 */
public class GiftPagerSlidingTabStrip<C extends PagerCategory> extends HorizontalScrollView {

    /** Told of a tab click: sorted when the click changed the category's order, with the new order. */
    public interface OnPagerTitleItemClickListener {
        default void onItemClick(int position, boolean sorted, @Nullable GiftOrderType order) {
            onTitleItemClick(position);
        }

        /** A click on a tab of a list that has no order (the old backpack's categories). */
        default void onTitleItemClick(int position) {
        }
    }

    private final LinearLayout tabsLayout;
    private final List<C> categories = new ArrayList<>();
    protected GiftBaseViewPager pager;
    protected boolean categoryPages;
    /** Whether a click on the tab of the page shown tells the page listener of that page again. */
    protected boolean samePageReported = true;
    private int selected = -1;
    private boolean tabsEnabled = true;
    private GiftBaseViewPager.OnPageChangeListener delegate;
    private OnPagerTitleItemClickListener titleClickListener;

    private final GiftBaseViewPager.OnPageChangeListener pageListener = new GiftBaseViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegate != null) {
                delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(tabOfPage(position));
            if (delegate != null) {
                delegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegate != null) {
                delegate.onPageScrollStateChanged(state);
            }
        }
    };

    public GiftPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public GiftPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(GiftBaseViewPager pager, boolean categoryPages) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        this.categoryPages = categoryPages;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            selectTab(tabOfPage(pager.getCurrentItem()));
        }
    }

    public void setCategories(List<? extends C> list) {
        categories.clear();
        if (list != null) {
            categories.addAll(list);
        }
        tabsLayout.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            C category = categories.get(i);
            TextView tab = new TextView(getContext());
            tab.setText(category == null ? "" : category.tabName());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            tab.setPadding(padding, 0, padding, 0);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(index);
                }
            });
            tab.setEnabled(tabsEnabled);
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        int current = selected;
        selected = -1;
        selectTab(pager != null ? tabOfPage(pager.getCurrentItem()) : Math.max(current, 0));
    }

    public void setOnPageChangeListener(GiftBaseViewPager.OnPageChangeListener listener) {
        this.delegate = listener;
    }

    public void setOnPagerTitleItemClickListener(OnPagerTitleItemClickListener listener) {
        this.titleClickListener = listener;
    }

    /** Moves the pager to the first page of the category at this tab; the page listener is told. */
    public void setCurrentTab(int position) {
        if (position < 0 || position >= categories.size()) {
            return;
        }
        selectTab(position);
        if (pager != null) {
            int page = firstPageOf(position);
            if (pager.getCurrentItem() != page) {
                pager.setCurrentItem(page, false);
            } else if (samePageReported) {
                // The pager reports no change for its current page; the listener still hears of it.
                pageListener.onPageSelected(page);
            }
        }
    }

    public C getSelectedCategory() {
        if (selected < 0 || selected >= categories.size()) {
            return null;
        }
        return categories.get(selected);
    }

    public void setTabsEnabled(boolean enabled) {
        tabsEnabled = enabled;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            tabsLayout.getChildAt(i).setEnabled(enabled);
        }
    }

    private void onTabClick(int index) {
        if (!tabsEnabled) {
            return;
        }
        boolean sorted = false;
        GiftOrderType order = null;
        C tab = index < categories.size() ? categories.get(index) : null;
        Category category = tab instanceof Category ? (Category) tab : null;
        if (index == selected && category != null && category.canShowOrder()) {
            category.onClickOrder();
            sorted = true;
            order = category.getOrderType();
        }
        setCurrentTab(index);
        if (titleClickListener != null) {
            titleClickListener.onItemClick(index, sorted, order);
        }
    }

    private int firstPageOf(int tab) {
        C category = categories.get(tab);
        if (categoryPages || category == null) {
            return tab;
        }
        return category.startPage();
    }

    private int tabOfPage(int page) {
        if (categoryPages) {
            return page;
        }
        for (int i = 0; i < categories.size(); i++) {
            C category = categories.get(i);
            if (category != null && page >= category.startPage() && page <= category.endPage()) {
                return i;
            }
        }
        return categories.isEmpty() ? -1 : categories.size() - 1;
    }

    private void selectTab(int index) {
        if (index == selected || index >= categories.size()) {
            return;
        }
        selected = index;
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            View child = tabsLayout.getChildAt(i);
            child.setSelected(i == index);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == index ? Color.WHITE : 0x99FFFFFF);
            }
        }
        if (index >= 0) {
            final View tab = tabsLayout.getChildAt(index);
            if (tab != null) {
                smoothScrollTo(Math.max(0, tab.getLeft() - getWidth() / 3), 0);
            }
        }
    }
}
