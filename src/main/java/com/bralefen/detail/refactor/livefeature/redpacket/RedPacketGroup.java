package com.bralefen.detail.refactor.livefeature.redpacket;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatRenqiRedPacket;
import com.bralefen.bean.chat.ChatWorldRedPacket;
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.detail.Comment.PackageManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.RedPacketSubscriptCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The red packets of a live room: world red packets announced by chat (types 145 and 146) or
 * counted by the room's pocket answer, popularity (renqi) red packets from chat type 275 or the
 * feed, and the live share red packet. It keeps the waiting packets, mirrors them to the subscript
 * (corner badge) area through RedPacketSubscriptCallback, and asks its OnRedPacketListener to show
 * the red packet dialog, which stays "showing" until dismiss().
 */
public class RedPacketGroup {

    private static final String TAG = "RedPacketGroup";

    /**
     * What the room does for the group: show the dialog, the notice of a new world packet and the
     * profile of a user, lock rotation while a dialog is up.
     */
    public interface OnRedPacketListener {
        void onRedPacketDismiss();

        void setRotateLock(boolean rotateLock);

        void showNotice(WorldRedPacketItemBean notice);

        void showRedPacketDialog(boolean hiddenOther, String titleStr, WorldRedPacketItemBean itemBean,
                                 RenqiRedPacketInfo redPacketInfo, boolean isRenqi);

        void onUserInfo(AuchorBean user);

        void onRedPacketEnd();

        void onRedPacketItem(WorldRedPacketItemBean itemBean);

        boolean isProom();

        /** The red packet's entry showed or hid (the game room, GameBase, hears these). */
        default void onShow() {
        }

        default void onHide() {
        }
        // Called by the legacy room (LiveBase) under these names.
        default void onWorldRedPacketOpened(com.bralefen.bean.wallet.WorldRedPacketItemBean worldRedPacketItemBean) { }
        default void onRedPacketResult(boolean z, String str, com.bralefen.bean.wallet.WorldRedPacketItemBean worldRedPacketItemBean, com.bralefen.bean.RenqiRedPacketInfo renqiRedPacketInfo, boolean z2) { }
        default void onRedPacketShow() { }
        default void onWorldRedPacket(com.bralefen.bean.wallet.WorldRedPacketItemBean worldRedPacketInfo) { }
        default void onUserClick(com.bralefen.bean.AuchorBean auchorBean) { }
    }

    /**
     * Told about every popularity red packet the group receives, so the room can animate it.
     */
    public interface ChipGiftAnimationListener {
        void onRenqiRedPacket(RenqiRedPacketInfo renqiRedPacketInfo);
    }

    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private RedPacketSubscriptCallback subscriptCallback;
    private PackageManager packageManager;
    private ViewGroup chipContainer;
    private OnRedPacketListener listener;
    private ChipGiftAnimationListener chipListener;

    private AuchorBean author;
    private String authorUid;
    private String relateId;
    private String roomId;

    private final List<RenqiRedPacketInfo> renqiPackets = new ArrayList<>();
    private final List<WorldRedPacketItemBean> worldPackets = new ArrayList<>();
    /**
     * World red packets waiting in the room as the pocket answer counts them.
     */
    private long worldCount;
    private RenqiRedPacketInfo shareRedPacket;

    private boolean showing;
    private boolean clearMode;
    private boolean enabled = true;

    public void init(Activity activity, RedPacketSubscriptCallback callback, PackageManager packageManager,
                     ViewGroup chipContainer) {
        this.activityRef = new WeakReference<>(activity);
        this.subscriptCallback = callback;
        this.packageManager = packageManager;
        this.chipContainer = chipContainer;
    }

    public void setOnRedPacketListener(OnRedPacketListener listener) {
        this.listener = listener;
    }

    public void setChipGiftAnimationListener(ChipGiftAnimationListener listener) {
        this.chipListener = listener;
    }

    public void setAuthor(AuchorBean author) {
        this.author = author;
        this.authorUid = author == null ? null : author.uid;
    }

    public void updateAuthorUid(String uid) {
        this.authorUid = uid;
    }

    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Red packet messages of the chat: a world packet is kept and announced, a popularity packet
     * is added. Other messages are ignored.
     */
    public void handleChat(BaseChat chat) {
        if (chat instanceof ChatWorldRedPacket) {
            addWorldRedPacket(((ChatWorldRedPacket) chat).worldRedPacket);
        } else if (chat instanceof ChatRenqiRedPacket) {
            addRenqiRedPacket(activityRef.get(), ((ChatRenqiRedPacket) chat).renqiRedPacketInfo, false);
        }
    }

    private void addWorldRedPacket(WorldRedPacketItemBean bean) {
        if (bean == null) {
            return;
        }
        for (WorldRedPacketItemBean one : worldPackets) {
            if (TextUtils.equals(one.ts_id, bean.ts_id)) {
                return;
            }
        }
        worldPackets.add(bean);
        if (subscriptCallback != null) {
            subscriptCallback.configWorldRedPacketSkin(bean);
            if (!clearMode) {
                subscriptCallback.updateWorldRedPacket(bean, relateId);
            }
        }
        if (listener != null) {
            listener.showNotice(bean);
        }
    }

    /**
     * Adds a popularity red packet, or replaces the one with the same ts id. With show the dialog
     * opens at once.
     */
    public void addRenqiRedPacket(Activity activity, RenqiRedPacketInfo info, boolean show) {
        if (info == null) {
            return;
        }
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
        removeRenqi(info.tsId);
        renqiPackets.add(info);
        if (subscriptCallback != null) {
            subscriptCallback.setRenqiRedPacketTime(info.leftTime);
            subscriptCallback.updateRenqiRedPacketStatus(info.status);
        }
        if (chipListener != null) {
            chipListener.onRenqiRedPacket(info);
        }
        if (show) {
            showDialog(null, info);
        }
    }

    private void removeRenqi(String tsId) {
        Iterator<RenqiRedPacketInfo> it = renqiPackets.iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(it.next().tsId, tsId)) {
                it.remove();
            }
        }
    }

    /**
     * The room's pocket answer: how many world red packets wait in the room. With none, and none
     * announced by chat, the badge is hidden.
     */
    public void showWorldRedPacket(GetPocketWorldRedPKGBean bean) {
        worldCount = bean == null ? 0 : bean.has_redpacket;
        if (worldCount <= 0 && worldPackets.isEmpty() && subscriptCallback != null) {
            subscriptCallback.updateWorldRedPacket(null, relateId);
        }
    }

    /**
     * The live share red packet of the feed; the subscript area shows it, started or not.
     */
    public void showShareRedPacket(RenqiRedPacketInfo info) {
        if (info == null) {
            return;
        }
        shareRedPacket = info;
        if (subscriptCallback != null) {
            boolean isHost = authorUid != null && TextUtils.equals(authorUid, UserUtilsLite.getUserId());
            subscriptCallback.onFetchLiveShareRedPacket(info, isHost, info.isStarted());
        }
    }

    /**
     * The corner widget was tapped: the newest world packet is handed to the room and its dialog
     * opens; without one, the first popularity packet opens.
     */
    public void showWidgetRedPacket() {
        if (!worldPackets.isEmpty()) {
            WorldRedPacketItemBean world = worldPackets.get(worldPackets.size() - 1);
            if (listener != null) {
                listener.onRedPacketItem(world);
            }
            showDialog(world, null);
        } else if (!renqiPackets.isEmpty()) {
            showDialog(null, renqiPackets.get(0));
        }
    }

    /**
     * Opens the dialog of the first waiting packet, popularity packets first. from names the entry
     * that asked (for the log).
     */
    public void showRedPacket(Activity activity, String from) {
        LivingLog.d(TAG, "showRedPacket from " + from);
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
        if (!renqiPackets.isEmpty()) {
            showDialog(null, renqiPackets.get(0));
        } else if (!worldPackets.isEmpty()) {
            showDialog(worldPackets.get(worldPackets.size() - 1), null);
        }
    }

    private void showDialog(WorldRedPacketItemBean world, RenqiRedPacketInfo renqi) {
        if (!enabled || listener == null) {
            return;
        }
        String title = "";
        if (renqi != null && renqi.senderUserInfo != null) {
            title = renqi.senderUserInfo.getVerifiedName();
        }
        showing = true;
        listener.setRotateLock(true);
        listener.showRedPacketDialog(true, title == null ? "" : title, world, renqi, renqi != null);
    }

    /**
     * A related author was asked for: when a popularity packet of this feed waits, its dialog opens
     * and true is returned; otherwise the room handles it.
     */
    public boolean handleRelateAuthor() {
        for (RenqiRedPacketInfo info : renqiPackets) {
            if (relateId != null && TextUtils.equals(info.feedId, relateId)) {
                showDialog(null, info);
                return showing;
            }
        }
        return false;
    }

    /**
     * A status for the popularity packets of relateId (all of them when a packet names no feed).
     * NOTHING ends them, and the live share packet too.
     */
    public void updateStatus(long status, String authorUid, String relateId) {
        if (subscriptCallback != null) {
            subscriptCallback.updateRenqiRedPacketStatus((int) status);
        }
        boolean ended = status == RenqiRedPacketInfo.RedPacketStatus.NOTHING;
        Iterator<RenqiRedPacketInfo> it = renqiPackets.iterator();
        while (it.hasNext()) {
            RenqiRedPacketInfo info = it.next();
            if (info.feedId == null || TextUtils.equals(info.feedId, relateId)) {
                info.status = (int) status;
                if (ended) {
                    it.remove();
                }
            }
        }
        if (ended) {
            if (shareRedPacket != null) {
                shareRedPacket = null;
                if (subscriptCallback != null) {
                    subscriptCallback.onLiveShareRedPacketEnd();
                }
            }
            if (listener != null) {
                listener.onRedPacketEnd();
            }
        }
    }

    public boolean hasRedPacket() {
        return !renqiPackets.isEmpty() || !worldPackets.isEmpty() || worldCount > 0 || shareRedPacket != null;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (listener != null) {
            listener.setRotateLock(false);
            listener.onRedPacketDismiss();
        }
    }

    /**
     * In clear mode the world packet badge is hidden; leaving it shows the badge again.
     */
    public void setClearMode(boolean clearMode) {
        this.clearMode = clearMode;
        if (clearMode) {
            if (subscriptCallback != null) {
                subscriptCallback.updateWorldRedPacket(null, relateId);
            }
        } else {
            refresh();
        }
    }

    /**
     * Expanding the red packet bar shows the waiting packets in the subscript area again.
     */
    public void expand(boolean expand) {
        if (expand) {
            refresh();
        }
    }

    /**
     * Hands the current state to the subscript area again.
     */
    public void refresh() {
        if (subscriptCallback == null || clearMode) {
            return;
        }
        WorldRedPacketItemBean world = worldPackets.isEmpty() ? null : worldPackets.get(worldPackets.size() - 1);
        subscriptCallback.updateWorldRedPacket(world, relateId);
        if (!renqiPackets.isEmpty()) {
            RenqiRedPacketInfo info = renqiPackets.get(renqiPackets.size() - 1);
            subscriptCallback.setRenqiRedPacketTime(info.leftTime);
            subscriptCallback.updateRenqiRedPacketStatus(info.status);
        }
    }

    public void onEnterRoom() {
        enabled = true;
    }

    /**
     * Closes an open dialog and takes no new ones until setEnabled(true) or onEnterRoom().
     */
    public void stop() {
        dismiss();
        enabled = false;
    }

    /**
     * Forgets every packet of the room and hides the badges.
     */
    public void reset() {
        dismiss();
        renqiPackets.clear();
        worldPackets.clear();
        worldCount = 0;
        shareRedPacket = null;
        if (subscriptCallback != null) {
            subscriptCallback.updateWorldRedPacket(null, relateId);
            subscriptCallback.updateRenqiRedPacketStatus(RenqiRedPacketInfo.RedPacketStatus.NOTHING);
        }
    }

    public void release() {
        reset();
        listener = null;
        chipListener = null;
        subscriptCallback = null;
        activityRef.clear();
    }

    public void onDestroy() {
        packageManager = null;
        chipContainer = null;
        author = null;
    }

    /** The room's red packet state changed (H5 plugin); the group loads it again for its room. */
    public void onStatus(String relateId) {
        if (relateId == null || relateId.equals(this.relateId)) {
            refresh();
        }
    }

    // ---- The legacy room (LiveBase) calls these. ----

    private String action;

    /** The room's red-packet action (the sync's "action" field) that the next check reports. */
    public void updateAction(String action) {
        this.action = action;
    }

    /** The room's red-packet state from its sync: whether it has one, for which room. */
    public void checkRedPacket(long hasRedPacket, String action, String relateId) {
        updateAction(action);
        updateStatus(hasRedPacket, authorUid, relateId);
    }

    /** Shows the share of a grabbed packet that waits; false when none waits. */
    public boolean consumeShare() {
        if (shareRedPacket == null) {
            return false;
        }
        RenqiRedPacketInfo info = shareRedPacket;
        shareRedPacket = null;
        showShareRedPacket(info);
        return true;
    }

    /** Following the anchor may open packets that need a follow. */
    public void onFollowed() {
        refresh();
    }

    public void onUiHiddenChanged(boolean hidden) {
        setClearMode(hidden);
    }
}
