/*
 * Scales and fades each ViewPager page by how far its centre is from the pager's centre, measured
 * from the page's layout position and the pager's scroll rather than the position argument. For
 * example, a ratio of 0 gives scale 1 and alpha 1, a ratio of ±0.5 gives scale 0.925 and alpha
 * 0.65, and any ratio beyond ±1 gives the minimums of 0.85 and 0.3.
 */
package com.bralefen.bar.widget.gift;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

public class BarGiftPagerTransformer implements ViewPager.PageTransformer {
    private ViewPager viewPager;
    private float minScale = 0.85f;
    private float minAlpha = 0.3f;

    public BarGiftPagerTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        int pagerWidth = viewPager.getMeasuredWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        int pageWidth = page.getWidth();
        int scrollX = viewPager.getScrollX();
        // Distance between the page's left edge, on screen, and where a centred page's left edge
        // would be; it is zero for the centred page.
        float offsetX = page.getLeft() - scrollX - (viewPager.getMeasuredWidth() - pageWidth) / 2.0f;
        float offsetRatio = offsetX / pagerWidth;
        // These defaults also cover ratios above 1, so pages beyond either side get the minimum
        // scale and alpha.
        float scale = minScale;
        float alpha = minAlpha;
        if (offsetRatio < -1) {
            scale = minScale;
            alpha = minAlpha;
        } else if (offsetRatio <= 1) {
            scale = minScale + (1 - minScale) * (1 - Math.abs(offsetRatio));
            alpha = minAlpha + (1 - minAlpha) * (1 - Math.abs(offsetRatio));
        }

        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(alpha);
    }
}
