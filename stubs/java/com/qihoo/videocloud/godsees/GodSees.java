package com.qihoo.videocloud.godsees;

/**
 * Stand-in for the video cloud SDK's quality monitor ("GodSees"): the local server tells it of a
 * network change; it reports nothing.
 */
public final class GodSees {
    private GodSees() {
    }

    public static void networkChange(int networkType) {
    }
}
