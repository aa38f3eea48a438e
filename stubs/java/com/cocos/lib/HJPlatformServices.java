// Stand-in for the Cocos engine's platform services (the game runtime's host bridge), which the
// tree doesn't hold: it keeps the activity that the running game is hosted in; no engine runs.
package com.cocos.lib;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class HJPlatformServices {
    private static WeakReference<Activity> host = new WeakReference<>(null);

    private HJPlatformServices() {
    }

    public static void attach(Activity activity) {
        host = new WeakReference<>(activity);
    }

    public static void detach() {
        host.clear();
    }
}
