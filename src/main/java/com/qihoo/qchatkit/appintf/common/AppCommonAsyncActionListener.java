package com.qihoo.qchatkit.appintf.common;

/**
 * The answer of an app service that answers later.
 */
public interface AppCommonAsyncActionListener {
    void onResponse(Object response);
}
