package com.welsatix.cocos2dx.base;

/**
 * Observer of a Cocos game layer: the layer forwards the native notifications and the errors of
 * its queued native calls here.
 */
public interface MTBaseGameListener {
    void onNotify(int id, int value, String desc);

    void onError(int id, int value);
}
