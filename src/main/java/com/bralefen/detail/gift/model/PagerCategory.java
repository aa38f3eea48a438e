package com.bralefen.detail.gift.model;

/**
 * A category shown as one tab of GiftPagerSlidingTabStrip: its name, and the pager pages
 * startIndex..endIndex it covers when a category spans several pages. Gift and backpack
 * categories both are.
 */
public interface PagerCategory {
    String tabName();

    int startPage();

    int endPage();
}
