package com.lorriro.media;

/** Receives a native player's notifications: an event id, a value and a description. */
public interface SLPlayerListener {
    int onNotify(int id, int value, String desc);
}
