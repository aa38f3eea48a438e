package com.zego.zegoavkit2.callback;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public interface ZegoNetTypeCallback {
    default void onNetTypeChange(int arg0) {}
}
