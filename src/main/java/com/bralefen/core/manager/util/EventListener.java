package com.bralefen.core.manager.util;

/**
 * Receives the events of a manager (an id whose high 16 bits name the module, and its arguments)
 * and answers with a result; a listener that does not handle the id answers one of
 * {@link com.bralefen.core.manager.DefaultResults}.
 */
public interface EventListener {
    Object onEvent(int event, Object... args);
}
