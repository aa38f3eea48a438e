package com.bralefen.comment;

/**
 * Told the new height of the comment input whenever it changes.
 */
public interface HeightListener {
    void onHeightChanged(int height);

    /** The keyboard's height under the input (0: hidden). */
    default void onKeyboardHeightChanged(int height) {
    }
}
