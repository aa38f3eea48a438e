package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app's modified copy of the tab strip library (com.astuetz:pagerslidingtabstrip
 * 1.0.1, the served version, binds the support library's ViewPager and lacks these members): a row
 * of the pager's page titles over an androidx ViewPager, the current page's tab selected and bold,
 * an optional line under it. The copy's shrunk members as its callers use them: a(int) the line's
 * drawable or colour resource (the line shows), a(boolean) whether the tabs share the width,
 * a(listener) what a tap does (by default it shows the page), b(boolean)/b(int) whether the line
 * shows and its colour,
 * o(int) the text size from a dimension resource, a(int, boolean) a dot on a tab, a() the tabs
 * built again.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** What a tap on a tab does with the tab's position. */
    public interface OnPagerTabClickListener {
        void a(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Set<Integer> dots = new HashSet<>();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private OnPagerTabClickListener tabClickListener;
    private int indicatorRes;
    private boolean shouldExpand;
    private boolean indicatorVisible;
    private float textSizePx;
    private int textColorRes;
    private Typeface typeface = Typeface.DEFAULT;
    private int typefaceStyle = Typeface.NORMAL;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegateListener != null) delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
            if (delegateListener != null) delegateListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) delegateListener.onPageScrollStateChanged(state);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(Color.parseColor("#FF3D6E"));
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        a();
    }

    /** Told of the pager's page changes after the strip. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        a();
    }

    /** The line under the current tab: a drawable or colour resource; the line shows. */
    public void a(int resId) {
        indicatorRes = resId;
        indicatorVisible = true;
        invalidate();
    }

    /** Whether the tabs share the strip's width. */
    public void a(boolean expand) {
        shouldExpand = expand;
        a();
    }

    public void a(OnPagerTabClickListener listener) {
        tabClickListener = listener;
    }

    /** Whether a line shows under the current tab. */
    public void b(boolean visible) {
        indicatorVisible = visible;
        invalidate();
    }

    /** The line's colour. */
    public void b(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** The tabs' text size, from a dimension resource. */
    public void o(int dimenRes) {
        textSizePx = getResources().getDimension(dimenRes);
        a();
    }

    /** The tabs' text size in pixels. */
    public void setTextSize(int px) {
        textSizePx = px;
        a();
    }

    /** The tabs' text colours, a colour state list resource (a selected tab takes its selected colour). */
    public void setTextColorStateList(int colorRes) {
        textColorRes = colorRes;
        a();
    }

    /** Shows or hides a dot on the tab at position (shown from the next {@link #a()}). */
    public void a(int position, boolean shown) {
        if (shown) {
            dots.add(position);
        } else {
            dots.remove(position);
        }
    }

    /** Builds the tabs again from the pager's titles. */
    public void a() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(dots.contains(i) ? (title == null ? "" : title) + " •" : title);
            tab.setGravity(Gravity.CENTER);
            if (textColorRes != 0) {
                tab.setTextColor(androidx.core.content.ContextCompat.getColorStateList(getContext(), textColorRes));
            } else {
                tab.setTextColor(Color.DKGRAY);
            }
            if (textSizePx > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            }
            int pad = (int) (12 * density);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.a(position);
                    } else if (pager != null) {
                        pager.setCurrentItem(position);
                    }
                }
            });
            LinearLayout.LayoutParams params = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, params);
        }
        updateSelection(pager.getCurrentItem());
    }

    private void updateSelection(int current) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == current;
            tab.setSelected(selected);
            tab.setTypeface(typeface, selected ? Typeface.BOLD : typefaceStyle);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!indicatorVisible || pager == null) {
            return;
        }
        View tab = tabsContainer.getChildAt(pager.getCurrentItem());
        if (tab != null) {
            int h = (int) (3 * getResources().getDisplayMetrics().density);
            if (indicatorRes != 0) {
                android.graphics.drawable.Drawable line = androidx.core.content.ContextCompat.getDrawable(getContext(), indicatorRes);
                if (line != null) {
                    line.setBounds(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight());
                    line.draw(canvas);
                    return;
                }
            }
            canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
