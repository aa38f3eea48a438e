package com.bralefen.imgift.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.views.GiftBaseViewPager;
import com.bralefen.detail.gift.views.GiftPagerSlidingTabStrip;

import java.util.List;

/**
 * The IM chat gift panel's category tabs: the room panel's strip in the panel's own colours, a
 * line under the selected tab and an optional underline along the strip; compact tabs take a
 * smaller text.
 */
public class ImChatGiftPagerSlidingTabStrip extends GiftPagerSlidingTabStrip<Category> {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorColor = Color.WHITE;
    private int indicatorHeight;
    private int underlineColor = Color.TRANSPARENT;
    private int underlineHeight;
    private int dividerWidth;
    private int textColor = 0x99FFFFFF;
    private int selectedTextColor = Color.WHITE;
    private boolean compact;

    public ImChatGiftPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public ImChatGiftPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setIndicatorColorRes(int res) {
        indicatorColor = ContextCompat.getColor(getContext(), res);
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setUnderlineColorRes(int res) {
        underlineColor = ContextCompat.getColor(getContext(), res);
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        underlineHeight = px;
        invalidate();
    }

    /** The gap between tabs. */
    public void setDividerWidth(int px) {
        dividerWidth = px;
        restyle();
    }

    public void setTextColorRes(int res) {
        textColor = ContextCompat.getColor(getContext(), res);
        restyle();
    }

    public void setSelectedTextColorRes(int res) {
        selectedTextColor = ContextCompat.getColor(getContext(), res);
        restyle();
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
        restyle();
    }

    /** The categories as tabs, the one at selectedIndex selected. */
    public void setCategories(List<Category> categories, int selectedIndex) {
        setCategories(categories);
        setCurrentTab(selectedIndex);
        restyle();
    }

    @Override
    public void setViewPager(GiftBaseViewPager pager, boolean categoryPages) {
        super.setViewPager(pager, categoryPages);
        if (pager != null) {
            pager.addOnPageChangeListener(new GiftBaseViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    restyle();
                }
            });
        }
        restyle();
    }

    @Override
    public void setCurrentTab(int position) {
        super.setCurrentTab(position);
        restyle();
    }

    private ViewGroup tabs() {
        return getChildCount() > 0 && getChildAt(0) instanceof ViewGroup ? (ViewGroup) getChildAt(0) : null;
    }

    private void restyle() {
        ViewGroup tabs = tabs();
        if (tabs == null) {
            return;
        }
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(tab.isSelected() ? selectedTextColor : textColor);
                ((TextView) tab).setTextSize(TypedValue.COMPLEX_UNIT_DIP, compact ? 12 : 14);
            }
            if (tab.getLayoutParams() instanceof MarginLayoutParams) {
                ((MarginLayoutParams) tab.getLayoutParams()).leftMargin = i == 0 ? 0 : dividerWidth;
            }
        }
        tabs.requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int bottom = getHeight();
        if (underlineHeight > 0) {
            paint.setColor(underlineColor);
            canvas.drawRect(0, bottom - underlineHeight, Math.max(getWidth(), computeHorizontalScrollRange()), bottom, paint);
        }
        ViewGroup tabs = tabs();
        if (tabs == null || indicatorHeight <= 0) {
            return;
        }
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            if (tab.isSelected()) {
                paint.setColor(indicatorColor);
                canvas.drawRect(tab.getLeft(), bottom - indicatorHeight, tab.getRight(), bottom, paint);
            }
        }
    }
}
