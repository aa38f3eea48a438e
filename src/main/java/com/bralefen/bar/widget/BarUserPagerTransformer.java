package com.bralefen.bar.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks and fades the lobby's user pages by their distance from the pager's centre, so the
 * selected page stands out between its neighbours.
 */
public class BarUserPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.8f;
    private static final float MIN_ALPHA = 0.5f;
    private final ViewPager viewPager;

    public BarUserPagerTransformer(Context context, ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        int pagerWidth = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        float offsetX = page.getLeft() - viewPager.getScrollX() - (viewPager.getMeasuredWidth() - page.getWidth()) / 2.0f;
        float ratio = pagerWidth == 0 ? 1 : Math.min(1f, Math.abs(offsetX / pagerWidth));
        float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - ratio);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * (1 - ratio));
    }
}
