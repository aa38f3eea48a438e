package com.bralefen.giftnew.observer;

/** Receives the events that a {@link GiftEventSubject} posts. */
public interface GiftEventObserver {

    void onGiftEvent(GiftEvent event);
}
