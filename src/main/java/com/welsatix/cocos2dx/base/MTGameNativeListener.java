package com.welsatix.cocos2dx.base;

/**
 * What native layer code calls back into: a notification with its id, value and description.
 */
public interface MTGameNativeListener {
    int onNativeNotify(int id, int value, String desc);
}
