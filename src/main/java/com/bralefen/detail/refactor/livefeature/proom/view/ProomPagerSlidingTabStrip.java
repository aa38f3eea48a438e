package com.bralefen.detail.refactor.livefeature.proom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStripEx;

/**
 * The party room dialogs' tab row over their pages: the tab strip with the typeface, the tabs
 * sharing the row's width and their text colour set by the dialog.
 */
public class ProomPagerSlidingTabStrip extends PagerSlidingTabStripEx {
    private Typeface typeface;
    private int typefaceStyle;
    private boolean shouldExpand;

    public ProomPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public ProomPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        O(pager);
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        notifyDataSetChanged();
    }

    /** Whether the tabs share the row's width equally. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    public void setTextColorResource(int colorRes) {
        K(new TabStyle(colorRes));
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        setFillViewport(shouldExpand);
        for (int i = 0; i < getTabCount(); i++) {
            View tab = getTabAt(i);
            if (shouldExpand) {
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
            if (typeface != null && tab instanceof TextView) {
                ((TextView) tab).setTypeface(typeface, typefaceStyle);
            }
        }
    }
}
