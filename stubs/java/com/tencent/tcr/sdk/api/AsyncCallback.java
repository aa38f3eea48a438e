// Stand-in for the TCR SDK's result callback (see TcrSdk.java).
package com.tencent.tcr.sdk.api;

public interface AsyncCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String message);
}
