package com.bralefen.detail.refactor.livefeature.actionbar;

import com.bralefen.detail.refactor.dialog.WatchMoreDialog;
import android.text.TextUtils;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.prinono.zego.PlayBottomView;

/**
 * Drives the gift button of the room's bottom bar: while a buff runs it shows the buff's icon and
 * its time (or the first-send countdown of a user buff), otherwise the half-price label of the
 * gift panel when the server asks for one (halfFlag 1). A buff is not shown during a PK. The bar
 * view shows what it is given when it implements {@link GiftButtonView}.
 *
 * Written for the buff and gift-half callers (UserBuffManager and the rooms' buff listeners) and
 * for PlayView's bar: its listener hears when the bar's panels are dismissed, the unread dot marks
 * the private-message button.
 */
public class PlayBottomActionManager {

    /**
     * The bottom bar's gift button: an icon (url, empty for the plain gift icon) and a line of text
     * (empty for none).
     */
    public interface GiftButtonView {
        void showGiftButton(String iconUrl, String text);
    }

    private final View bottomView;
    private final FragmentActivity activity;

    private String buffIcon = "";
    private String buffTime = "";
    private String countdown = "";
    private boolean buffVisible;
    private boolean pk;
    private GiftHalfBean giftHalfBean;
    private IPlayBottomListener listener;
    private View sendGiftView;
    private boolean audioMode;
    private boolean flyButtonVisible;
    private boolean panelShowing;

    public PlayBottomActionManager(View bottomView, FragmentActivity activity) {
        this.bottomView = bottomView;
        this.activity = activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void setBuffIcon(String icon) {
        buffIcon = icon == null ? "" : icon;
        render();
    }

    public void setBuffTime(String time) {
        buffTime = time == null ? "" : time;
        render();
    }

    /**
     * @param pk      whether a PK is running (no buff is shown then)
     * @param visible whether a buff is running
     */
    public void updateBuffState(boolean pk, boolean visible) {
        this.pk = pk;
        this.buffVisible = visible;
        if (!visible) {
            buffTime = "";
        }
        render();
    }

    /**
     * One tick of a user buff's countdown ("mm:ss").
     */
    public void updateBuffCountdown(String text) {
        countdown = text == null ? "" : text;
        render();
    }

    /**
     * The user buff has ended: its countdown leaves the button.
     */
    public void resetBuffButton() {
        countdown = "";
        render();
    }

    public void refreshGiftHalfState(GiftHalfBean bean) {
        giftHalfBean = bean;
        render();
    }

    /**
     * The icon url and text that the gift button shows now.
     */
    String[] giftButtonState() {
        if (!TextUtils.isEmpty(countdown)) {
            return new String[]{buffIcon, countdown};
        }
        if (buffVisible && !pk) {
            return new String[]{buffIcon, buffTime};
        }
        if (giftHalfBean != null && giftHalfBean.halfFlag == 1) {
            return new String[]{"", giftHalfBean.halfPercentText == null ? "" : giftHalfBean.halfPercentText};
        }
        return new String[]{"", ""};
    }

    public void setListener(IPlayBottomListener listener) {
        this.listener = listener;
    }

    public void setSendGiftView(View sendGiftView) {
        this.sendGiftView = sendGiftView;
    }

    /**
     * In audio mode the send-gift view stays hidden.
     */
    public void setAudioMode(boolean audioMode) {
        this.audioMode = audioMode;
        if (sendGiftView != null) {
            sendGiftView.setVisibility(audioMode ? View.GONE : View.VISIBLE);
        }
    }

    public void setFlyButtonVisible(boolean visible) {
        flyButtonVisible = visible;
    }

    /**
     * The bar's more panel opened or closed; the listener hears it.
     */
    public void setPanelShowing(boolean showing) {
        panelShowing = showing;
        if (listener != null) {
            listener.onMoreShowChanged(showing);
        }
    }

    public boolean isPanelShowing() {
        return panelShowing;
    }

    /**
     * Closes the bar's panel and tells the listener.
     */
    public void dismissAll() {
        panelShowing = false;
        if (listener != null) {
            listener.onMoreShowChanged(false);
            listener.onPlayBottomDismiss();
        }
    }

    /**
     * The private-message button is marked selected while unread messages wait.
     */
    public void setUnreadDot(boolean show) {
        if (bottomView instanceof PlayBottomView) {
            ((PlayBottomView) bottomView).getSixinButton().setSelected(show);
        }
    }

    /**
     * A new room starts with no buff, no half-price label and a closed panel.
     */
    public void onEnterRoom() {
        buffIcon = "";
        buffTime = "";
        countdown = "";
        buffVisible = false;
        giftHalfBean = null;
        panelShowing = false;
        render();
        if (listener != null) {
            listener.onPlayBottomRefresh();
        }
    }

    public void release() {
        listener = null;
        sendGiftView = null;
    }

    private void render() {
        if (bottomView instanceof GiftButtonView) {
            String[] state = giftButtonState();
            ((GiftButtonView) bottomView).showGiftButton(state[0], state[1]);
        }
    }

    // ---- The legacy room (LiveBase) calls these. ----

    private IPlayBottomAction bottomAction;
    private com.bralefen.detail.refactor.LiveStateListener liveStateListener;
    private String relateId = "";
    private String authorUid = "";
    private boolean chatState;
    private boolean chatVisible = true;
    private boolean newTips;
    private FastGift fastGift;
    private com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean giftSequence;

    /** The room that takes the bar's presses. */
    public void setBottomAction(IPlayBottomAction action) {
        this.bottomAction = action;
    }

    public IPlayBottomAction getBottomAction() {
        return bottomAction;
    }

    public void setLiveStateListener(com.bralefen.detail.refactor.LiveStateListener listener) {
        this.liveStateListener = listener;
    }

    public void setRelateId(String relateId) {
        this.relateId = relateId == null ? "" : relateId;
    }

    public void setAuthorInfo(String authorUid, String relateId) {
        this.authorUid = authorUid == null ? "" : authorUid;
        setRelateId(relateId);
    }

    public void setVisible(boolean visible) {
        if (bottomView != null) {
            bottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Hiding the room's UI (recording, clear screen) hides the bar. */
    public void onUiHiddenChanged(boolean hidden) {
        setVisible(!hidden);
    }

    public void setClearScreen(boolean clear) {
        setVisible(!clear);
    }

    public void setActionEnabled(boolean enabled) {
        if (bottomView != null) {
            bottomView.setEnabled(enabled);
        }
    }

    public void setOutlayGiftHidden(boolean hidden) {
        if (sendGiftView != null) {
            sendGiftView.setVisibility(hidden || audioMode ? View.GONE : View.VISIBLE);
        }
    }

    public void setChatState(boolean regStreamChat) {
        chatState = regStreamChat;
    }

    public void setChatVisible(boolean visible) {
        chatVisible = visible;
    }

    /** Asks the screen for the chat button's tip again. */
    public void refreshChatTip() {
        if (listener != null) {
            listener.onPlayBottomRefresh();
        }
    }

    public void showNewTips(boolean has) {
        newTips = has;
        render();
    }

    public void setFastGift(FastGift fastGift) {
        this.fastGift = fastGift;
    }

    public FastGift getFastGift() {
        return fastGift;
    }

    public void updateExternalGiftSequence(com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean bean) {
        giftSequence = bean;
    }

    private com.bralefen.detail.refactor.dialog.WatchMoreDialog.OnWatchMoreClickListener watchMoreClickListener;

    /** The room's listener for the entries of the bar's "more" dialog. */
    public void setWatchMoreClickListener(com.bralefen.detail.refactor.dialog.WatchMoreDialog.OnWatchMoreClickListener listener) {
        watchMoreClickListener = listener;
    }

    public com.bralefen.detail.refactor.dialog.WatchMoreDialog.OnWatchMoreClickListener getWatchMoreClickListener() {
        return watchMoreClickListener;
    }

    // ---- The legacy party room's bar (LivePRoomBase) ----

    private WatchMoreDialog.LinkCallback linkCallback;
    private IPlayProomAction proomAction;
    private boolean linkEnabled;
    private boolean settingVisible;
    private boolean linkLayout;
    private boolean authorMode;
    private boolean freeLayout;

    /** Where the bar's more menu reads the link state from (idle, busy, linked). */
    public void setLinkCallback(WatchMoreDialog.LinkCallback callback) {
        this.linkCallback = callback;
    }

    /** The party room the bar's mic-up and collect buttons go to (null outside one). */
    public void setProomAction(IPlayProomAction action) {
        this.proomAction = action;
    }

    public void setLinkEnabled(boolean enabled) {
        this.linkEnabled = enabled;
    }

    /** The room settings entry shows for users allowed to edit the room. */
    public void setSettingVisible(boolean visible) {
        this.settingVisible = visible;
    }

    /** The bar of a user on the mic (the free layout puts the link button beside it). */
    public void showLinkLayout(boolean authorMode, boolean freeLayout) {
        setLayout(true, authorMode, freeLayout);
    }

    /** The bar of a watching user. */
    public void showNormalLayout(boolean authorMode, boolean freeLayout) {
        setLayout(false, authorMode, freeLayout);
    }

    private void setLayout(boolean linkLayout, boolean authorMode, boolean freeLayout) {
        this.linkLayout = linkLayout;
        this.authorMode = authorMode;
        this.freeLayout = freeLayout;
        if (listener != null) {
            listener.onPlayBottomRefresh();
        }
    }
}
