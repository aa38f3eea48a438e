package com.welsatix.ogre.base;

/**
 * Hears an Ogre render or layer: notifications (id, value, description; errors come as id 4096)
 * and requests for a message (key and code), answered with the message text.
 */
public interface MTOgreBaseListener {
    int onNotify(int id, int value, String desc);

    String onRequireMessage(String key, int code);
}
