package com.bralefen.lashou.view.buff;

import android.text.TextUtils;

import com.bralefen.detail.gift.model.GiftModel;
import com.prinono.zego.bean.HostSyncPullBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The room's running buffs (e.g. "price": a discount factor on gift prices), one per buff type,
 * each until its end time. The gift panel asks whether a buff runs and by which factor a price is
 * multiplied; a gift that is itself a buff gift or carries its own discount takes no room buff.
 */
public class BuffGiftManager {

    private static final BuffGiftManager INSTANCE = new BuffGiftManager();

    /** Buff type to the buff the room last received for it. */
    private final Map<String, HostSyncPullBean.BuffPrice> buffs = new HashMap<>();
    /** Buff type to its end, in server seconds. */
    private final Map<String, Long> endTimes = new HashMap<>();
    /** Server time minus local time, in seconds, as of the last buff. */
    private long serverOffsetSeconds;
    private boolean enabled = true;

    public static BuffGiftManager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the room buff leaves this gift alone: a buff gift (it sets the buff off) and a gift
     * with its own discount keep their price. The platform is the caller's gift platform.
     */
    public static boolean isBuffExcluded(String platform, GiftModel gift) {
        return gift == null || gift.isBuffGift() || gift.discount > 0;
    }

    public static boolean isBuffExcluded(int platform, GiftModel gift) {
        return isBuffExcluded(String.valueOf(platform), gift);
    }

    /**
     * A buff from the room's sync: it runs until total_endtime, or when that is unknown, for
     * buff_time seconds from the server time given.
     */
    public synchronized void onNewBuff(HostSyncPullBean.BuffPrice bean, long serverTimeSeconds, boolean showIcon) {
        if (bean == null || TextUtils.isEmpty(bean.buff_type)) {
            return;
        }
        serverOffsetSeconds = serverTimeSeconds - System.currentTimeMillis() / 1000;
        long end = bean.total_endtime > 0 ? bean.total_endtime : serverTimeSeconds + bean.buff_time;
        buffs.put(bean.buff_type, bean);
        endTimes.put(bean.buff_type, end);
    }

    /** Whether a buff of this type runs now (and buffs are switched on). */
    public synchronized boolean hasBuff(String type) {
        if (!enabled || type == null) {
            return false;
        }
        Long end = endTimes.get(type);
        if (end == null) {
            return false;
        }
        long now = System.currentTimeMillis() / 1000 + serverOffsetSeconds;
        if (now >= end) {
            buffs.remove(type);
            endTimes.remove(type);
            return false;
        }
        return true;
    }

    /** The factor a price is multiplied by under this buff: 1 while none runs. */
    public synchronized float getBuffRatio(String type) {
        if (!hasBuff(type)) {
            return 1f;
        }
        return buffs.get(type).buff_ratio;
    }

    /**
     * A send the server refused for its buff price (errno 2215): the buffs the room last told no
     * longer hold, so they are dropped until the room's next sync tells them again. A gift the room
     * buff leaves alone changes nothing.
     */
    public synchronized void refreshBuff(GiftModel gift) {
        if (isBuffExcluded(0, gift)) {
            return;
        }
        buffs.clear();
        endTimes.clear();
    }

    /** Switches the room buffs on or off; while off no buff counts. */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
