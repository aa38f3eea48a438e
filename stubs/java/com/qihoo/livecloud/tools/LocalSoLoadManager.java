package com.qihoo.livecloud.tools;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the live-cloud SDK's native library loader (the SDK and its native libraries are
 * not served by any registry). It loads each library once through the system loader and remembers
 * which ones loaded; a library that is not on the device is logged and reported as not loaded.
 */
public class LocalSoLoadManager {

    private static final String TAG = "LocalSoLoadManager";
    private static final LocalSoLoadManager INSTANCE = new LocalSoLoadManager();
    private static final Set<String> loaded = new HashSet<>();

    public static LocalSoLoadManager getInstance() {
        return INSTANCE;
    }

    /** Loads the libraries in order; true when all of them are loaded. */
    public boolean loadSo(String... names) {
        boolean all = true;
        for (String name : names) {
            try {
                loadLibrary(name);
            } catch (Throwable e) {
                Logger.w(TAG, "loadSo " + name + " failed: " + e);
                all = false;
            }
        }
        return all;
    }

    /** Loads one library through the system loader (once); throws when it is not available. */
    public static void loadLibrary(String name) {
        synchronized (loaded) {
            if (loaded.contains(name)) {
                return;
            }
            System.loadLibrary(name);
            loaded.add(name);
        }
    }
}
