package com.bralefen.imgift.data;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.GiftHalfBean;

import android.text.TextUtils;

/**
 * The IM chat gift panel's state, held by ImChatGiftViewManager: the room and receiver, the
 * selected gift, and the switches that decide which gifts may be picked and sent.
 */
public class GiftViewData {
    public int platform = -1;
    public int source;
    public String feedId;
    public String publicRoomId;
    public AuchorBean anchor;
    public AuchorBean receiver;
    public GiftModel selectedGift;
    public GiftHalfBean giftHalf;
    public boolean landscape;
    public boolean portrait = true;
    public boolean fullscreen;
    public boolean support3DGift;
    public boolean supportVirtualGift;
    public boolean showGiftNew;
    public boolean customRepeatNormalSwitch = true;
    public boolean customRepeatPkSwitch;
    public boolean repeatRestricted;
    public boolean gameMode;
    public boolean singleSend;
    public boolean expEnabled = true;
    public int pendingCount = 1;
    public int quanmaiSize = 1;
    public String redPacketExtra;

    /** A room to send into: the chat's feed id. */
    public boolean isLiving() {
        return !TextUtils.isEmpty(feedId);
    }

    public boolean isRepeatRestricted() {
        return repeatRestricted;
    }

    public boolean isGameMode() {
        return gameMode;
    }

    public boolean isSingleSend() {
        return singleSend;
    }

    /** Nothing to send without a selected gift. */
    public boolean isSendDisabled() {
        return selectedGift == null;
    }

    /** Source 234 shows no pay switch, as the panel's icon updates read it. */
    public boolean isPayIconHidden() {
        return source == 234;
    }

    public int getQuanmaiSize() {
        return quanmaiSize;
    }

    public boolean isExpEnabled() {
        return expEnabled;
    }
}
