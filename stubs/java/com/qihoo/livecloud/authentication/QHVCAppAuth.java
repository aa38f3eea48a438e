package com.qihoo.livecloud.authentication;

/** Stand-in for the live-cloud SDK's app authentication types (the SDK is not served by any registry). */
public class QHVCAppAuth {
    /** The answer of an authentication request. */
    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onFailed(int errCode, String errMsg);
    }
}
