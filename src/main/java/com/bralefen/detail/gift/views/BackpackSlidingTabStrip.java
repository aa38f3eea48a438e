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

import com.bralefen.detail.gift.model.backpack.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab per backpack category above the old panel's backpack pager. In landscape the pager has
 * one page per category; in portrait a category covers its pages startIndex..endIndex. A page
 * change selects its category's tab before the page listener hears of it; a tab click moves the
 * pager to the category's first page and tells the title listener.
 */
public class BackpackSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsLayout;
    private final List<Category> categories = new ArrayList<>();
    private GiftBaseViewPager pager;
    private boolean landscape;
    private int selected = -1;
    private GiftBaseViewPager.OnPageChangeListener delegate;
    private GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener titleClickListener;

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

    public BackpackSlidingTabStrip(Context context) {
        this(context, null);
    }

    public BackpackSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeListener(GiftBaseViewPager.OnPageChangeListener listener) {
        this.delegate = listener;
    }

    public void setOnPagerTitleItemClickListener(GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener listener) {
        this.titleClickListener = listener;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /** Binds the pager and makes the tabs of its categories; platform is the panel's. */
    public void setViewPager(GiftBaseViewPager pager, List<Category> list, boolean landscape, int platform) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        this.landscape = landscape;
        categories.clear();
        if (list != null) {
            categories.addAll(list);
        }
        tabsLayout.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            TextView tab = new TextView(getContext());
            tab.setText(category == null ? "" : category.name);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tab.setPadding(padding, 0, padding, 0);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(index);
                }
            });
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        selected = -1;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
            selectTab(tabOfPage(pager.getCurrentItem()));
        }
    }

    /** Shows this pager page and selects its category's tab. */
    public void setSelection(int page) {
        if (pager == null || pager.getAdapter() == null || page < 0 || page >= pager.getAdapter().getCount()) {
            return;
        }
        pager.setCurrentItem(page, false);
        selectTab(tabOfPage(page));
    }

    public Category getCurrentCategory() {
        if (selected < 0 || selected >= categories.size()) {
            return null;
        }
        return categories.get(selected);
    }

    private void onTabClick(int index) {
        selectTab(index);
        Category category = categories.get(index);
        int page = landscape || category == null ? index : category.startIndex;
        if (pager != null && pager.getCurrentItem() != page) {
            pager.setCurrentItem(page, false);
        }
        if (titleClickListener != null) {
            titleClickListener.onTitleItemClick(index);
        }
    }

    private int tabOfPage(int page) {
        if (landscape) {
            return page;
        }
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            if (category != null && page >= category.startIndex && page <= category.endIndex) {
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
    }
}
