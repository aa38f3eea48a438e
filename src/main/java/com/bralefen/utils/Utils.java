package com.bralefen.utils;

/**
 * (Written from another list with only the members the bean files need.)
 */
public class Utils {

    /**
     * Compares dotted version numbers segment by segment as numbers: negative when a is older than
     * b, 0 when equal, positive when newer. Missing segments count as 0 ("5.1" equals "5.1.0"), and
     * so do a null or empty version and segments that are not numbers.
     */
    public static int compareVersion(String a, String b) {
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            long va = i < pa.length ? segment(pa[i]) : 0L;
            long vb = i < pb.length ? segment(pb[i]) : 0L;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long segment(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
