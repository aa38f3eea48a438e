package com.bralefen.core.manager;

import com.bralefen.core.manager.util.EventListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app-wide registry of screens that take the managers' events ({@link EventListener}): a
 * screen registers while it lives.
 */
public class AppLifecycleRegistry {

    private static final AppLifecycleRegistry INSTANCE = new AppLifecycleRegistry();

    private final EventCenter eventCenter = new EventCenter();

    public static AppLifecycleRegistry getInstance() {
        return INSTANCE;
    }

    public EventCenter getEventCenter() {
        return eventCenter;
    }

    /** The registered listeners. */
    public static class EventCenter {
        private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

        public void register(EventListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void unregister(EventListener listener) {
            listeners.remove(listener);
        }
    }
}
