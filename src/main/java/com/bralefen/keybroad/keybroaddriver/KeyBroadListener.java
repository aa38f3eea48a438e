package com.bralefen.keybroad.keybroaddriver;

import android.view.View;

/**
 * Told by the keyboard panel layout about the system keyboard and the module panels: keyboard
 * shown/hidden with its height (for measuring views and for everything else), a module button
 * tapped (asked first with keyBroadPreOnClick, whose false stops the tap), and touches.
 */
public interface KeyBroadListener {

    void OnSoftKeyboardStateChangedForViewMeasure(boolean isActive, int height);

    void OnSoftKeyboardStateChangedForOther(boolean isActive, int height);

    /** Asked before a module tap is handled; false stops it. */
    default boolean keyBroadPreOnClick(View v, int type, int keyboardHeight, boolean isSwitch) {
        return true;
    }

    void keyBroadOnClick(View v, int type, int keyboardHeight, boolean isSwitch);

    /** True skips the layout's keyboard measuring. */
    default boolean disableMeasure() {
        return false;
    }

    default void dispatchTouchEvent() {
    }
}
