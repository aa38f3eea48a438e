// Stand-in for the anti-fraud SDK (com.qihoo.antispam.holmes, not served by any registry). The
// device-risk service can't be had: init only keeps the settings (the first call wins) so the app
// can run; nothing is collected or sent.
package com.qihoo.antispam.holmes;

import android.content.Context;

import com.qihoo.antispam.holmes.config.HolmesConfig;

public class HolmesSdk {
    private static volatile HolmesConfig config;

    private HolmesSdk() {
    }

    public static synchronized void init(Context context, HolmesConfig holmesConfig) {
        if (context == null || holmesConfig == null || config != null) {
            return;
        }
        config = holmesConfig;
    }

    public static boolean isInitialized() {
        return config != null;
    }
}
