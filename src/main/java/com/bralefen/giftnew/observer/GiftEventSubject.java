package com.bralefen.giftnew.observer;

/** Keeps the gift panel's observers and hands each posted event to all of them. */
public interface GiftEventSubject {

    void addObserver(GiftEventObserver observer);

    void removeObserver(GiftEventObserver observer);

    void postEvent(GiftEvent event);

    void destroy();
}
