package com.bralefen.detail.gift;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.views.GiftProomAuchorListView;
import com.bralefen.detail.gift.views.GiftSendButton;
import com.bralefen.detail.gift.views.gifttop.GiftTopContainerView;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.info.VirtualCurrentBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The room's old gift panel: the gift pages (GiftPagerView) with the picked gift's title above and
 * the send bar below. A picked gift runs through the select processors (login, noble rights,
 * repeat setting) before the panel takes it; a tap on send runs through the send interceptors
 * (privilege level, virtual image) to the send to the server.
 */
public class GiftView extends RelativeLayout {

    /** What the room hears of the panel. */
    public interface GiftViewListener {
        void onShowPkTip(String authorId, String liveId);

        void onPkAuthorSelected(LinkPkGetPkInfoBean.ContextBean.PkinfoBean author);

        void onNewTipsChanged(boolean show);
    }

    /** What the room hears of the party room's receiver list. */
    public interface AuchorSelectCallback {
        void onAuchorSelected(AuchorBean bean);

        void onAuchorUnselected(AuchorBean bean);

        void onAuchorQuanmaiChanged(AuchorBean bean, boolean hasQuanmai);

        void onAuchorFollowClick(AuchorBean bean);

        void onAuchorInfoClick(AuchorBean bean);
    }

    /** What the party room hears of the receiver picks in its gift panel (LivePRoomBase's). */
    public interface PRoomAuthorListener {
        void onAuthorSelected(AuchorBean auchor);

        void onAuthorUnselected(AuchorBean auchor);

        void onAuthorChecked(AuchorBean auchor, boolean on);

        void onFollowClick(AuchorBean auchor);

        void onAvatarClick(AuchorBean auchor);

        void onClearSelection();
    }

    /** The gift the send goes with, as the select chain left it. */
    public static class Selection {
        public GiftModel giftModel;
    }

    /** The running repeat of the picked gift: its id and count, when its last step went out. */
    public static class RepeatInfo {
        public GiftModel gift;
        public String repeatId;
        public int repeatNum;
        public long lastSendTime;
        public String sponsor = "";

        public String getSponsor() {
            return sponsor;
        }
    }

    /** The send button with the state the chains set on it. */
    public class SendBar {
        final GiftSendButton button;
        boolean giftSelected;

        SendBar(GiftSendButton button) {
            this.button = button;
        }

        public void setSendEnabled(boolean enabled) {
            button.setSendEnabled(enabled);
        }

        public void setRepeatVisible(boolean visible) {
            button.setRepeatMode(visible);
        }

        public void bindGift(GiftModel model) {
            button.setGiftModel(model);
        }

        public void setGiftSelected(boolean selected) {
            giftSelected = selected;
        }

        public GiftCustomRepeatBean getCustomRepeatBean() {
            return button.getSelectedCustomRepeat();
        }

        /** A repeat run counting down keeps the picked gift until it ends. */
        public boolean hasPendingAction() {
            return repeatRunning;
        }
    }

    /** The panel's room-list of party room receivers (shown by the party room only). */
    public class ExtraPanel {
        public void hide() {
            selectedProp = null;
        }
    }

    /** The backpack side of the panel: its page and the user search (BackpackSearchView) over it. */
    public class BackpackViewManager {
        public void setVisible(boolean visible) {
            panelView.setVisibility(visible ? VISIBLE : GONE);
        }

        /** The search shows in the place of the panel's page, which comes back when it closes. */
        public void setSearchVisible(boolean visible, View panel) {
            backpackSearchView.setVisibility(visible ? VISIBLE : GONE);
            panel.setVisibility(visible ? GONE : VISIBLE);
        }
    }

    public final BackpackViewManager backpackManager = new BackpackViewManager();
    /** The page the backpack search covers while it shows. */
    public View panelView;
    BackpackSearchView backpackSearchView;

    final List<GiftSelectProcessor> selectRequestHandlers = new ArrayList<>(Arrays.asList(
            new LoginSelectProcessor(), new NobleSelectProcessor(), new RepeatSelectProcessor()));
    final GiftRepeatHelper repeatHelper = new GiftRepeatHelper();
    final List<GiftSendInterceptor> sendInterceptors = new ArrayList<>(Arrays.asList(
            new PrivilegeSendInterceptor(), new SendVirtualProcessor(), new SendToServerInterceptor(repeatHelper)));

    GiftModel selectedGift;
    BackpackItem selectedProp;
    GiftCustomRepeatBean customRepeatBean;
    final Selection selection = new Selection();
    final RepeatInfo repeatInfo = new RepeatInfo();
    /** The same run under the name the repeat helper and timer read. */
    final RepeatInfo mRepeatInfo = repeatInfo;
    final Map<String, Long> coolingEndTimes = new HashMap<>();
    GiftSendManager giftSender = new GiftSendManager();
    AuchorBean selectedAuchor;
    LinkPkGetPkInfoBean.ContextBean.PkinfoBean selectedPkAuthor;
    Object liveData;
    String liveId = "";
    String liveSource = "";
    String message = "";
    String mineVirtualImage;
    String mProomid = "";
    String mToken = "";
    String mGiftId = "";
    int platform = 1;
    int sendType = 1;
    int panelType;
    long redPacketAmount;
    boolean canInteract = true;
    boolean canRepeatSend = true;
    boolean pkFreeSend;
    boolean landscape;
    boolean showNewTips;
    private boolean shopMode;
    private boolean destroyed;
    private boolean repeatRunning;
    float mRepeatMinInterval = 0.1f;
    int mGiftWaitTime;
    int mWaitCountdown;
    boolean mIsPagerReset;
    Object mRepeatTarget;
    VirtualCurrentBean virtualImageBean;
    VirtualCommonBean virtualCommonBean;

    GiftViewListener giftViewListener;
    AuchorSelectCallback auchorSelectCallback;
    final ExtraPanel extraPanel = new ExtraPanel();

    GiftPagerView giftPagerView;
    GiftTopContainerView titleHolder;
    SendBar sendBar;
    /** The same bar under the name the pager callbacks use. */
    SendBar bottomBar;
    View useButton;
    /** The party room's receiver row: its linked anchors, picked one by one or all together. */
    GiftProomAuchorListView proomAuthorList;
    View indicator;
    View giftIndicatorView;
    View welfareIndicatorView;
    TextView mRepeatCountText;
    View mSendView;
    private View payIcon;
    private View portraitIcon;
    private View payView;
    private View footerView;
    private TextView indicatorText;
    private final GiftRepeatTimer repeatTimer = new GiftRepeatTimer(this) {
        @Override
        public void onFinish() {
            repeatRunning = false;
            super.onFinish();
        }
    };

    /** Message 600 counts the wait after a repeat run down, one second a step. */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 600 && mWaitCountdown > 0) {
                mWaitCountdown--;
                if (mWaitCountdown > 0) {
                    sendEmptyMessageDelayed(600, 1000);
                }
            }
        }
    };

    public GiftView(Context context) {
        this(context, null);
    }

    public GiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.old_gift_view, this);
        giftPagerView = findViewById(R.id.old_gift_pager);
        titleHolder = findViewById(R.id.old_gift_title);
        GiftSendButton button = findViewById(R.id.old_gift_send);
        sendBar = new SendBar(button);
        bottomBar = sendBar;
        mSendView = button;
        mRepeatCountText = findViewById(R.id.old_gift_repeat_count);
        useButton = findViewById(R.id.old_gift_use);
        proomAuthorList = findViewById(R.id.old_gift_proom_authors);
        proomAuthorList.setOnPRoomSelectAuchorListener(new PRoomSelectAuchorListenerImpl(this));
        payIcon = findViewById(R.id.old_gift_pay_icon);
        portraitIcon = findViewById(R.id.old_gift_portrait_icon);
        payView = findViewById(R.id.old_gift_pay_view);
        footerView = findViewById(R.id.old_gift_footer);
        indicator = findViewById(R.id.old_gift_indicator);
        indicatorText = findViewById(R.id.old_gift_indicator);
        giftIndicatorView = indicator;
        welfareIndicatorView = findViewById(R.id.old_gift_welfare_indicator);
        panelView = giftPagerView;
        backpackSearchView = findViewById(R.id.old_gift_backpack_search);
        backpackSearchView.giftView = this;
        backpackSearchView.callBack = new CallBack() {
            @Override
            public void onSelected(AuchorBean bean) {
                selectedAuchor = bean;
                refreshSendState();
                backpackManager.setSearchVisible(false, panelView);
            }

            @Override
            public void onCancel() {
                backpackManager.setSearchVisible(false, panelView);
            }
        };
        GiftPagerCallBackImpl callBack = new GiftPagerCallBackImpl(this);
        giftPagerView.setGiftPagerCallBack(callBack);
        titleHolder.setGiftTitleInfoListener(callBack);
        button.setSendClickListener(new GiftSendButton.OnClickListener() {
            @Override
            public void onCustomRepeatSelected(GiftCustomRepeatBean repeatBean) {
                customRepeatBean = repeatBean;
            }

            @Override
            public void onSendClick(View view, GiftCustomRepeatBean repeatBean) {
                sendGift(repeatBean);
            }
        });
        sendBar.setSendEnabled(false);
        mToken = UserUtils.getToken();
        HostSpecifiedGiftListFilter.INSTANCE.bindGiftView(this);
    }

    /** Opens the panel on a room's gift list for its anchor. */
    public void showGift(GiftListBean list, int platform, AuchorBean anchor, String liveId) {
        this.platform = platform;
        this.sendType = platform;
        this.selectedAuchor = anchor;
        this.liveId = liveId;
        titleHolder.setH5Param(liveId, anchor == null ? "" : anchor.uid);
        giftPagerView.configurePlatform(platform, landscape);
        giftPagerView.setLiveAuchorBean(anchor);
        giftPagerView.setGiftList(list, landscape);
        setPanelVisible(true);
    }

    /** The party room's linked anchors changed: the receiver row shows them. */
    public void updateProomAuthors(List<ContentsBean> authors) {
        proomAuthorList.setVisibility(VISIBLE);
        proomAuthorList.updateAuthorList(authors);
    }

    public void setGiftViewListener(GiftViewListener listener) {
        this.giftViewListener = listener;
    }

    public void setAuchorSelectCallback(AuchorSelectCallback callback) {
        this.auchorSelectCallback = callback;
    }

    /** The end of the select chain: the gift stands picked and may be sent. */
    void onGiftSelected(GiftModel gift) {
        selectedGift = gift;
        selection.giftModel = gift;
        mGiftId = gift == null ? "" : gift.giftid;
        if (repeatInfo.gift == null || gift == null || !TextUtils.equals(gift.giftid, repeatInfo.gift.giftid)) {
            repeatInfo.gift = gift;
            repeatInfo.repeatNum = 0;
            repeatInfo.lastSendTime = 0;
        }
        sendBar.bindGift(gift);
        sendBar.setGiftSelected(gift != null);
        titleHolder.bindModel(gift);
        refreshSendState();
    }

    /** A tap on send: the send interceptors, the last of which sends to the server. */
    void sendGift(GiftCustomRepeatBean repeatBean) {
        if (selection.giftModel == null) {
            return;
        }
        mRepeatTarget = selectedAuchor;
        GiftSendRequest request = new GiftSendRequest(this, repeatBean);
        new GiftSendRequestChain(0, sendInterceptors, request).proceed(request);
    }

    void resetGiftSelection() {
        selectedGift = null;
        selection.giftModel = null;
        customRepeatBean = null;
        sendBar.bindGift(null);
        sendBar.setGiftSelected(false);
        refreshSendState();
    }

    void refreshSendState() {
        sendBar.setSendEnabled(selection.giftModel != null && (selectedAuchor != null || GiftBaseCache.isPkPlatform(platform)));
    }

    /** A repeatable send counts its window down on the button; another send ends it. */
    void setRepeatEnabled(boolean enabled) {
        repeatTimer.cancel();
        repeatRunning = enabled;
        if (enabled) {
            repeatTimer.start();
        } else {
            mRepeatCountText.setVisibility(View.GONE);
            mSendView.setVisibility(View.VISIBLE);
        }
    }

    /** A noble's red packet from the wallet goes out at once, to the room rather than a user. */
    static void sendRedPacket(long amount, GiftModel gift) {
        new GiftSendManager().sendImGift(gift, "", null, amount);
    }

    long getGiftPrice() {
        return selection.giftModel == null ? 0 : selection.giftModel.amount;
    }

    void showLogin() {
        ActivityJumpUtils.jumpLoginActivity(getContext());
    }

    boolean isShopMode() {
        return shopMode;
    }

    View getPayIcon() {
        return payIcon;
    }

    View getPortraitIcon() {
        return portraitIcon;
    }

    View getPayView() {
        return payView;
    }

    boolean isPayViewHidden() {
        return payView.getVisibility() != View.VISIBLE;
    }

    View getFooterView() {
        return footerView;
    }

    VirtualCurrentBean getVirtualImageBean() {
        return virtualImageBean;
    }

    VirtualCommonBean getVirtualCommonBean() {
        return virtualCommonBean;
    }

    void setVirtualImageViewLocation(boolean up) {
    }

    void refreshPanel() {
        giftPagerView.refreshPager();
    }

    void updateIndicator(int position, int size, boolean welfare) {
        indicatorText.setText(size <= 1 ? "" : (position + 1) + "/" + size);
    }

    void setPanelVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void hidePanel() {
        repeatTimer.cancel();
        repeatRunning = false;
    }

    void closePanel() {
        giftPagerView.resetPanel();
        setPanelVisible(false);
    }

    boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        repeatTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        giftSender.release();
    }
}
