package com.qihoo.qchat.net.http;

/**
 * Result of a post made through HttpAdapter, delivered on the HTTP worker thread: the body text
 * of a successful answer, or the failure (a network error, a request that could not be built, or
 * an answer that is not successful).
 */
public interface HttpCallback {
    void onHttpResponse(String response);

    void onHttpError(Exception e);
}
