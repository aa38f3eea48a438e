// Stand-in for the TCR SDK's data channel to the cloud game (see TcrSdk.java).
package com.tencent.tcr.sdk.api;

import java.nio.ByteBuffer;

public interface CustomDataChannel {
    interface Observer {
        void onConnected(int port);

        void onError(int port, int code, String msg);

        void onMessage(int port, ByteBuffer data);
    }

    boolean send(ByteBuffer data);

    void close();
}
