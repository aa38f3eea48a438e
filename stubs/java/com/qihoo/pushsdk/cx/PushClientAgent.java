// Stand-in for the push SDK's client (com.qihoo.pushsdk, no registry serves it): keeps the alias
// the app binds to this device; no push server is reached.
package com.qihoo.pushsdk.cx;

import android.content.Context;

public class PushClientAgent {

    private static final PushClientAgent INSTANCE = new PushClientAgent();

    private volatile String alias;

    public static PushClientAgent getInstance() {
        return INSTANCE;
    }

    public void setAlias(Context context, String alias) {
        this.alias = alias;
    }

    public void unsetAlias(Context context) {
        this.alias = null;
    }

    public String getAlias() {
        return alias;
    }
}
