package com.bralefen.giftnew.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift panel's event subject. Observers are notified in the order they were added, each
 * one once; an observer may add or remove observers while an event is being delivered (the
 * change applies from the next event). As an observer itself, the center forwards what it
 * receives to its own observers.
 */
public class GiftEventCenter implements GiftEventSubject, GiftEventObserver {

    private final List<GiftEventObserver> observers = new ArrayList<>();

    @Override
    public synchronized void addObserver(GiftEventObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public synchronized void removeObserver(GiftEventObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void postEvent(GiftEvent event) {
        if (event == null) {
            return;
        }
        List<GiftEventObserver> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(observers);
        }
        for (GiftEventObserver observer : snapshot) {
            observer.onGiftEvent(event);
        }
    }

    @Override
    public void onGiftEvent(GiftEvent event) {
        postEvent(event);
    }

    @Override
    public synchronized void destroy() {
        observers.clear();
    }
}
