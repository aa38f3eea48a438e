// Stand-in for the TCR SDK's log sink (see TcrSdk.java).
package com.tencent.tcr.sdk.api;

public interface TcrLogger {
    void i(String tag, String msg);

    void e(String tag, String msg);
}
