package com.bralefen.detail.view;

/**
 * The watch page's vertical room switcher as its inner views see it: they stop it while a finger
 * works on them and let it go again.
 */
public interface ScrollController {

    void setScrollEnabled(boolean enabled);

    void requestDisallowInterceptTouchEvent(boolean disallow);

    void setTouchReleased(boolean released);

    default void onLinkUserChanged(boolean linkUser) {
    }
}
