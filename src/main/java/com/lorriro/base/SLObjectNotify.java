package com.lorriro.base;

/**
 * Receives a native media object's events: the object's name, the event code, an extra value and
 * the event's data (often JSON).
 */
public interface SLObjectNotify {
    void objectNotify(String obj, int event, int ext, String data);
}
