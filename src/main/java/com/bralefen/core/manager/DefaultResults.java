package com.bralefen.core.manager;

/** Answers of an {@link com.bralefen.core.manager.util.EventListener} that did not produce a value. */
public enum DefaultResults {
    /** The event was taken, with nothing to return. */
    DEFAULT_RESULT,
    /** No answer for this event id. */
    NONE,
    /** The listener does not handle this event id. */
    NOT_HANDLED
}
