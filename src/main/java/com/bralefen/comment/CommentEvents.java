package com.bralefen.comment;

import com.bralefen.core.manager.util.EventListener;

import java.util.concurrent.CopyOnWriteArrayList;

/** The comment panels' event bus: an event id and its arguments go to every registered panel. */
public class CommentEvents {

    private static final CommentEvents INSTANCE = new CommentEvents();

    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

    public static CommentEvents getInstance() {
        return INSTANCE;
    }

    public void register(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public void post(int event, Object... args) {
        for (EventListener listener : listeners) {
            listener.onEvent(event, args);
        }
    }
}
