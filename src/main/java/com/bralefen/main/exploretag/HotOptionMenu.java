package com.bralefen.main.exploretag;

import android.text.TextUtils;

/**
 * Where a location (a city or province name as the location service gives it) lies, for the
 * nearby city options: Hong Kong, Macau and Taiwan share one option, and places outside China fall
 * under "overseas".
 */
public class HotOptionMenu {

    private static final String[] HK_MACAU_TAIWAN = {"香港", "澳门", "台湾"};

    private HotOptionMenu() {
    }

    public static boolean isHongKongMacauTaiwan(String location) {
        if (TextUtils.isEmpty(location)) {
            return false;
        }
        for (String name : HK_MACAU_TAIWAN) {
            if (location.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A known location outside China: marked as overseas ("海外"), or written without any Chinese
     * character (the location service names mainland, Hong Kong, Macau and Taiwan places in
     * Chinese). An empty location is not overseas.
     */
    public static boolean isOverseas(String location) {
        if (TextUtils.isEmpty(location) || isHongKongMacauTaiwan(location)) {
            return false;
        }
        if (location.contains("海外")) {
            return true;
        }
        for (int i = 0; i < location.length(); i++) {
            if (Character.UnicodeScript.of(location.codePointAt(i)) == Character.UnicodeScript.HAN) {
                return false;
            }
        }
        return true;
    }
}
