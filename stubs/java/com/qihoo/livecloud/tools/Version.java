package com.qihoo.livecloud.tools;

/**
 * Stand-in for the live-cloud SDK's version check (the SDK is not served by any registry): a module
 * states the tool-module version it needs; an older tool module is reported in the log.
 */
public class Version {
    /** True when the tool module is at least {@code required} (dotted numbers, compared part by part). */
    public static boolean check(String required) {
        boolean ok = compare(BaseToolConfig.GetUnifiedVersion(), required) >= 0;
        if (!ok) {
            Logger.e("Version", "tool module " + BaseToolConfig.GetUnifiedVersion() + " is older than " + required);
        }
        return ok;
    }

    static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
