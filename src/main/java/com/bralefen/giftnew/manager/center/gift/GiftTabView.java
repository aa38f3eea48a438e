package com.bralefen.giftnew.manager.center.gift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.detail.gift.views.GiftPagerSlidingTabStrip;

import java.util.List;

/**
 * Header of the gift panel: the category tab strip or, on platforms that show it, a bold title (the
 * last category's name). updateLayout swaps between them.
 */
public class GiftTabView extends LinearLayout {
    private GiftPagerSlidingTabStrip<Category> tabStrip;
    private TextView titleView;
    private String title;
    private int platform = -1;

    public GiftTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        tabStrip = new GiftPagerSlidingTabStrip<>(context);
    }

    /**
     * The children are rebuilt when the platform changes. In landscape and grid layout each pager
     * page is one category, which the strip learns in setViewPager.
     */
    public void updateLayout(int platform, boolean landscape, boolean useGridLayout) {
        if (this.platform == platform && getChildCount() > 0) {
            return;
        }
        this.platform = platform;
        removeAllViews();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (GiftBaseCache.showsLastCategoryTitle(platform)) {
            if (titleView == null) {
                titleView = new TextView(getContext());
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                titleView.setGravity(Gravity.CENTER_VERTICAL);
                titleView.setTextColor(Color.WHITE);
                titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            titleView.setText(title);
            addView(titleView, params);
        } else {
            addView(tabStrip, params);
        }
    }

    public void setViewPager(GiftViewPager pager, boolean landscape, boolean useGridLayout) {
        tabStrip.setViewPager(pager, landscape || useGridLayout);
    }

    public void setCategories(List<Category> categories, int platform) {
        tabStrip.setCategories(categories);
    }

    public void setOnPageChangeListener(GiftBaseViewPager.OnPageChangeListener listener) {
        tabStrip.setOnPageChangeListener(listener);
    }

    public void setOnTitleItemClickListener(GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener listener) {
        tabStrip.setOnPagerTitleItemClickListener(listener);
    }

    public void selectTab(int position) {
        tabStrip.setCurrentTab(position);
    }

    public Category getCurrentCategory() {
        return tabStrip.getSelectedCategory();
    }

    public void setTabsEnabled(boolean enabled) {
        tabStrip.setTabsEnabled(enabled);
    }

    /** A title set before the title view is shown is kept and applied when it is. */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
