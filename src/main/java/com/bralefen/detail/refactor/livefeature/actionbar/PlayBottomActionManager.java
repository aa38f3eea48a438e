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
        if (!TextUtils.isEmpty(countdown) && !pk) {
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

    // The game room's bar (GameBase): the room that takes the bar's presses, its game buttons,
    // the "more" dialog's listener, and what the bar shows of the room.
    private IPlayBottomAction bottomAction;
    private IPlayGameAction gameAction;
    private com.bralefen.detail.refactor.LiveStateListener liveStateListener;
    private boolean active;
    private boolean danmakuOn = true;
    private boolean recording;
    private boolean clearScreen;
    private String wager = "";
    private FastGift fastGift;
    private boolean taskClicked;

    /** The bar's buttons hand their presses to the room. */
    public void setBottomAction(IPlayBottomAction action) {
        bottomAction = action;
        if (bottomView instanceof PlayBottomView) {
            PlayBottomView bar = (PlayBottomView) bottomView;
            bar.commentButton.setOnClickListener(action == null ? null : v -> action.showInput(false));
            bar.getSixinButton().setOnClickListener(action == null ? null : v -> action.showMessage());
            bar.getGiftButton().setOnClickListener(action == null ? null : v -> action.showGiftPanel(""));
            bar.getCloseButton().setOnClickListener(action == null ? null : v -> action.closeLive());
            View fast = bar.getFastGiftView();
            if (fast instanceof FastGiftButton) {
                ((FastGiftButton) fast).setBottomAction(action);
            }
        }
    }

    public void setGameAction(IPlayGameAction action) {
        gameAction = action;
    }

    public void setWatchMoreListener(com.bralefen.detail.refactor.dialog.WatchMoreDialog.OnWatchMoreClickListener listener) {
        setWatchMoreClickListener(listener);
    }

    public void setLiveStateListener(com.bralefen.detail.refactor.LiveStateListener listener) {
        liveStateListener = listener;
    }

    public void setRoomId(String roomId) {
        setRelateId(roomId);
    }

    public void setAuthorAndRoom(String authorId, String roomId) {
        setAuthorInfo(authorId, roomId);
    }

    /** An active bar takes presses; a released room's bar is inactive. */
    public void setActive(boolean active) {
        this.active = active;
        if (bottomView != null) {
            bottomView.setEnabled(active);
        }
    }

    public void setEnabled(boolean enabled) {
        if (bottomView != null) {
            bottomView.setEnabled(enabled);
            bottomView.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    public void setDanmakuState(boolean on) {
        danmakuOn = on;
    }

    /** While recording or with a cleared screen the bar is hidden. */
    public void setRecording(boolean recording) {
        this.recording = recording;
        updateVisibility();
    }

    public void setClearScreen(boolean clearScreen) {
        this.clearScreen = clearScreen;
        updateVisibility();
    }

    private void updateVisibility() {
        if (bottomView != null) {
            bottomView.setVisibility(recording || clearScreen ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /** The gift button is marked while the panel has new gifts. */
    public void setGiftNewTip(boolean hasNew) {
        if (bottomView instanceof PlayBottomView) {
            ((PlayBottomView) bottomView).getGiftButton().setActivated(hasNew);
        }
    }

    /** The comment button is marked while a chat tip waits. */
    public void setChatTipVisible(boolean visible) {
        if (bottomView instanceof PlayBottomView) {
            ((PlayBottomView) bottomView).commentButton.setSelected(visible);
        }
    }

    public void onChatClick() {
        setChatTipVisible(false);
    }

    public void onTaskClick() {
        taskClicked = true;
    }

    /** The buff's wager, shown as the gift button's text while a buff runs. */
    public void setWager(String wager) {
        this.wager = wager == null ? "" : wager;
        setBuffTime(this.wager);
    }

    public void setFastGift(FastGift gift) {
        fastGift = gift;
        if (bottomView instanceof PlayBottomView) {
            View fast = ((PlayBottomView) bottomView).getFastGiftView();
            if (fast instanceof FastGiftButton) {
                ((FastGiftButton) fast).setFastGift(gift);
            }
        }
    }

    public void setExternalGiftSequence(com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean bean) {
        if (bottomView instanceof PlayBottomView) {
            ((PlayBottomView) bottomView).getExternalGiftSequence().setData(bean);
        }
    }

    /** The bar of a left room: no buff, no fast gift, nothing marked. */
    public void reset() {
        onEnterRoom();
        setFastGift(null);
        setChatTipVisible(false);
        wager = "";
        taskClicked = false;
    }
    // ---- The legacy room (LiveBase) calls these. ----

    private String relateId = "";
    private String authorUid = "";
    private boolean chatState;
    private boolean chatVisible = true;
    private boolean newTips;
    private com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean giftSequence;

    public IPlayBottomAction getBottomAction() {
        return bottomAction;
    }

    public void setRelateId(String relateId) {
        this.relateId = relateId == null ? "" : relateId;
    }

    public void setAuthorInfo(String authorUid, String relateId) {
        this.authorUid = authorUid == null ? "" : authorUid;
        setRelateId(relateId);
    }

    /** A hidden bar takes the party room's mic view with it. */
    public void setVisible(boolean visible) {
        if (bottomView != null) {
            bottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (!visible && proomAction != null) {
            proomAction.hideWatchView();
        }
    }

    /** Hiding the room's UI (recording, clear screen) hides the bar. */
    public void onUiHiddenChanged(boolean hidden) {
        setVisible(!hidden);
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

    /** Where the bar reads the link state from (0 idle, 1 busy, 2 linked or asked). */
    public void setLinkCallback(WatchMoreDialog.LinkCallback callback) {
        this.linkCallback = callback;
        renderProomButtons();
    }

    /** The party room the bar's link and setting buttons go to (null outside one). */
    public void setProomAction(IPlayProomAction action) {
        this.proomAction = action;
        renderProomButtons();
    }

    /** The bar's link button shows while the room lets its viewers link. */
    public void setLinkEnabled(boolean enabled) {
        this.linkEnabled = enabled;
        renderProomButtons();
    }

    /** The room settings button shows for users allowed to edit the room. */
    public void setSettingVisible(boolean visible) {
        this.settingVisible = visible;
        renderProomButtons();
    }

    /** The link state the link callback gives; 0 (idle) without one. */
    public int getLinkState() {
        return linkCallback == null ? 0 : linkCallback.getLinkState();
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
        renderProomButtons();
        if (listener != null) {
            listener.onPlayBottomRefresh();
        }
    }

    /**
     * The link button shows while linking is enabled, or in a party room while the user is on the
     * mic; it is selected while a link is busy or on. Its tap goes to the party room's mic view
     * (the mic's controls), elsewhere to the room as the "link" button. The setting button shows
     * as setSettingVisible says and opens the party room's settings.
     */
    private void renderProomButtons() {
        if (!(bottomView instanceof PlayBottomView)) {
            return;
        }
        PlayBottomView bar = (PlayBottomView) bottomView;
        View link = bar.getLinkButton();
        link.setVisibility(linkEnabled || (linkLayout && proomAction != null) ? View.VISIBLE : View.GONE);
        link.setSelected(getLinkState() != 0);
        link.setOnClickListener(v -> {
            if (proomAction != null) {
                proomAction.onWatchViewClick(v);
            } else if (bottomAction != null) {
                bottomAction.onBottomButtonClick("link");
            }
        });
        View setting = bar.getSettingButton();
        setting.setVisibility(settingVisible && proomAction != null ? View.VISIBLE : View.GONE);
        setting.setOnClickListener(v -> {
            if (proomAction != null) {
                proomAction.onSettingClick();
            }
        });
    }
}
