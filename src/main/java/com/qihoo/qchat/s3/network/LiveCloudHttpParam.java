package com.qihoo.qchat.s3.network;

import java.util.HashMap;
import java.util.Map;

/** A request's settings: its timeout, the query parameters added to its address and its headers. */
public class LiveCloudHttpParam {
    private int timeout = 30000;
    private final HashMap<String, String> parameter = new HashMap<>();
    private final HashMap<String, String> requestProperty = new HashMap<>();

    public void setTimeout(int timeoutMs) {
        timeout = timeoutMs;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setParameter(Map<String, String> params) {
        if (params != null) {
            parameter.putAll(params);
        }
    }

    public Map<String, String> getParameter() {
        return parameter;
    }

    public void setRequestProperty(Map<String, String> properties) {
        if (properties != null) {
            requestProperty.putAll(properties);
        }
    }

    public Map<String, String> getRequestProperty() {
        return requestProperty;
    }
}
