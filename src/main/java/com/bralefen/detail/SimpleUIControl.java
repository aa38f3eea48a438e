package com.bralefen.detail;

/**
 * The room's feature switches packed as bits of one long (a user's immunity flags, for one);
 * written for the build from P2PVideoGiftGroup's call.
 */
public class SimpleUIControl {
    /** Bit number {@code bit} of {@code flags} is set. */
    public static boolean hasFlag(long flags, int bit) {
        return ((flags >> bit) & 1L) == 1L;
    }
}
