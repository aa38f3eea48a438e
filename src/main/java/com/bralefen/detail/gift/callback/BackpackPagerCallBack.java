/*
 * Callbacks a backpack panel's host implements to learn about loading, retry, item use and clicks,
 * refresh requests and indicator changes.
 */
package com.bralefen.detail.gift.callback;

import com.bralefen.detail.gift.model.backpack.BackpackItem;

public interface BackpackPagerCallBack {

    void onLoadStart();

    void onRetryClick();

    void onItemUse(BackpackItem item, int platform);

    void onItemClick(BackpackItem item);

    void onRefreshRequested();

    void onIndicatorChanged(int position, int size);
}
