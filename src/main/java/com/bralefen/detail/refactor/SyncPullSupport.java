/*
 * Routes sync-pull messages to the caller. Each listener is registered on SyncPull or HostSyncPull
 * for one topic, checks that its payload field is present, usually compares the message key with
 * the current room or host room id, and passes survivors on with the topic name. Room-level topics
 * go to SyncSupportListener and host-level topics to HostSyncSupportListener. The ids are set
 * through setRoomId and setHostRoomId and are read each time a message arrives, so they can change
 * after register(). register() and unregister() add and remove the same listener objects, so they
 * must be called on the same instance.
 */
package com.bralefen.detail.refactor;

import android.text.TextUtils;

import com.bralefen.utils.LivingLog;
import com.prinono.zego.HostSyncPull;
import com.prinono.zego.SyncPull;
import com.prinono.zego.bean.HostSyncPullBean;
import com.prinono.zego.bean.SyncPullBean;

public class SyncPullSupport {
    /**
     * Receives room-level topics. unregister() sets it to null, so after that room messages are
     * still filtered but reach no one.
     */
    private SyncSupportListener syncSupportListener;
    private HostSyncSupportListener hostSyncSupportListener;
    public SyncPullSupport(SyncSupportListener syncSupportListener, HostSyncSupportListener hostSyncSupportListener) {
        this.syncSupportListener = syncSupportListener;
        this.hostSyncSupportListener = hostSyncSupportListener;
    }

    /**
     * Compares roomId with the key using plain TextUtils.equals and has no emptiness check, so it
     * passes when both are null. Only messages carrying room_notice are forwarded.
     */
    private SyncPull.OnSyncPullListener roomNoticeListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onLinkSyncPull(SyncPullBean bean) {
            if (bean.msg != null) {
                if (!TextUtils.equals(roomId, bean.key)) {
                    LivingLog.e("H5PluginManager", "invalid roomid " + " relateID=" + roomId + ", key=" + bean.key);
                    return;

                }
                if (bean.msg.room_notice != null) {
                    if (syncSupportListener != null) {
                        syncSupportListener.onSyncPull("room_notice", bean);
                    }
                }
            }
        }
    };
    /**
     * Unlike the room-notice listener, this drops every message while roomId is null or empty, so
     * nothing is forwarded before setRoomId or after reset().
     */
    private SyncPull.OnSyncPullListener linkMicListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onLinkSyncPull(SyncPullBean bean) {
            if (bean.msg != null) {
                if (TextUtils.isEmpty(roomId) || !TextUtils.equals(roomId, bean.key)) {
                    // A mismatched room is logged and dropped, never forwarded.
                    LivingLog.e("H5PluginManager", "invalid roomid " + " relateID=" + roomId + ", key=" + bean.key);
                    return;

                }
                if (bean.msg.link_mic != null) {
                    if (syncSupportListener != null) {
                        syncSupportListener.onSyncPull("link_mic", bean);
                    }

                }
            }
        }
    };
    /**
     * Has no room check: any message with activity_icon is forwarded, whatever its key.
     */
    private final SyncPull.OnSyncPullListener activityIconListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onLinkSyncPull(SyncPullBean bean) {
            if (bean.msg == null || bean.msg.activity_icon == null) {
                return;
            }
            if (syncSupportListener != null) {
                syncSupportListener.onSyncPull("activity_icon", bean);
            }
        }
    };

    private SyncPull.OnSyncPullListener battleRankListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onLinkSyncPull(SyncPullBean bean) {
            // A mismatched room returns silently, without the log that the link_mic and h5_wan
            // checks write.
            if (TextUtils.isEmpty(roomId) || !TextUtils.equals(roomId, bean.key)) {
                return;
            }
            if (bean != null && bean.msg != null) {

                if (bean.msg.battle_report_update_rank != null) {
                    if (syncSupportListener != null) {
                        syncSupportListener.onSyncPull("battle_report_update_rank", bean);
                    }

                }
            }
        }
    };
    //抽奖
    private final SyncPull.OnSyncPullListener lotteryListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onLinkSyncPull(SyncPullBean bean) {
            if (!TextUtils.equals(roomId, bean.key)) {
                return;
            }

            if (bean.msg == null || bean.msg.lottery_v2 == null || bean.msg.lottery_v2.info == null) {
                return;
            }
            // Only status 1 is forwarded. A different status, or a message missing lottery_v2 or
            // its info, is dropped after the room check.
            if (bean.msg.lottery_v2.info.status != 1) {
                return;
            }
            if (bean.msg.lottery_v2 != null) {
                if (syncSupportListener != null) {
                    syncSupportListener.onSyncPull("lottery_v2", bean);
                }

            }

        }
    };

    private SyncPull.OnSyncPullListener h5WanListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onLinkSyncPull(SyncPullBean bean) {
            if (bean.msg != null) {
                // Same empty-or-mismatch rule as link_mic, and the mismatch is logged.
                if (TextUtils.isEmpty(roomId) || !TextUtils.equals(roomId, bean.key)) {
                    LivingLog.e("H5PluginManager", "invalid roomid " + " relateID=" + roomId + ", key=" + bean.key);
                    return;
                }
                if (bean.msg.h5_wan != null) {
                    if (syncSupportListener != null) {
                        syncSupportListener.onSyncPull("h5_wan", bean);
                    }
                }
            }
        }
    };

    private SyncPull.OnSyncPullListener streamListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onLinkSyncPull(SyncPullBean bean) {
            // The payload check and the room match are combined in one test; a failure is dropped
            // with no log.
            if (bean.msg != null && bean.msg.stream != null && TextUtils.equals(roomId, bean.key)) {
                if (syncSupportListener != null) {
                    syncSupportListener.onSyncPull("stream", bean);
                }
            }
        }
    };
    private SyncPull.OnSyncPullListener compatListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onLinkSyncPull(SyncPullBean bean) {
            if (bean.msg != null && bean.msg.compat != null && TextUtils.equals(roomId, bean.key)) {
                if (syncSupportListener != null) {
                    syncSupportListener.onSyncPull("compat", bean);
                }
            }
        }
    };
    private HostSyncPull.OnSyncPullListener buffPriceListener = new HostSyncPull.OnSyncPullListener() {
        @Override
        public void onLinkSyncPull(HostSyncPullBean bean) {
            // Host topics are matched against hostRoomId rather than roomId and go to the host
            // callback.
            if (bean.msg != null && bean.msg.buff_price != null && TextUtils.equals(hostRoomId, bean.key)) {
                if (hostSyncSupportListener != null) {
                    hostSyncSupportListener.onHostSyncPull("buff_price", bean);
                }
            }
        }
    };

    private HostSyncPull.OnSyncPullListener clubTaskListener = new HostSyncPull.OnSyncPullListener() {
        @Override
        public void onLinkSyncPull(HostSyncPullBean bean) {
            if (bean.msg != null && bean.msg.club_task_target != null
                    && TextUtils.equals(hostRoomId, bean.key)) {
                if (hostSyncSupportListener != null) {
                    hostSyncSupportListener.onHostSyncPull("club_task_target", bean);
                }
            }
        }
    };

    /**
     * Read on every delivery, so a new id changes the filtering of all registered room listeners
     * at once.
     */
    public void setRoomId(String id) {
        roomId = id;
    }

    /**
     * Used only by the four host-topic listeners and read on each delivery, like roomId.
     */
    public void setHostRoomId(String id) {
        hostRoomId = id;
    }

    private String roomId;
    private String hostRoomId;
    private HostSyncPull.OnSyncPullListener externalGiftListener = new HostSyncPull.OnSyncPullListener() {
        @Override
        public void onLinkSyncPull(HostSyncPullBean bean) {
            if (bean.msg != null && bean.msg.external_gift != null && TextUtils.equals(hostRoomId, bean.key)) {
                if (hostSyncSupportListener != null) {
                    hostSyncSupportListener.onHostSyncPull("external_gift", bean);
                }
            }
        }
    };

    private HostSyncPull.OnSyncPullListener giftExtraConfigListener = new HostSyncPull.OnSyncPullListener() {
        @Override
        public void onLinkSyncPull(HostSyncPullBean bean) {
            if (bean.msg != null && bean.msg.gift_extra_config != null && TextUtils.equals(hostRoomId, bean.key)) {
                if (hostSyncSupportListener != null) {
                    hostSyncSupportListener.onHostSyncPull("gift_extra_config", bean);
                }
            }
        }
    };

    /**
     * Each topic string serves both as the registration key and as the key passed to the callback.
     * A new topic therefore needs a listener, a line here and a matching removal in unregister().
     */
    public void register() {
        SyncPull.getInstance().addOnSyncPullListener("h5_wan", h5WanListener);
        SyncPull.getInstance().addOnSyncPullListener("link_mic", linkMicListener);
        SyncPull.getInstance().addOnSyncPullListener("lottery_v2", lotteryListener);
        SyncPull.getInstance().addOnSyncPullListener("activity_icon", activityIconListener);
        SyncPull.getInstance().addOnSyncPullListener("stream", streamListener);
        SyncPull.getInstance().addOnSyncPullListener("battle_report_update_rank", battleRankListener);
        SyncPull.getInstance().addOnSyncPullListener("room_notice", roomNoticeListener);
        SyncPull.getInstance().addOnSyncPullListener("compat", compatListener);
        HostSyncPull.getInstance().addSyncPullListener("buff_price", buffPriceListener);
        HostSyncPull.getInstance().addSyncPullListener("club_task_target", clubTaskListener);
        HostSyncPull.getInstance().addSyncPullListener("external_gift", externalGiftListener);
        HostSyncPull.getInstance().addSyncPullListener("gift_extra_config", giftExtraConfigListener);

    }

    public void unregister () {
        SyncPull.getInstance().removeOnSyncPullListener("h5_wan", h5WanListener);
        SyncPull.getInstance().removeOnSyncPullListener("link_mic", linkMicListener);
        SyncPull.getInstance().removeOnSyncPullListener("lottery_v2", lotteryListener);
        SyncPull.getInstance().removeOnSyncPullListener("activity_icon", activityIconListener);
        SyncPull.getInstance().removeOnSyncPullListener("stream", streamListener);
        SyncPull.getInstance().removeOnSyncPullListener("battle_report_update_rank", battleRankListener);
        SyncPull.getInstance().removeOnSyncPullListener("room_notice", roomNoticeListener);
        SyncPull.getInstance().removeOnSyncPullListener("compat", compatListener);
        HostSyncPull.getInstance().removeOnSyncPullListener("buff_price", buffPriceListener);
        HostSyncPull.getInstance().removeOnSyncPullListener("club_task_target", clubTaskListener);
        HostSyncPull.getInstance().removeOnSyncPullListener("external_gift", externalGiftListener);
        HostSyncPull.getInstance().removeOnSyncPullListener("gift_extra_config", giftExtraConfigListener);
        // Only the room callback is cleared; hostSyncSupportListener stays set.
        syncSupportListener = null;
    }

    public void reset() {
        // Blanks both ids without unregistering. The listeners stay attached and compare incoming
        // keys against the blank ids.
        roomId = "";
        hostRoomId = "";
    }

    public interface SyncSupportListener {
        /**
         * key is the topic the message was registered under, such as link_mic, so one
         * implementation can branch on it.
         */
        void onSyncPull(String key, SyncPullBean bean);
    }

    public interface HostSyncSupportListener {
        void onHostSyncPull(String key, HostSyncPullBean bean);
    }
}
