package com.xiaomi.push;

import java.util.Map;

/** Stand-in of the Xiaomi push SDK's internals (not served; its obfuscated names kept): sends nothing, holds only what the app calls. */
public class ii {
    private String appId;
    private String type;
    private String id;
    private Map<String, String> extra;

    public void b(String appId) {
        this.appId = appId;
    }

    public void c(String type) {
        this.type = type;
    }

    public void a(String id) {
        this.id = id;
    }

    public void a(Map<String, String> extra) {
        this.extra = extra;
    }

    public Map<String, String> a_12() {
        return extra;
    }
}
