package com.bralefen.giftnew.data;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.GiftBurstsBean;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.finder.event.LiveRoomCommonEventData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.pk.PkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorSelectData;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;
import com.bralefen.virtualimage.info.VirtualCurrentBean;
import com.bralefen.wallet.MyWalletCache;

import java.util.List;

/**
 * State of the live room's gift bar: the room and its receivers, the gift picked, the repeat run
 * of the gift bound to the send button, the pay mode and the wait times the server asks for
 * between sends.
 */
public class GiftBottomData {
    public GiftBurstsBean burstsBean = new GiftBurstsBean();
    public GiftModel selectedGift;
    public AuchorBean receiver;
    public AuchorBean liveAuthor;
    public int platform;
    public int source;
    public boolean landscape;
    public boolean videoLand;
    public String feedId;
    public BaseFocusFeed feed;
    public String proomId;
    public String tjdot;
    public String rewardExtra;
    public LiveRoomCommonEventData commonEventData;
    public MultipkGiftAuthorSelectData multipkSelectData;
    public ProomGiftAuthorSelectData proomSelectData;
    public PkGiftAuthorSelectData pkSelectData;
    public boolean multiMember;
    public boolean isPking;
    /** Whether gifts are paid from the beike balance (pay type 909). */
    public boolean beikeMode;
    public boolean supportVirtualGift;
    public boolean support3dGift;
    public VirtualCurrentBean currentVirtualBean;
    public String virtualImage;
    public boolean giftViewShowing;
    public boolean sayHello;
    public boolean sendViewChanged;
    public GiftExtraTitleBean extraTitle;
    public List<GiftCustomRepeatBean> customRepeatList;
    /** Seconds to wait after a send before the next one (server's wait_time). */
    public int waitTime;
    /** Seconds left of the current wait; 0 when none runs. */
    public int waitRemaining;
    /** Shortest time between two repeat steps, in seconds (server's repeat_wait_time). */
    public float repeatWaitTime;
    /** Set when the repeat run is ended by hand, so no wait follows it. */
    public boolean timerCanceled;

    /**
     * The uids a gift goes to, comma-joined: the receiver's list when a gift goes to several, else
     * the receiver's uid; "" without a receiver.
     */
    public String getReceiverUids() {
        if (receiver == null) {
            return "";
        }
        if (!TextUtils.isEmpty(receiver.receverUids)) {
            return receiver.receverUids;
        }
        return receiver.getUid() == null ? "" : receiver.getUid();
    }

    /** Whether the whole mic row (party room) or every author (multi-PK) is picked. */
    public boolean isSelectAllMic() {
        return (proomSelectData != null && proomSelectData.isSelectAll())
                || (multipkSelectData != null && multipkSelectData.isSelectAll());
    }

    /** How many receivers a send reaches: the picked users of a whole-row pick, else the one receiver. */
    public int getReceiverCount() {
        if (proomSelectData != null && proomSelectData.isSelectAll()) {
            return proomSelectData.getSelectCount();
        }
        if (multipkSelectData != null && multipkSelectData.isSelectAll()) {
            return multipkSelectData.getSelectCount();
        }
        return receiver == null ? 0 : 1;
    }

    /** Whether the PK the gift goes to is an official one. */
    public boolean isOfficialPk() {
        return pkSelectData != null && pkSelectData.pkInfoBean != null && pkSelectData.pkInfoBean.isOfficial();
    }

    /**
     * How many steps of the bound gift the balance of payType (909 beike, 804 vouchers, else the
     * wallet) pays for, with every receiver paid for; unbounded for a free gift.
     */
    public long getMaxRepeatCount(int payType) {
        GiftModel gift = burstsBean.giftBean;
        long price = gift == null ? 0L : gift.getRealAmount() * Math.max(getReceiverCount(), 1);
        if (price <= 0L) {
            return Long.MAX_VALUE;
        }
        long balance = payType == 909 ? MyWalletCache.getBeiKeBalance()
                : payType == 804 ? MyWalletCache.getVoucherBalance() : MyWalletCache.getBalance();
        return Math.max(balance, 0L) / price;
    }

    /** Drops the repeat run and the image built for it; the picked gift, room and receivers stay. */
    public void clearSendState() {
        burstsBean = new GiftBurstsBean();
        virtualImage = null;
    }
}
