package com.qihoo.qchatkit.appintf.net;

/**
 * Result of a chat-kit network request: onResponse with the answer text, or onFailure with the
 * error (a throwable when one occurred, the error number and message, and any extra data).
 */
public interface NetActionListener {
    void onFailure(Throwable e, int code, String msg, Object extra);

    void onResponse(String response);
}
