/*
 * Holds either a category tab strip or a bold white title as its single child, swapping them in
 * updateMode only when the type or compact flag changes. Type 21 shows the title; other types
 * build the strip lazily through getTabStrip. The methods that forward to the strip do nothing
 * until it exists, so updateMode with a non-21 type (or getTabStrip) must run before them. The
 * title is stored by setTitle and applied whenever the title view exists.
 */
package com.bralefen.imgift.manager.center.gift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.imgift.widget.ImChatGiftPagerSlidingTabStrip;

import java.util.List;

public class ImChatGiftTabView extends LinearLayout {
    private ImChatGiftPagerSlidingTabStrip tabStrip;

    private String title;
    private TextView titleView;

    /**
     * Starts at 0 with compact false, so a first updateMode(0, false) matches the current state
     * and adds no child at all.
     */
    private int tabType = 0;
    private boolean compact;
    /**
     * One LayoutParams of full width and tab height, shared by the strip and the title view.
     */
    private LinearLayout.LayoutParams childLayoutParams;

    public ImChatGiftTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImChatGiftTabView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Creates the title view once and reuses it, reapplying the shared layout params on each call.
     */
    private TextView ensureTitleView() {
        if (titleView == null) {
            titleView = new TextView(getContext());
        }
        titleView.setLayoutParams(childLayoutParams);
        return titleView;
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        childLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.im_chat_gift_tab_height));
    }

    /**
     * Creates and styles the strip only on first use; later calls return the same instance without
     * restyling it.
     */
    public ImChatGiftPagerSlidingTabStrip getTabStrip() {
        if (tabStrip == null) {
            tabStrip = new ImChatGiftPagerSlidingTabStrip(getContext());
            tabStrip.setIndicatorColorRes(com.bralefen.resources.R.color.A0);
            tabStrip.setIndicatorHeight(2);
            tabStrip.setUnderlineColorRes(com.bralefen.resources.R.color.im_chat_gift_tab_selected);
            tabStrip.setTextColorRes(com.bralefen.resources.R.color.I);
            tabStrip.setSelectedTextColorRes(com.bralefen.resources.R.color.im_chat_gift_tab_selected);
            tabStrip.setUnderlineHeight(0);
            tabStrip.setDividerWidth(0);
        }

        return tabStrip;
    }

    public Category getSelectedCategory() {
        if (tabStrip != null) {
            return tabStrip.getSelectedCategory();
        }
        return null;
    }

    public void setStripEnabled(boolean enable) {
        if(tabStrip!=null){
            tabStrip.setTabsEnabled(enable);
        }
    }

    public void setCategories(List<Category> categories, int selectedIndex) {
        if (tabStrip != null) {
            tabStrip.setCategories(categories, selectedIndex);
        }
    }

    public void updateMode(int type, boolean compact) {
        if (tabType != type || this.compact != compact) {
            this.tabType = type;
            this.compact = compact;
            // Clears the old child so exactly one of strip or title is shown.
            removeAllViews();
            if (type != 21) {
                getTabStrip();
                tabStrip.setCompact(compact);
                tabStrip.setLayoutParams(childLayoutParams);
                addView(tabStrip);
            } else {
                TextView tv = ensureTitleView();
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tv.setPadding(getResources().getDimensionPixelOffset(R.dimen.im_chat_gift_tab_title_padding), 0, 0, 0);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextColor(Color.WHITE);

                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                // Shows whatever setTitle last stored, which is null if it was never called.
                tv.setText(title);
                addView(tv);

            }

        }

    }

    public void setPageChangeListener(GiftBaseViewPager.OnPageChangeListener listener) {
        if (tabStrip != null) {
            tabStrip.setOnPageChangeListener(listener);
        }
    }

    public void setOnTitleItemClickListener(ImChatGiftPagerSlidingTabStrip.OnPagerTitleItemClickListener listener) {
        if (tabStrip != null) {
            tabStrip.setOnPagerTitleItemClickListener(listener);
        }
    }

    public void setCurrentTab(int position) {
        if (tabStrip != null) {
            tabStrip.setCurrentTab(position);
        }

    }

    /**
     * Kept in the field so a title set before updateMode switches to type 21 is still shown.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setViewPager(ImChatGiftViewPager tmp, boolean scrollToFirstTab) {
        if (tabStrip != null) {
            tabStrip.setViewPager(tmp, scrollToFirstTab);
        }

    }

}
