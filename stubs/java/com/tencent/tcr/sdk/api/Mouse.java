// Stand-in for the TCR SDK's remote mouse (see TcrSdk.java).
package com.tencent.tcr.sdk.api;

public interface Mouse {
    enum KeyType { LEFT, RIGHT, MIDDLE }

    void onMouseMoveTo(int x, int y);

    void onMouseKey(KeyType key, boolean down);
}
