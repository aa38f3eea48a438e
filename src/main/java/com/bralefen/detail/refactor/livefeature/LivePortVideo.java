package com.bralefen.detail.refactor.livefeature;

import android.view.View;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.detail.refactor.LiveStateListener;
import com.prinono.zego.bean.SyncPullBean;

/**
 * A feature of a portrait live room, as its subclasses (the AR red packet) use it: the host
 * ({@link LiveHost}: the screen, its views and render view), the live's id and author (known once
 * the live state is ready), and the room's overlay parts that clearing the screen hides. The host
 * calls {@link #setLiveHost} and {@link #initView}, then hands on the live state, chats, sync
 * topics and its lifecycle.
 */
public abstract class LivePortVideo implements LiveStateListener {
    protected LiveHost liveHost;
    protected String liveId;
    protected AuchorBean author;
    protected LiveStateBean liveState;
    protected LiveConfig liveConfig = new LiveConfig();
    protected boolean screenCleared;
    protected boolean liveEnded;

    protected final LiveStateController liveStateController = new LiveStateController();
    protected final LiveStateController playStateController = new LiveStateController();

    protected View coverView;
    protected View topLayout;
    protected View bottomLayout;
    protected View rankLayout;
    protected View menuLayout;
    protected View chatListView;
    protected View floatLayout;

    protected LivePortPanel comboView;
    protected LivePortPanel giftPanel;
    protected LivePortPanel liveLayout;
    protected LivePortPanel liveController;
    protected LivePortPanel giftEffectView;
    protected LivePortPanel marqueeView;
    protected LivePortPanel interactLayout;
    protected LivePortPanel noticeView;
    protected LivePortPanel redPacketsLayout;
    protected LivePortPanel commentListView;
    protected LivePortPanel rocketPanel;
    protected LivePortPanel promotionLayout;
    protected LivePortPanel guardMedalView;
    protected LivePortPanel contributeLayout;
    protected LivePortPanel interactiveGiftPanel;

    public void setLiveHost(LiveHost liveHost) {
        this.liveHost = liveHost;
    }

    /** Finds the room's parts in the host's layout; a part the layout lacks stays hidden. */
    public void initView(View rootView) {
        coverView = rootView.findViewById(R.id.live_port_cover);
        topLayout = rootView.findViewById(R.id.live_port_top);
        bottomLayout = rootView.findViewById(R.id.live_port_bottom);
        rankLayout = rootView.findViewById(R.id.live_port_rank);
        menuLayout = rootView.findViewById(R.id.live_port_menu);
        chatListView = rootView.findViewById(R.id.live_port_chat_list);
        floatLayout = rootView.findViewById(R.id.live_port_float);
        comboView = panel(rootView, R.id.live_port_combo);
        giftPanel = panel(rootView, R.id.live_port_gift_panel);
        liveLayout = panel(rootView, R.id.live_port_layout);
        liveController = panel(rootView, R.id.live_port_controller);
        giftEffectView = panel(rootView, R.id.live_port_gift_effect);
        marqueeView = panel(rootView, R.id.live_port_marquee);
        interactLayout = panel(rootView, R.id.live_port_interact);
        noticeView = panel(rootView, R.id.live_port_notice);
        redPacketsLayout = panel(rootView, R.id.live_port_red_packets);
        commentListView = panel(rootView, R.id.live_port_comments);
        rocketPanel = panel(rootView, R.id.live_port_rocket);
        promotionLayout = panel(rootView, R.id.live_port_promotion);
        guardMedalView = panel(rootView, R.id.live_port_guard_medal);
        contributeLayout = panel(rootView, R.id.live_port_contribute);
        interactiveGiftPanel = panel(rootView, R.id.live_port_interactive_gift);
        liveStateController.setLiveStateListener(this);
        playStateController.setLiveStateListener(this);
    }

    private static LivePortPanel panel(View rootView, int id) {
        return new LivePortPanel(rootView.findViewById(id));
    }

    /** The live's id and author come with its state. */
    public void onLiveStateReady(LiveStateBean liveStateBean) {
        liveState = liveStateBean;
        if (liveStateBean != null) {
            liveId = liveStateBean.mRelateId;
            author = liveStateBean.mAuthorBean;
        }
    }

    public void onLiveStateUpdate(LiveStateBean liveStateBean) {
        onLiveStateReady(liveStateBean);
    }

    public void onLiveEnd() {
        liveEnded = true;
    }

    @Override
    public boolean isLiveEnded() {
        return liveEnded;
    }

    @Override
    public boolean isClearScreen() {
        return screenCleared;
    }

    public void clearScreen(boolean cleared) {
        screenCleared = cleared;
    }

    public void onContributeChanged(int contributeState, boolean needContributeClear, boolean needGiftClear) {
    }

    protected void onVideoRenderChanged(boolean isNpipeline) {
        if (coverView != null) {
            coverView.setVisibility(isNpipeline ? View.GONE : View.VISIBLE);
        }
    }

    public void showContributeLayout(boolean shown) {
        if (contributeLayout != null) {
            contributeLayout.show(shown);
        }
    }

    public void showGiftPanel() {
        if (giftPanel != null) {
            giftPanel.show(true);
        }
    }

    public void showInteractiveGiftPanel(boolean shown) {
        if (interactiveGiftPanel != null) {
            interactiveGiftPanel.show(shown);
        }
    }

    public void restoreLayout() {
        if (liveHost != null) {
            liveHost.restoreViews();
        }
    }

    public void onChatReceived(BaseChat chat) {
    }

    public void onSyncPull(String key, SyncPullBean bean) {
    }

    public void onValueChanged(long value, long valueCount, int from) {
    }

    protected void showWorldRedPacket(WorldRedPacketItemBean worldRedPacketItemBean) {
    }

    public void checkActivity() {
    }

    public void refresh() {
    }

    public void pause() {
    }

    protected void onDetach() {
    }

    public void reset() {
        screenCleared = false;
        liveEnded = false;
    }

    public void destroy() {
        onDetach();
        liveStateController.release();
        playStateController.release();
    }
}
