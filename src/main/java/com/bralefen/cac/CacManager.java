package com.bralefen.cac;

import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.LivingLog;

/**
 * Started when the server answers errno 1189 (the account must pass the cloud anti-cheat check):
 * it announces the check on the event bus, where the screen in front takes it up.
 */
public class CacManager {

    public void start() {
        LivingLog.e("CacManager", "anti-cheat check requested");
        EventBusManager.getInstance().getEventBus().post(this);
    }
}
