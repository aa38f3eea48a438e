package com.qihoo.qchat.agent;

import org.json.JSONObject;

/**
 * Answer of the dispatcher: the server addresses as JSON, or the error.
 */
public interface DispatcherDataCallback {
    void onError(int errCode, String errMsg);

    void onSuccess(JSONObject data);
}
