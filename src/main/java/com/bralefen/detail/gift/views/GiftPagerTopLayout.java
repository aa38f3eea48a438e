/*
 * Builds the header strip of a gift pager and switches it between three child views: a tab header,
 * a PK header and a plain title bar. setLayout clears the strip and reattaches the child that
 * matches the layout type. Each child is created lazily, then cached and reused across layout
 * changes, so anything already set on it survives a switch. The remaining public methods forward
 * data and listeners to the matching child. They do nothing while that child has not yet been
 * created, so they only take effect after a setLayout call that creates it.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.detail.gift.GiftViewPager;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.top.GiftPkTopView;
import com.bralefen.detail.gift.views.top.GiftTitleTopView;
import com.bralefen.detail.gift.views.top.GiftTopView;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.List;

/**
 * 礼物tab头部
 */
public class GiftPagerTopLayout extends LinearLayout {
    private GiftTopView topView;
    private GiftPkTopView pkTopView;
    private GiftTitleTopView titleView;

    /**
     * Starts at 0 and false, so a first call of setLayout(0, false) returns early and creates no
     * child at all.
     */
    private int layoutType = 0;
    /**
     * Starts at 1, and reset puts it back to 1.
     */
    private int selectTab = 1;
    private boolean landscape;
    private String title;

    /**
     * Both parameter objects are built with the same size: full width and the gift_top_height
     * dimension as height.
     */
    private LinearLayout.LayoutParams topLayoutParams;
    private LinearLayout.LayoutParams titleLayoutParams;

    public GiftPagerTopLayout(Context context) {
        super(context);
        init(context);
    }

    public GiftPagerTopLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GiftPagerTopLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        titleLayoutParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.gift_top_height));
        topLayoutParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.gift_top_height));
    }

    /**
     * Stores the title so that a later setLayout into a title layout can apply it, and also
     * updates a title view that already exists.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setLayout(int layoutType, boolean landscape) {
        // Repeating the same type and orientation keeps the current children untouched instead of
        // rebuilding them.
        if (this.layoutType == layoutType && this.landscape == landscape) {
            return;
        }
        this.layoutType = layoutType;
        this.landscape = landscape;
        // Detaches every child; the cached instances are kept in their fields and may be added
        // back below.
        removeAllViews();
        // Runs for every layout that gets past the early return, so topView exists afterwards even
        // when the title or PK header is the one shown. Tab data and tab listeners can therefore
        // reach it either way.
        getTopView();

        switch (layoutType) {
            case 20:
            case 21:
                getTitleTopView();
                // Types 20 and 21 get a vertically centred title at 14dp with left padding and
                // white text.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                titleView.setPadding(getResources().getDimensionPixelOffset(R.dimen.video_gift_title_padding_left), 0, 0, 0);
                titleView.setGravity(Gravity.CENTER_VERTICAL);
                titleView.setTextColor(0xFFFFFFFF);
                titleView.setText(title);
                addView(titleView);
                break;
            case 26:
                getTitleTopView();
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                titleView.setPadding(getResources().getDimensionPixelOffset(R.dimen.video_gift_title_padding_left), 0, 0, 0);
                // Type 26 matches 20 and 21 except that the text is centred both ways.
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextColor(0xFFFFFFFF);
                titleView.setText(title);
                addView(titleView);
                break;
            case 1:
            case 15:
            case 25:
                getTopView();
                topView.setLandscape(landscape);
                topView.setLayoutParams(topLayoutParams);
                addView(topView);
                break;
            case 17:
                // the PK header is prepared and attached here
                getPkTopView();
                pkTopView.setLandscape(landscape);
                pkTopView.setLayoutParams(topLayoutParams);
                addView(pkTopView);
                break;
            // Any other type leaves the strip empty, although topView has still been created.
            default:
                break;
        }
    }

    /**
     * This getter is only reached from case 17, so pkTopView stays null until a type 17 layout has
     * been applied.
     */
    private GiftPkTopView getPkTopView() {
        if (pkTopView == null) {
            pkTopView = new GiftPkTopView(getContext());
        }
        return pkTopView;
    }

    public GiftTopView getTopView() {
        if (topView == null) {
            topView = new GiftTopView(getContext());
        }
        return topView;
    }

    private GiftTitleTopView getTitleTopView() {
        if (titleView == null) {
            titleView = new GiftTitleTopView(getContext());
        }
        // The title layout parameters are set again on every call, whether the view is new or
        // cached.
        titleView.setLayoutParams(titleLayoutParams);
        return titleView;
    }

    public void setViewPager(GiftViewPager pager, boolean landscape) {
        if (topView != null) {
            topView.setViewPager(pager, landscape);
        }
    }

    public void setData(List<Category> data, int layoutType) {
        if (topView != null) {
            topView.setData(data, layoutType);
        }
    }

    /**
     * Like every PK forwarder below, this call is silently dropped while pkTopView is null.
     */
    public void setPkAuthor(List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoBeans) {
        if (pkTopView != null) {
            pkTopView.setPkAuthor(pkinfoBeans);
        }
    }

    public void setOnPKTopListener(GiftPkTopView.OnPKTopListener pkTopListener) {
        if (pkTopView != null) {
            pkTopView.setOnPKTopListener(pkTopListener);
        }
    }

    public void setPkModel(GiftModel giftModel) {
        if (pkTopView != null) {
            pkTopView.setGiftModel(giftModel);
        }
    }

    public void resetPk() {
        if (pkTopView != null) {
            pkTopView.resetPk();
        }
    }

    public void setCustomRepeatGift(GiftCustomRepeatBean bean) {
        if (pkTopView != null) {
            pkTopView.setCustomRepeatBean(bean);
        }
    }

    public void setOnPageChangeListener(GiftBaseViewPager.OnPageChangeListener onPageChangeListener) {
        if (topView != null) {
            topView.setOnPageChangeListener(onPageChangeListener);
        }
    }

    public void setOnPagerTitleItemClickListener(GiftPagerSlidingTabStrip.OnPagerTitleItemClickListener listener) {
        if (topView != null) {
            topView.setOnPagerTitleItemClickListener(listener);
        }
    }

    /**
     * Returns null when no tab header has been created yet.
     */
    public Category getSelectedCategory() {
        if (topView != null) {
            return topView.getSelectedCategory();
        }

        return null;
    }

    /**
     * Resets each child that exists and sets the stored tab index back to 1. The landscape flag
     * goes only to the tab header; the PK header resets without it.
     */
    public void reset(boolean landscape) {
        if (topView != null) {
            topView.reset(landscape);
        }

        if (pkTopView != null) {
            pkTopView.reset();
        }

        selectTab = 1;
    }

    /**
     * The index is stored even when topView is null, but it is only forwarded to a tab header that
     * already exists.
     */
    public void setSelectTab(int selectIndex) {
        selectTab = selectIndex;

        if (topView != null) {
            topView.setSelectTab(selectTab);
        }
    }

}
