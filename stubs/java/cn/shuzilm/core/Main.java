// Stand-in for the device-id SDK's entry class (cn.shuzilm.core.Main): a device layer that is not
// rebuilt. It is set up and configured, finds no device id (getQueryID answers null and never calls
// back), so the caller reports the missing id as it does when the SDK fails.
package cn.shuzilm.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Main {
    private static final Map<String, String> config = new HashMap<>();

    public static void init(Context context, String publicKey) {
    }

    public static void setConfig(String key, String value) {
        config.put(key, value);
    }

    public static String getQueryID(Context context, String channel, String message, int option, Listener listener) {
        return null;
    }
}
