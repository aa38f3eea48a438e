package com.bralefen.manager;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: every accessor hands out the one default greenrobot EventBus, so an event
 * posted through any of them reaches every subscriber registered through any other.
 */
public class EventBusManager {

    private static final EventBusManager INSTANCE = new EventBusManager();

    private EventBusManager() {
    }

    public static EventBusManager getInstance() {
        return INSTANCE;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public EventBus getBus() {
        return getEventBus();
    }

    public EventBus getDefaultBus() {
        return getEventBus();
    }

    public EventBus getMainBus() {
        return getEventBus();
    }

    public EventBus getExtraBus() {
        return getEventBus();
    }

    public EventBus getExEventBus() {
        return getEventBus();
    }

    public EventBus getPostBus() {
        return getEventBus();
    }

    public EventBus getRegisterBus() {
        return getEventBus();
    }

    public EventBus getSubscribeBus() {
        return getEventBus();
    }

    /** Registers the subscriber once (a second call is ignored). */
    public void register(Object subscriber) {
        EventBus bus = getEventBus();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        EventBus bus = getEventBus();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }
}
