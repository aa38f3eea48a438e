package com.bralefen.detail.view;

/**
 * What switches rooms by scrolling (the room pager): a view that scrolls sideways inside it turns
 * its scrolling off while the finger is on it, and can ask it not to take the touch.
 */
public interface ScrollController {
    void setScrollEnabled(boolean enabled);

    void requestDisallowInterceptTouchEvent(boolean disallow);
}
