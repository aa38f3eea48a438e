package com.welsatix.utils;

/** String helpers of the engine layer. */
public final class MTStringUtils {

    private MTStringUtils() {
    }

    /**
     * Joins a path or url and a part with exactly one "/" between them, e.g. "a/b/" and "/c"
     * give "a/b/c". A missing side gives the other one.
     */
    public static String appendUrlString(String base, String part) {
        if (base == null || base.isEmpty()) {
            return part;
        }
        if (part == null || part.isEmpty()) {
            return base;
        }
        boolean slashEnd = base.endsWith("/");
        boolean slashStart = part.startsWith("/");
        if (slashEnd && slashStart) {
            return base + part.substring(1);
        }
        if (slashEnd || slashStart) {
            return base + part;
        }
        return base + "/" + part;
    }
}
