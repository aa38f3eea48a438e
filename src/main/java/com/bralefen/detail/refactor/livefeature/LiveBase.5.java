package com.bralefen.detail.refactor.livefeature;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.engine.logfile.LogManager;
import com.bralefen.R$drawable;
import com.bralefen.R$string;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatFansGroupRemind;
import com.bralefen.bean.chat.ChatGongmu;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.bean.chat.ChatRoomBottomNoticeBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.DispatchChannelInfo;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceManager;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftButton;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.dialog.RoomBottomNoticeDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.remind.RemindDialogFragment;
import com.bralefen.guard.GuardManager;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.live.guesslike.LiveGuessLikeShowManager;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.live.view.CustomChat369Manager;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.lazyholder.LazySimuViewHolder;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.vip.VipMemberManager;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.PlayView;
import com.prinono.zego.SyncValue;
import com.prinono.zego.WatchSubscriptControl;
import com.prinono.zego.bean.HostSyncPullBean;
import com.prinono.zego.widgets.PopularityAnimView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract base for live room features. It receives view clicks, bottom bar actions, more-dialog
 * and screenshot callbacks, and handler messages through WeakHandler.IHandler.
 */
public abstract class LiveBase implements View.OnClickListener, IPlayBottomAction, WatchMoreDialogListener, ScreenShotListenManager.OnScreenShotListener, WeakHandler.IHandler {

    protected WatchNoticeGroup noticeGroup;
    protected BuffGiftManager buffGiftManager;
    protected VoteSurface voteSurface;
    protected GiftGroup giftGroup;
    protected LiveStateBean liveState;
    protected String roomId;
    protected LiveFeed liveFeed;
    protected AuchorBean anchorBean;
    private String cachedTag;
    protected boolean buffEnabled;
    protected GuardManager guardManager;
    protected LazySimuViewHolder lazyViewHolder;
    public ImageView coverImage;
    protected PlayUIHideControl playUiHideControl;
    LiveGusseDialog guessDialog;
    protected PlayView playView;
    protected HostFocusView hostFocusView;
    protected CustomChat369Manager chat369Manager;
    protected GradualLayout gradualLayout;
    public OutlayHotWordView hotWordView;
    protected HotWordGuessManager hotWordGuessManager;
    protected PlayBottomActionManager bottomActionManager;
    protected FastGiftManager fastGiftManager;
    protected ExternalGiftSequenceManager externalGiftManager;
    protected ImageView statusImage;
    protected TextView titleText;
    protected HorizontalUserListRecyclerView userListView;
    protected PopularityAnimView popularityAnimView;
    protected WatchSubscriptControl subscriptControl;
    protected PlayStickerManager stickerManager;
    /**
     * Bound to the main looper, so delayed messages such as the guess-like one run on the UI
     * thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    protected boolean chatEnabled = false;
    private final FastGiftButton.FastGiftListener fastGiftListener = new FastGiftButton.FastGiftListener() {
        @Override
        public void onRefresh() {
            LivingLog.info("LiveBase", " refreshFastGiftData getExternalGift_");
            refreshFastGiftData(LiveBase.this);
        }
    };
    /**
     * When the chat input panel hides, the hot word strip comes back. The public field is read
     * once into a local and may be unset, hence the null check.
     */
    private final EditInputView.ShowHideListener showHideListener = new EditInputView.ShowHideListener() {
        @Override
        public void onHide() {
            final OutlayHotWordView view = hotWordView;
            if (view == null) {
                return;
            }
            view.showHotWords();
        }

        @Override
        public void onShow() {

        }
    };
    private int bottomOffset;

    /**
     * Applies only the keys present in data; an absent key leaves the earlier hidden state as it
     * was. Each hidden flag is stored in playUiHideControl even when its view is null. Nothing
     * happens when data or playUiHideControl is null.
     */
    private void updateViewVisibility(JSONObject data) {
        if (data == null || playUiHideControl == null)
            return;
        LogManager.getInstance().i("dy_layout", "play hideViews liveid=" + this.roomId + ", data=" + data);
        // Collects bottom button changes so onViewReady runs once after all of them, not once per
        // key.
        boolean showButtons = false;
        if (data.has("anchor")) {
            playUiHideControl.setAnchorHidden(data.optBoolean("anchor"));
            if (this.hostFocusView != null)
                this.hostFocusView.setVisibility(playUiHideControl.isAnchorHidden() ? View.INVISIBLE : View.VISIBLE);
        }
        if (data.has("userList")) {
            playUiHideControl.setUserListHidden(data.optBoolean("userList"));
            if (this.userListView != null)
                this.userListView.setVisibility((!playUiHideControl.isUserListHidden() && !buffEnabled) ? View.VISIBLE : View.GONE);
        }
        if (data.has("userCount")) {
            playUiHideControl.setUserCountHidden(data.optBoolean("userCount"));
            if (this.popularityAnimView != null)
                this.popularityAnimView.setVisibility((!playUiHideControl.isUserCountHidden() && !buffEnabled) ? View.VISIBLE : View.GONE);
        }
        if (data.has("activity")) {
            playUiHideControl.setActivityHidden(data.optBoolean("activity"));
            if (this.subscriptControl != null)
                this.subscriptControl.setVisible(!playUiHideControl.isActivityHidden() && !buffEnabled);
        }
        if (data.has("msgs")) {
            playUiHideControl.setMessagesHidden(data.optBoolean("msgs"));
            if (this.gradualLayout != null) {
                // INVISIBLE rather than GONE, so the message area keeps its layout space. Hot
                // words are hidden along with messages, but only when gradualLayout exists.
                this.gradualLayout.setVisibility((!playUiHideControl.isMessagesHidden() && !buffEnabled) ? View.VISIBLE : View.INVISIBLE);
                if (hotWordView != null && (playUiHideControl.isMessagesHidden() || buffEnabled)) {
                    hotWordView.hideHotWords();
                }
            }
        }
        if (data.has("msgBtn")) {
            playUiHideControl.setMessageButtonHidden(data.optBoolean("msgBtn"));
            showButtons = true;
        }
        if (data.has("fastGiftBtn")) {
            playUiHideControl.setFastGiftButtonHidden(data.optBoolean("fastGiftBtn"));
            showButtons = true;
        }
        if (data.has("outlayGiftBtn")) {
            boolean hide = data.optBoolean("outlayGiftBtn");
            playUiHideControl.setOutlayGiftButtonHidden(hide);
            // Hiding stops the running sequence before clearing it. Showing again does not restart
            // anything.
            if (hide) {
                if (this.externalGiftManager != null) {
                    this.externalGiftManager.stopSequence();
                    this.externalGiftManager.clear();
                }
            }
            if (bottomActionManager != null) {
                bottomActionManager.setOutlayGiftHidden(hide);
            }
            showButtons = true;
        }
        if (data.has("outlayActivityBtn")) {
            // This key is inverted: true means shown. If the key holds a non-boolean value, the
            // fallback true keeps the button visible.
            boolean hide = !data.optBoolean("outlayActivityBtn", true);
            if (playView != null) {
                playView.setOutlayActivityHidden(hide);
            }
        }
        if (data.has("giftBtn")) {
            playUiHideControl.setGiftButtonHidden(data.optBoolean("giftBtn"));
            showButtons = true;
        }
        if (data.has("moreBtn")) {
            playUiHideControl.setMoreButtonHidden(data.optBoolean("moreBtn"));
            showButtons = true;
        }
        if (data.has("shareBtn")) {
            playUiHideControl.setShareButtonHidden(data.optBoolean("shareBtn"));
            showButtons = true;
        }
        // The close button state goes to both playUiHideControl and playView.
        if (data.has("closeBtn")) {
            playUiHideControl.setCloseButtonHidden(data.optBoolean("closeBtn"));
            if (playView != null)
                playView.setCloseButtonHidden(data.optBoolean("closeBtn"));
            showButtons = true;
        }
        if (data.has("recordBtn")) {
            playUiHideControl.setRecordButtonHidden(data.optBoolean("recordBtn"));
            showButtons = true;
        }
        // Only the button keys above set this; the keys below never trigger onViewReady.
        if (showButtons) {
            this.onViewReady();
        }
        if (data.has("giftEffect")) {
            playUiHideControl.setGiftEffectHidden(data.optBoolean("giftEffect"));
            if (this.giftGroup != null) {
                if (!playUiHideControl.isGiftEffectHidden() && !buffEnabled) {
                    this.giftGroup.setEffectEnabled(true);
                } else {
                    // Turning effects off also clears those already present, not just new ones.
                    this.giftGroup.setEffectEnabled(false);
                    this.giftGroup.clearEffects();
                }
            }
        }
        if (data.has("roomNotice")) {
            playUiHideControl.setRoomNoticeHidden(data.optBoolean("roomNotice"));
            if (this.noticeGroup != null)
                this.noticeGroup.setNoticeVisible(!playUiHideControl.isRoomNoticeHidden());
        }
        if (data.has("heartEmitter")) {
            playUiHideControl.setHeartEmitterHidden(data.optBoolean("heartEmitter"));
            if (this.voteSurface != null)
                this.voteSurface.setVisibility((!playUiHideControl.isHeartEmitterHidden() && !buffEnabled) ? View.VISIBLE : View.INVISIBLE);
        }
        if (data.has("pricebuff")) {
            playUiHideControl.setPriceBuffHidden(data.optBoolean("pricebuff"));
            if (this.buffGiftManager != null) {
                this.buffGiftManager.setHidden(playUiHideControl.isPriceBuffHidden());
            }
        }
        if (data.has("guardPendant")) {
            playUiHideControl.setGuardPendantHidden(data.optBoolean("guardPendant"));
            if (this.guardManager != null) {
                this.guardManager.setPendantHidden(playUiHideControl.isGuardPendantHidden());
            }
            // setPendantHidden records the state, and hidePendant removes a pendant already on
            // screen. Unhiding does not show it again.
            if (playUiHideControl.isGuardPendantHidden()) {
                if (this.guardManager != null) {
                    this.guardManager.hidePendant();
                }
            }
        }
        if (data.has("moreLiveBtn")) {
            playUiHideControl.setMoreLiveButtonHidden(data.optBoolean("moreLiveBtn"));
            if (this.playView != null && this.playView.moreLiveButton != null) {
                // The button is touched only outside landscape, party, PK and multi-PK rooms and
                // with no buff. Otherwise only the flag is stored. With no liveState, only the
                // buff check applies.
                if ((this.liveState == null || !this.liveState.watchLand && !this.isPartyRoom() && !this.liveState.isPK() && !this.liveState.isMultiPk) && !buffEnabled)
                    this.playView.moreLiveButton.setVisibility(playUiHideControl.isMoreLiveButtonHidden() ? View.INVISIBLE : View.VISIBLE);
            }
        }
        if (data.has("pRoomStationView")) {
            playUiHideControl.setPRoomStationViewHidden(data.optBoolean("pRoomStationView"));
            if (playView != null && playView.pRoomStationView != null)
                playView.pRoomStationView.setVisibility(!playUiHideControl.isPRoomStationViewHidden() ? View.VISIBLE : View.INVISIBLE);
        }
        if (data.has("sticker")) {
            playUiHideControl.setStickerHidden(data.optBoolean("sticker"));
            if (playView != null && playView.stickerManager != null)
                playView.stickerManager.setVisible(!playUiHideControl.isStickerHidden());
        }
        if (data.has("bottomButtons")) {
            playUiHideControl.setBottomButtonsHidden(data.optBoolean("bottomButtons"));
            if (playView != null && playView.bottomView != null)
                playView.bottomView.setButtonsVisible(!playUiHideControl.isBottomButtonsHidden());
        }
    }

    private void showGongmuTip(ChatGongmu gongmu) {
        // Suppressed while a buff is active or while recording. The holder is attached to playView
        // before each show.
        if (buffEnabled || (liveState != null && liveState.recordState)) {
            return;
        }
        if (lazyViewHolder != null) {
            lazyViewHolder.attach(playView);
            lazyViewHolder.showGongmu(gongmu);
        }
    }

    private void showSimuPush(PushSimuBean bean) {
        if (buffEnabled || (liveState != null && liveState.recordState)) {
            return;
        }
        if (lazyViewHolder != null) {
            lazyViewHolder.attach(playView);
            lazyViewHolder.showSimu(bean);
        }
    }

    /**
     * The result depends only on playView; tag is only logged. Requires playView to be set.
     */
    private boolean isSupportedTag(String tag) {
        LivingLog.debug("updateSyncpullCompat", tag + playView.isSyncPullCompat());
        if (playView.isSyncPullCompat()) return true;
        return false;
    }

    /**
     * False until liveState is known.
     */
    private boolean canShowPk() {
        if (liveState == null) {
            return false;
        }
        return liveState.isMultiPk;
    }

    private boolean isPRoom() {
        if (liveState == null) {
            return false;
        }
        return liveState.isPRoom;
    }

    /**
     * In do-not-disturb mode the bean is queued with author and relate ids, to be shown later by
     * the watcher. Otherwise it is shown at once, but only when scheme is a URL. Both branches
     * need anchorBean and liveFeed to be set.
     */
    private void handleActiveDialog(PushActiveDialogBean bean) {
        boolean disturb = DialogDisturbWatcher.getInstance().isDoNotDisturb();
        if (!disturb) {
            if (!TextUtils.isEmpty(bean.scheme)) {
                if (StringUtilsLite.isUrl(bean.scheme)) {
                    JumpUtils.H5Dialog.newBuilder(bean.scheme)
                            .setFlag(true)
                            .setAuthorId(this.anchorBean.getUid())
                            .setRelateId(((BaseFeed) this.liveFeed).relateid)
                            .show();
                }
            }
        } else {
            LogManager.getInstance().i(DialogDisturbWatcher.TAG, "LiveBase TYPE_ACTIVE_LIVE_DIALOG_ACTIVITY 178 处于免打扰模式");
            bean.mAuthorId = this.anchorBean.getUid();
            bean.mRelateId = ((BaseFeed) this.liveFeed).relateid;
            DialogDisturbWatcher.getInstance().addPending(bean);
        }
    }

    /**
     * Shown only on a FragmentActivity and never in a PRoom. The tag lookup stops a second remind
     * dialog from stacking. commitAllowingStateLoss avoids an exception after the state has been
     * saved.
     */
    private void showFansGroupRemind(ChatFansGroupRemind remind) {
        Context context = playView.getActivity();
        if (context instanceof FragmentActivity) {
            if (isPRoom()) {
                return;
            }
            FragmentActivity fragmentActivity = (FragmentActivity) context;
            Fragment dialog = fragmentActivity.getSupportFragmentManager().findFragmentByTag("RemindDialogFragment");
            if (dialog == null) {
                RemindDialogFragment remindDialogFragment = RemindDialogFragment.newInstance(new RemindDialogFragment.Remind(remind.headimg, remind.name, remind.text, remind.anchor, remind.day, remind.type, remind.bean));
                fragmentActivity.getSupportFragmentManager().beginTransaction().add(remindDialogFragment, "RemindDialogFragment").commitAllowingStateLoss();
            }
        }
    }

    /**
     * If isShowGuess is false, the dialog needs the title to be visible. register sets
     * playView.guessRegistered even when a dialog already showing ends the call. show=true creates
     * a fresh dialog; show=false reuses the existing one.
     */
    private void showGuessDialog(boolean show, final boolean register, boolean isShowGuess) {
        if (!isShowGuess) {
            if (titleText.getVisibility() != View.VISIBLE) {
                return;
            }
        }
        if (chatEnabled) {
            return;
        }
        if (ProomStateGetter.isInProom()) {
            return;
        }
        if (register && playView != null) {
            playView.guessRegistered = true;
        }
        if (guessDialog != null && guessDialog.isShowing()) {
            return;
        }
        if (show) {
            createGuessDialog();
        } else {
            if (guessDialog == null) {
                createGuessDialog();
            }
        }
        // liveState must be non-null here.
        guessDialog.setPRoom(liveState.isPRoom);
        guessDialog.setCanceledOnTouchOutside(false);
        guessDialog.setStateGetListener(new LiveGusseDialog.StateGetListener() {
            @Override
            public boolean isPRoomActive() {
                if (LiveBase.this instanceof LivePRoomNew || playView.pRoomController != null) {
                    return playView.pRoomController.isActive();
                }
                return false;
            }

            @Override
            public void onDismiss() {
                if (register) {
                    try {
                        if (playView != null && playView.guideView != null) {
                            playView.guideView.resumeGuide();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The guide is paused while the dialog is up. onDismiss resumes it only when register was
        // set.
        guessDialog.show();
        if (playView != null && playView.guideView != null) {
            playView.guideView.pauseGuide();
        }
        resetDefaults();
    }

    /**
     * Skipped for a finishing activity. create may return null, and then nothing is shown.
     */
    private void showBottomNotice(final ChatRoomBottomNoticeBean bean) {
        if (playView == null || bean == null) return;
        Activity activity = playView.getActivity();
        if (activity == null || activity.isFinishing()) return;
        Dialog dialog = RoomBottomNoticeDialog.create(activity, bean, noticeCallback);
        if (dialog == null) return;
        dialog.show();
    }

    private void sendMentionTip(String noticeString, UserBean bean) {
        // Only a notice naming the current user, sent by this room's anchor, produces the tip.
        if (TextUtils.isEmpty(noticeString) || !noticeString.equals(UserUtilsLite.getUserId()) || bean == null) {
            return;
        }
        if ((TextUtils.isEmpty(bean.mUserId)) || anchorBean == null || TextUtils.isEmpty(anchorBean.uid)
                || !anchorBean.uid.equals(bean.mUserId)) {
            return;
        }
        // Built locally rather than parsed from JSON, so parse is a no-op that reports success.
        BaseChatText chatText = new BaseChatText() {
            @Override
            protected boolean parse(JSONObject jSONObject) {
                return true;
            }
        };
        String randomText = "";
        String strings = PreferenceManagerLite.getString("text_response_concern", "");
        try {
            JSONArray array = new JSONArray(strings);
            if (array.length() > 0) {
                // Example: with 3 entries, max becomes 2 and the index is (int)(Math.random() *
                // 3), which is 0, 1 or 2. Every entry can be picked and the index stays in range.
                int max = array.length();
                int min = 0;
                if (max > 0) {
                    max--;
                    // 产生随机的整数
                    randomText = array.optString((int) (min + Math.random() * (max - min + 1)));
                }
            }
        } catch (Exception e) {
            LivingLog.debug("LiveBase", e.getLocalizedMessage());
        }
        if (TextUtils.isEmpty(randomText)) {
            randomText = "谢谢您关注我，记得要常来看我直播哦~";
        }
        String nickname = UserUtilsLite.getNickname();
        // In mystery mode, when the VIP level allows it, a fixed placeholder replaces the real
        // nickname.
        if (VipMemberManager.getInstance().canUseMystery(UserUtils.getVipLevel()) && UserUtils.isMysteryMode()) {
            nickname = "神秘人";
        }
        // Nothing is sent without a nickname.
        if (!TextUtils.isEmpty(nickname)) {
            chatText.type = -104;
            chatText.text = "@" + nickname + " " + "您被我点名啦," + randomText;
            sendChatText(chatText);
        }
    }

    private void sendLiveTitleTip(String liveTitle) {
        if (TextUtils.isEmpty(liveTitle)) {
            return;
        }
        ChatLocalTips bean = ChatLocalTips.createLiveTitleTip(liveTitle);
        sendChatText(bean);
    }

    private void openChatInput(boolean showEmoji) {
        OutlayHotWordView hotWordView = this.hotWordView;
        if (hotWordView != null) {
            // Typing without emoji hides the hot words. This happens even when the privacy check
            // below then blocks input.
            if (!showEmoji) {
                hotWordView.hideHotWords();
            }
        }
        if (liveFeed != null) {
            // Chat input is refused in privacy rooms, with a toast.
            if (liveFeed.isPrivacy()) {
                ToastUtils.showShort(AppEnvLite.getContext(), R$string.live_privacy_chat_tip);
                return;
            }
        }
        if (playView != null) {
            // A missing anchor or feed is passed as "".
            String uid = anchorBean != null ? anchorBean.getDisplayUidOrUid() : "";
            String bid = liveFeed != null ? liveFeed.relateid : "";
            String name = anchorBean != null ? anchorBean.getVerifiedName() : "";
            playView.showInputPanel(bid, uid, name, showEmoji, false, "");
        }
    }

    private void updateGuessLikeShow() {
        if (liveState != null && liveState.watchLand) {
            return;
        }
        // Requires playView and its moreLiveButton. The background is set whenever channel info
        // exists, even if the entry is not shown afterwards.
        DispatchChannelInfo channelInfo = playView.getDispatchChannelInfo();
        if (channelInfo != null) {
            playView.moreLiveButton.setBackgroundResource(R$drawable.more_live_button_bg);
        }
        String uid = UserUtilsLite.getUserId();
        LiveGuessLikeShowManager likeShowManager = LiveGuessLikeShowManager.INSTANCE;
        // canShow is asked with a null channel name when there is no channel info.
        boolean isShow = likeShowManager.canShow(channelInfo != null ? channelInfo.getName() : null, uid);
        if (!isShow) {
            return;
        }
        if (isPRoom()) {
            if (isPartyRoom()) {
                return;
            }
            if (liveFeed == null || !liveFeed.isServerStValid()) {
                return;
            }
        }
        // A show is recorded only when the entry is actually displayed.
        if (channelInfo != null) {
            playView.showGuessLikeEntry();
            likeShowManager.recordShow(channelInfo.getName(), uid);
        }
        // Removing first leaves a single pending message, so repeated calls fire once, one second
        // after the latest call.
        handler.removeMessages(102366);
        handler.sendEmptyMessageDelayed(102366, 1000L);
    }

    /**
     * Applied only when the sync value matches the current anchor id ("" when there is no anchor).
     * The sync time goes along with the price, and the last argument is true outside a PRoom.
     */
    private void applyBuffPriceSync(MultiSyncData multiSyncData) {
        String anchorId = anchorBean != null ? anchorBean.getUid() : "";
        SyncValue bufferPriceSyncValue = multiSyncData.getValue("buff_price");
        if (bufferPriceSyncValue == null || !bufferPriceSyncValue.matches(anchorId)) {
            return;
        }
        HostSyncPullBean.BuffPrice price = bufferPriceSyncValue.parse(HostSyncPullBean.BuffPrice.class);
        if (price != null && buffGiftManager != null) {
            buffGiftManager.updateBuffPrice(price, multiSyncData.getSyncTime(), !isPRoom());
        }
    }

}
