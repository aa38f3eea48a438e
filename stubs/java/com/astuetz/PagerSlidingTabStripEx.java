package com.astuetz;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling row of tab titles over a ViewPager: one tab per page, titled with the adapter's page
 * title; the current page's tab is bold and selected. O (setViewPager) binds the pager, H sets what
 * a tap on a tab does (by default it shows that page), K sets the tabs' look (a style or a colour
 * state list). The copy's other shrunk switches as the knight anchor search sets them: z tabs share
 * the width, M a tab's width, A upper-case titles, B the current tab bold, C a line under the
 * current tab, D lines between the tabs, F the current tab scrolled into the middle; J the
 * selected tab's indicator drawable.
 */
public class PagerSlidingTabStripEx extends HorizontalScrollView {

    /** What a tap on a tab does with the tab's position. */
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /** The look of the tabs: their text colour. */
    public static class TabStyle {
        @ColorRes
        public final int textColorRes;

        public TabStyle(@ColorRes int textColorRes) {
            this.textColorRes = textColorRes;
        }
    }

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private OnTabClickListener tabClickListener;
    private TabStyle tabStyle;
    private android.content.res.ColorStateList textColors;
    private boolean shouldExpand;
    private int tabWidth;
    private boolean textAllCaps;
    private boolean selectedBold = true;
    private boolean indicatorVisible;
    private boolean scrollToCenter = true;
    private Typeface tabTypeface = Typeface.DEFAULT;
    private int tabTypefaceStyle = Typeface.NORMAL;
    private int indicatorRes;
    private android.graphics.Bitmap indicatorBitmap;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
        }
    };

    public PagerSlidingTabStripEx(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStripEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Binds the pager and shows a tab for each of its pages. */
    public void O(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        if (pager == null) {
            tabsContainer.removeAllViews();
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Sets what a tap on a tab does; without one a tap shows the tab's page. */
    public void H(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    /** Sets the tabs' look. */
    public void K(TabStyle style) {
        tabStyle = style;
        applyStyle();
    }

    /** The tabs' text colours by state (selected, enabled). */
    public void K(android.content.res.ColorStateList colors) {
        textColors = colors;
        notifyDataSetChanged();
    }

    /** The same as {@link #O(ViewPager)}. */
    public void setViewPager(ViewPager viewPager) {
        O(viewPager);
    }

    /** The tabs' typeface; the current tab stays bold while B is on. */
    public void setTypeface(Typeface typeface, int style) {
        tabTypeface = typeface;
        tabTypefaceStyle = style;
        notifyDataSetChanged();
    }

    /** The tabs' typeface (N, the same as setTypeface). */
    public void N(Typeface typeface, int style) {
        setTypeface(typeface, style);
    }

    /** The indicator drawn under the current tab: this picture in place of the line. */
    public void E(android.graphics.Bitmap indicator) {
        indicatorBitmap = indicator;
        invalidate();
    }

    /** The selected tab's indicator, a drawable shown as that tab's background. */
    public void J(int drawableRes) {
        indicatorRes = drawableRes;
        applyStyle();
    }

    public void z(boolean expand) {
        shouldExpand = expand;
        setFillViewport(expand);
        notifyDataSetChanged();
    }

    public void M(int tabWidthPx) {
        tabWidth = tabWidthPx;
        notifyDataSetChanged();
    }

    public void A(boolean allCaps) {
        textAllCaps = allCaps;
        notifyDataSetChanged();
    }

    public void B(boolean bold) {
        selectedBold = bold;
        notifyDataSetChanged();
    }

    public void C(boolean line) {
        indicatorVisible = line;
        invalidate();
    }

    public void D(boolean dividers) {
        tabsContainer.setShowDividers(dividers ? LinearLayout.SHOW_DIVIDER_MIDDLE : LinearLayout.SHOW_DIVIDER_NONE);
    }

    public void F(boolean center) {
        scrollToCenter = center;
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(v -> {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                } else if (pager != null) {
                    pager.setCurrentItem(position);
                }
            });
            tab.setAllCaps(textAllCaps);
            if (textColors != null) {
                tab.setTextColor(textColors);
            }
            tabsContainer.addView(tab, shouldExpand
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(tabWidth > 0 ? tabWidth : LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        applyStyle();
        updateSelection(pager.getCurrentItem());
    }

    /** The tab of the page at position, or null. */
    public View getTabAt(int position) {
        return tabsContainer.getChildAt(position);
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    private void applyStyle() {
        if (pager != null) {
            updateSelection(pager.getCurrentItem());
        }
        if (tabStyle == null) {
            return;
        }
        int color = ContextCompat.getColor(getContext(), tabStyle.textColorRes);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(color);
        }
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        View tab = pager == null ? null : tabsContainer.getChildAt(pager.getCurrentItem());
        if (indicatorVisible && tab != null && indicatorBitmap != null) {
            canvas.drawBitmap(indicatorBitmap, (tab.getLeft() + tab.getRight() - indicatorBitmap.getWidth()) / 2f,
                    getHeight() - indicatorBitmap.getHeight(), null);
        } else if (indicatorVisible && tab != null) {
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setColor(0xFFFF3D6E);
            float h = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), paint);
        }
    }

    private void updateSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTypeface(tabTypeface, selected && selectedBold ? Typeface.BOLD : tabTypefaceStyle);
            tab.setBackgroundResource(selected ? indicatorRes : 0);
        }
        invalidate();
        View selectedTab = tabsContainer.getChildAt(position);
        if (selectedTab != null && scrollToCenter) {
            smoothScrollTo(Math.max(0, selectedTab.getLeft() - getWidth() / 2 + selectedTab.getWidth() / 2), 0);
        }
    }
}
