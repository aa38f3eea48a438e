// Stand-in for the media player core's factory (see AbstractPlayer.java). The native core is not in
// this build, so no player core can be made: PlayerControl.PlayerCreate then answers -1 and skips
// every later call.
package com.ixnovia.player;

public final class PlayerFactory {

    private PlayerFactory() {
    }

    /** The player core for a display kind; none here. */
    public static AbstractPlayer get_player_core(int displayCategory) {
        return null;
    }
}
