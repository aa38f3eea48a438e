package com.bralefen.proom;

/** Static view of the party-room state for Java callers. */
public final class ProomHelper {
    private ProomHelper() {
    }

    public static boolean isInProom() {
        return ProomStateGetter.getInstance().isInProom();
    }
}
