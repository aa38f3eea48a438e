package com.bralefen.detail.refactor.livefeature;

import android.text.TextUtils;

import com.bralefen.detail.refactor.BaseStateBean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State of a watched live room: on top of the common state, whether the room is a public room,
 * a party room or in (multi) PK, and the gift platform that the room's H5 game may switch to.
 */
public class LiveStateBean extends BaseStateBean {

    /** Platform of the room's own gift list when no H5 game has asked for another. */
    public static final int DEFAULT_GIFT_PLATFORM = 1;

    public boolean isPRoom;
    public boolean isMultiPk;
    public boolean isSimpleUI;
    public boolean isSpecial;

    private boolean partyRoom;
    private boolean h5Play;
    private int h5GiftPlatform;
    private boolean giftPlatformSkipPk;
    private OnLiveDataChangeListener liveDataChangeListener;
    private OnPRoomDataChangeListener pRoomDataChangeListener;

    public interface OnLiveDataChangeListener {
        void onGiftListRefresh();

        void onAnchorChanged();

        void onH5GiftPlatform(int type, JSONObject capability, JSONArray members, String groupId);
        // Called by the legacy room (LiveBase) under these names.
        default void onLinkState(boolean isLink) { }
        default void onChatState(boolean isRegStreamChat) { }
        default void onChatVisible(boolean isChatVisible) { }
        default void onDanmuCount(int count) { }
        default void onBottomEnabled(boolean isEnable) { }
        default void onUnreadCount(com.bralefen.main.message.chatlist.MessageUnReadNumBean n) { }
        default void onFollowChanged(boolean isSuccess, com.bralefen.user.bean.UserBean bean) { }
        default void onPushDialog(com.bralefen.base.disturb.PushActiveDialogBean b) { }
        default void onGiftTime(long time) { }
        default void onUserInfo(com.bralefen.user.bean.UserBean bean) { }
        default void onGiftListBean(com.bralefen.detail.gift.model.list.GiftHalfBean bean) { }
        default void onLianmai(com.bralefen.push.bean.PushLianmaiBean bean) { }
        default void onHostFocusNumber(long number) { }
        default void onPkInfo(com.prinono.zego.bean.LinkPkGetPkInfoBean data) { }
        default void onPushMessage(com.bralefen.push.bean.BasePushMessage message) { }
        default void onLiveStateCode(Integer code) { }
        default void onPushSimu(com.bralefen.push.bean.PushSimuBean bean) { }
        default void onLashouPush(com.bralefen.lashou.bean.LashouPushActivityBean bean) { }
    }

    /**
     * What a party room's setting manager and the legacy party room hear of the room: its link
     * (pushes and data changes, the end of a link), its info, name, cover, avatar and counts, its
     * income, its end. Each hearer takes the ones it needs.
     */
    public interface OnPRoomDataChangeListener {
        default void onRoomLinkChanged(com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean pRoomLinkBean) {
        }

        default void onRoomInfoChanged(com.bralefen.bean.feed.PRoomBean roomInfo) {
        }

        default void onIncomeChanged(long proomincome) {
        }

        default void onPRoomEnded() {
        }

        default void onLinkMessage(com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean pRoomLinkBean) {
        }

        default void onLinkDataChanged(com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean linkBean, long time) {
        }

        default void onLinkStopped(com.bralefen.live.layout.bean.LiveMicLayoutBean layoutBean) {
        }

        default void onCountChanged(long count) {
        }

        default void onNameChanged(String prname) {
        }

        default void onCoverPicked(String path) {
        }

        default void onAvatarPicked(String path) {
        }
    }

    public void setOnLiveDataChangeListener(OnLiveDataChangeListener listener) {
        this.liveDataChangeListener = listener;
    }

    public boolean isPK() {
        return mLiveFeed != null && mLiveFeed.pkStatus != null;
    }

    public boolean isPartyRoom() {
        return partyRoom;
    }

    public void setPartyRoom(boolean partyRoom) {
        this.partyRoom = partyRoom;
    }

    public boolean isSupportLink() {
        return mLiveFeed != null && mLiveFeed.allLink();
    }

    public String getProomId() {
        if (mLiveFeed == null || TextUtils.isEmpty(mLiveFeed.publicroom)) {
            return "";
        }
        return mLiveFeed.publicroom;
    }

    public void setH5Play(boolean playing) {
        this.h5Play = playing;
    }

    /** The H5 game's gift platform while it has set one, else the room's own. */
    public int getGiftPlatform() {
        return h5GiftPlatform > 0 ? h5GiftPlatform : DEFAULT_GIFT_PLATFORM;
    }

    public boolean getGiftPlatfromSkipPK() {
        return giftPlatformSkipPk;
    }

    /**
     * The room's H5 game switches the gift panel: {type, capability{skip_pk}, members, group_id}.
     * A missing or zero type gives the room's own platform back. The gift list owner is told.
     */
    public void setH5GiftPlatform(JSONObject value) {
        int type = value == null ? 0 : value.optInt("type");
        JSONObject capability = value == null ? null : value.optJSONObject("capability");
        JSONArray members = value == null ? null : value.optJSONArray("members");
        String groupId = value == null ? "" : value.optString("group_id");
        h5GiftPlatform = type;
        giftPlatformSkipPk = capability != null && capability.optBoolean("skip_pk");
        if (liveDataChangeListener != null) {
            liveDataChangeListener.onH5GiftPlatform(getGiftPlatform(), capability, members, groupId);
        }
    }

    public void setOnPRoomDataChangeListener(OnPRoomDataChangeListener listener) {
        this.pRoomDataChangeListener = listener;
    }

    /** A party room's income (its message carries no day): the day already held stays. */
    public void setIncome(long income) {
        updateIncome(mIncomeDay, income);
        if (pRoomDataChangeListener != null) {
            pRoomDataChangeListener.onIncomeChanged(income);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        liveDataChangeListener = null;
        pRoomDataChangeListener = null;
    }
}
