package com.zego.zegoavkit2.callback;

import java.util.HashMap;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): holds only what the app's Zego layer calls. */
public interface ZegoLiveEventCallback {
    default void onLiveEvent(int arg0, HashMap<String, String> arg1) {}
}
