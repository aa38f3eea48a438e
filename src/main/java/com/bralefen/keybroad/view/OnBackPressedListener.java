package com.bralefen.keybroad.view;

/**
 * Back key of a {@link BackEditText}: shouldInterceptBack() true consumes the key at once;
 * otherwise onBackPressed() answers whether it handled the press (true consumes the key).
 */
public interface OnBackPressedListener {
    boolean shouldInterceptBack();

    boolean onBackPressed();
}
