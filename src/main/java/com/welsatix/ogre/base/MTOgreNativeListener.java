package com.welsatix.ogre.base;

/** What the native engine calls back on a layer: notifications and requests for a message. */
public interface MTOgreNativeListener {
    int onNativeNotify(int id, int value, String desc);

    String onNativeRequireMessage(String key, int code);
}
