package com.bralefen.detail.gift.views.top;

import android.content.Context;
import android.widget.LinearLayout;

import com.bralefen.detail.gift.GiftViewPager;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.detail.gift.views.GiftPagerSlidingTabStrip;

import java.util.List;

/**
 * The old gift panel's tab header: one tab a category over the gift pager. In landscape each
 * category is one page; in portrait a tab moves the pager to its category's first page.
 */
public class GiftTopView extends LinearLayout {
    private final GiftPagerSlidingTabStrip<Category> tabStrip;
    private boolean landscape;

    public GiftTopView(Context context) {
        super(context);
        tabStrip = new GiftPagerSlidingTabStrip<>(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setViewPager(GiftViewPager pager, boolean landscape) {
        this.landscape = landscape;
        tabStrip.setViewPager(pager, landscape);
    }

    public void setData(List<Category> data, int layoutType) {
        tabStrip.setCategories(data);
    }

    public void setOnPageChangeListener(GiftBaseViewPager.OnPageChangeListener listener) {
        tabStrip.setOnPageChangeListener(listener);
    }

    public void setOnPagerTitleItemClickListener(GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener listener) {
        tabStrip.setOnPagerTitleItemClickListener(listener);
    }

    public Category getSelectedCategory() {
        return tabStrip.getSelectedCategory();
    }

    /** Back to the first tab, in the given orientation. */
    public void reset(boolean landscape) {
        this.landscape = landscape;
        tabStrip.setCurrentTab(0);
    }

    public void setSelectTab(int index) {
        tabStrip.setCurrentTab(index);
    }
}
