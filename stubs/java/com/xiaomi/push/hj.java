package com.xiaomi.push;

/** Stand-in of the Xiaomi push SDK's internals (not served; its obfuscated names kept): sends nothing, holds only what the app calls. */
public enum hj {
    Notification
}
