package com.qihoo.livecloud.authentication;

/**
 * Stand-in for the live-cloud SDK's app authentication (the SDK is not served by any registry).
 * The app-id check of {@code QHVCSdk.validityCheck} has no server to ask and always fails, so the
 * status stays 0 (not authorized; 1 would be authorized).
 */
public class QHVCAppAuth {
    private static final QHVCAppAuth INSTANCE = new QHVCAppAuth();

    public static QHVCAppAuth getInstance() {
        return INSTANCE;
    }

    public int getAuthStatus() {
        return 0;
    }

    /** The answer of an authentication request. */
    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onFailed(int errCode, String errMsg);
    }
}
