/*
 * A callback interface with one no-argument method, onGiftSent, for callers to implement.
 */
package com.bralefen.giftnew.manager;

public interface GiftSendListener {
    void onGiftSent();
}
