package com.bralefen.detail.gift;

/** Told the soft keyboard's height (px, 0 when hidden) and the screen orientation when the height changes. */
public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int height, int orientation);
}
