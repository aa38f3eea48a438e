// Stand-in for the TCR SDK's remote keyboard (see TcrSdk.java).
package com.tencent.tcr.sdk.api;

public interface Keyboard {
    void onKeyboard(int keyCode, boolean down);
}
