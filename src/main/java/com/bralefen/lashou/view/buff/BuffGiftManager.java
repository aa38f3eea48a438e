package com.bralefen.lashou.view.buff;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.View;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.network.HttpUtilsLite;
import com.prinono.zego.bean.HostSyncPullBean;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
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
    /** Server time minus the device clock since boot (which no clock setting moves), in seconds, as of the last buff. */
    private long serverOffsetSeconds;
    private boolean enabled = true;

    /**
     * What the room's buff view hears: a buff starts and shows (its message, icon and effect),
     * its icon changes, its count-down ticks, it ends.
     */
    public interface OnBuffGiftListener {
        void onBuffStart();

        void hideBuff();

        void showBuff(ChatBuffBean chatGift, String buffIcon, GiftEffectModel effectModel, EffectAnimCallback effectAnimCallback);

        /** True keeps the next buff from being shown. */
        boolean isInterceptBuff();

        FlyManager getFlyManager();

        void updateBuffIcon(String buffIcon);

        void updateCountDown(String countDownText);
        // Called by the legacy room (LiveBase) under these names.
        default void onBuffHide() { }
        default void onBuffShow(com.bralefen.lashou.view.buff.ChatBuffBean chatBuffBean, String str, com.bralefen.detail.gift.model.GiftEffectModel giftEffectModel, com.bralefen.gift.anim.EffectAnimCallback effectAnimCallback) { }
        default boolean isEnabled() { return false; }
        default void onBuffIcon(String str) { }
        default void onBuffTime(String str) { }
    }

    private OnBuffGiftListener listener;
    private PriceBuffGiftView buffView;
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private String authorId = "";
    private boolean proom;
    /** The buff type shown now, or null. */
    private String shownType;
    /** Runs the count-down on the main thread; made with the first buff shown, let go on destroy. */
    private Handler handler;
    private final Runnable tick = this::tick;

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
        serverOffsetSeconds = serverTimeSeconds - SystemClock.elapsedRealtime() / 1000;
        long end = bean.total_endtime > 0 ? bean.total_endtime : serverTimeSeconds + bean.buff_time;
        buffs.put(bean.buff_type, bean);
        endTimes.put(bean.buff_type, end);
        String icon = null;
        if (showIcon) {
            GiftModel gift = GiftManagerCache.getInstance().getGiftModel(String.valueOf(bean.giftid));
            icon = gift == null ? null : gift.icon;
        }
        ChatBuffBean chat = new ChatBuffBean();
        chat.auchor = bean.active_buff_info;
        chat.property = new GiftPropertyBean();
        chat.property.buff_type = bean.buff_type;
        chat.property.buff_biz_type = bean.buff_biz_type;
        chat.property.buff_ratio = bean.buff_ratio;
        chat.property.buff_time = bean.buff_time;
        chat.property.buff_effect = bean.buff_effect;
        chat.property.buff_room_effect = bean.buff_room_effect;
        show(bean.buff_type, chat, icon, bean.buff_effect);
    }

    /**
     * A buff gift the room received: it starts (or lengthens) its buff type until the gift's
     * buff end, or for the gift's buff time. False when the gift starts no buff.
     */
    public synchronized boolean acceptBuffGift(ChatGift gift) {
        if (gift == null || !gift.isBuffGift()) {
            return false;
        }
        GiftPropertyBean property = gift.mGiftBean.property;
        serverOffsetSeconds = HttpUtilsLite.getServerTime() / 1000 - SystemClock.elapsedRealtime() / 1000;
        long now = SystemClock.elapsedRealtime() / 1000 + serverOffsetSeconds;
        long end = gift.buff_total_endtime > 0 ? gift.buff_total_endtime : now + property.buff_time;
        if (end <= now) {
            return false;
        }
        HostSyncPullBean.BuffPrice bean = new HostSyncPullBean.BuffPrice();
        bean.buff_type = property.buff_type;
        bean.buff_biz_type = property.buff_biz_type;
        bean.buff_ratio = property.buff_ratio;
        bean.buff_time = property.buff_time;
        bean.buff_effect = property.buff_effect;
        bean.buff_room_effect = property.buff_room_effect;
        bean.active_buff_info = gift.mAuthorBean;
        buffs.put(bean.buff_type, bean);
        endTimes.put(bean.buff_type, end);
        ChatBuffBean chat = new ChatBuffBean();
        chat.auchor = gift.mAuthorBean;
        chat.property = property;
        show(bean.buff_type, chat, gift.mGiftBean.icon, property.buff_effect);
        return true;
    }

    /** Tells the listener and the view of a running buff and starts its count-down. */
    private void show(String type, ChatBuffBean chat, String icon, GiftEffectModel effect) {
        if (!hasBuff(type) || (listener != null && listener.isInterceptBuff())) {
            return;
        }
        boolean started = shownType == null;
        shownType = type;
        if (listener != null) {
            if (started) {
                listener.onBuffStart();
            }
            listener.showBuff(chat, icon, effect, null);
        }
        if (buffView != null) {
            buffView.showBuff();
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(tick);
        tick();
    }

    /** Once a second: the shown buff's time left as mm:ss, until it ends and is hidden. */
    private synchronized void tick() {
        if (shownType == null || handler == null) {
            return;
        }
        if (!hasBuff(shownType)) {
            shownType = null;
            if (listener != null) {
                listener.hideBuff();
            }
            if (buffView != null) {
                buffView.hideBuff();
            }
            return;
        }
        long left = endTimes.get(shownType) - (SystemClock.elapsedRealtime() / 1000 + serverOffsetSeconds);
        String text = String.format(Locale.US, "%02d:%02d", left / 60, left % 60);
        if (listener != null) {
            listener.updateCountDown(text);
        }
        if (buffView != null) {
            buffView.setCountDown(text);
        }
        handler.postDelayed(tick, 1000);
    }

    public synchronized void setOnBuffGiftListener(OnBuffGiftListener listener) {
        this.listener = listener;
    }

    public synchronized void attachView(PriceBuffGiftView view) {
        this.buffView = view;
    }

    /** The room page's buff layer: the buff view is put into it. */
    public synchronized void setContainer(View container) {
        if (container instanceof ViewGroup) {
            PriceBuffGiftView view = new PriceBuffGiftView(container.getContext());
            ((ViewGroup) container).addView(view);
            attachView(view);
        }
    }

    /** In full screen the buff view is hidden; the buff keeps running. */
    public synchronized void onFullScreenChanged(boolean fullScreen) {
        if (buffView != null) {
            buffView.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        }
    }

    /** Hides the buff shown now and stops its count-down; the buff still counts for prices. */
    public synchronized void stopCurrent() {
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
        if (shownType == null) {
            return;
        }
        shownType = null;
        if (listener != null) {
            listener.hideBuff();
        }
        if (buffView != null) {
            buffView.hideBuff();
        }
    }

    public synchronized void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public synchronized void setAuthorId(String authorId) {
        this.authorId = authorId == null ? "" : authorId;
    }

    public synchronized void setProom(boolean proom) {
        this.proom = proom;
    }

    /** The room is left: the count-down stops, the view and listener are let go, buffs dropped. */
    public synchronized void destroy() {
        if (handler != null) {
            handler.removeCallbacks(tick);
            handler = null;
        }
        shownType = null;
        listener = null;
        buffView = null;
        activity = new WeakReference<>(null);
        buffs.clear();
        endTimes.clear();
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
        long now = SystemClock.elapsedRealtime() / 1000 + serverOffsetSeconds;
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

    // ---- The legacy room (LiveBase) calls these. ----

    private String relateId;

    /** Hiding the price buff (the room's layout asks for it) stops its showing. */
    public synchronized void setHidden(boolean hidden) {
        setEnabled(!hidden);
    }

    public synchronized void setRelateId(String relateId) {
        this.relateId = relateId;
    }

    private boolean buffFlyScreen;

    /** The room's features: whether a buff gift shows its fly-screen banner. */
    public synchronized void applyAvailableFeatures(com.bralefen.dispatch.bean.AvailableFeaturesBean bean) {
        buffFlyScreen = bean != null && bean.getBuff_gift_flyscreen();
    }

    /** A gift of the room that a running buff takes; outside a party room only. */
    public synchronized boolean handleBuffGift(ChatGift gift, boolean allowed) {
        return allowed && acceptBuffGift(gift);
    }
}
