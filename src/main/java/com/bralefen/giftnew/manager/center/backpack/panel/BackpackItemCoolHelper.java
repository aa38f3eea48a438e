package com.bralefen.giftnew.manager.center.backpack.panel;

import com.bralefen.network.HttpUtilsLite;

/**
 * The clock that the backpack panel judges item cooldowns by: the server's time in seconds (the
 * device clock corrected by the offset the last server answer gave), so a wrong device clock does
 * not end or stretch a cooldown.
 */
public class BackpackItemCoolHelper {

    /** Now, in server seconds. */
    public long getCoolTime() {
        return HttpUtilsLite.getServerTime() / 1000;
    }
}
