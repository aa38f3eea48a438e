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
 * title; the current page's tab is bold and selected. O binds the pager, H sets what a tap on a
 * tab does (by default it shows that page), K sets the tabs' look, setTypeface their typeface and J
 * the selected tab's indicator drawable.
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

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
        }
    };

    private Typeface tabTypeface = Typeface.DEFAULT;
    private int tabTypefaceStyle = Typeface.NORMAL;
    private int indicatorRes;

    public PagerSlidingTabStripEx(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStripEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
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

    /** The tabs' typeface and style. */
    public void setTypeface(Typeface typeface, int style) {
        tabTypeface = typeface;
        tabTypefaceStyle = style;
        applyStyle();
    }

    /** The selected tab's indicator, a drawable shown as that tab's background. */
    public void J(int drawableRes) {
        indicatorRes = drawableRes;
        applyStyle();
    }

    /** Shrunk library name; its meaning is not known here. */
    public void A(boolean value) {
    }

    /** Shrunk library name; its meaning is not known here. */
    public void B(boolean value) {
    }

    /** Shrunk library name; its meaning is not known here. */
    public void M(int value) {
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
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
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

    private void updateSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTypeface(tabTypeface, selected ? Typeface.BOLD : tabTypefaceStyle);
            tab.setBackgroundResource(selected ? indicatorRes : 0);
        }
        View selectedTab = tabsContainer.getChildAt(position);
        if (selectedTab != null) {
            smoothScrollTo(Math.max(0, selectedTab.getLeft() - getWidth() / 2 + selectedTab.getWidth() / 2), 0);
        }
    }
}
