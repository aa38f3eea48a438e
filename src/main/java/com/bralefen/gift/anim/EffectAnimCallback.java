package com.bralefen.gift.anim;

/**
 * How a gift or buff effect animation goes: it starts, ends, fails, or is cancelled. A listener
 * handles the events it cares about.
 */
public interface EffectAnimCallback {

    default void onEffectStart() {
    }

    default void onEffectEnd() {
    }

    default void onEffectFailed() {
    }

    default void onAnimCancel() {
    }

    /** A frame of the effect has been drawn. */
    default void onPlayProgressed() {
    }
}
