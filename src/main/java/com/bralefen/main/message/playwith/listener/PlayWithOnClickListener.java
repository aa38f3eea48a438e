/*
 * Supplies room context to the item view and receives its events.
 */
package com.bralefen.main.message.playwith.listener;

public interface PlayWithOnClickListener {
    boolean isSubscribe();

    String getLiveId();

    String getRoomId();

    void onOrderNow();

    void onCountdownEnd();
}
