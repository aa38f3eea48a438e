package com.qihoo.livecloud.tools.jsonSign;

/**
 * Stand-in for the live-cloud SDK's JSON signing error (the SDK is not served by any registry):
 * the text handed to JSONFormatter is not a JSON object.
 */
public class JSONException extends Exception {
    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
