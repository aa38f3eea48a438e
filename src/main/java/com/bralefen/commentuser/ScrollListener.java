package com.bralefen.commentuser;

/**
 * Told the first visible position of the user list whenever it scrolls.
 */
public interface ScrollListener {
    void onScrolled(int firstVisibleItem);
}
