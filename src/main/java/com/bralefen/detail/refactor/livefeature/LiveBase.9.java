package com.bralefen.detail.refactor.livefeature;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.FansGroupNoticeChat;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.DispatchChannelInfo;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftButton;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.gift.notice.Notice;
import com.bralefen.gift.schedule.Provider;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.guard.GuardManager;
import com.bralefen.live.guesslike.LiveChannelDataLoader;
import com.bralefen.live.guesslike.LiveGuessManagerKt;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.live.view.CustomChat369Manager;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.main.activedialog.manager.DialogShowListener;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.pk.MultiViewModel;
import com.bralefen.pk.bean.MemberBean;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.lazyholder.LazySimuViewHolder;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PlayView;
import com.prinono.zego.WatchSubscriptControl;
import com.prinono.zego.syncpull.H5SyncPullListener;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.prinono.zego.widgets.PopularityAnimView;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the live watch screens. It owns the shared overlay views, the guess dialog timers, H5
 * command handling and screen clearing.
 */
public abstract class LiveBase implements View.OnClickListener, IPlayBottomAction, WatchMoreDialogListener, ScreenShotListenManager.OnScreenShotListener, WeakHandler.IHandler {
    protected WatchSnaper snaper;

    protected FlyManager flyManager;

    protected VoteSurface voteSurface;

    protected GiftGroup giftGroup;

    protected LiveStateBean liveState;

    protected String roomId;

    protected LiveFeed liveFeed;

    protected AuchorBean anchorBean;

    private String cachedTag;

    protected boolean buffEnabled;

    protected LazySimuViewHolder lazyViewHolder;

    public ImageView coverImage;

    protected RecorderGroup recorderGroup;

    protected RedPacketGroup redPacketGroup;

    private AddTagDialog addTagDialog;

    protected MultiPkGroup multiPkGroup;

    protected PlayUIHideControl playUiHideControl;

    LiveGusseDialog guessDialog;

    protected PlayView playView;

    protected HostFocusView hostFocusView;

    protected ChatManager chatManager;

    protected CustomChat369Manager customChatManager;

    public RelativeLayout rootLayout;

    protected GradualLayout gradualLayout;

    public OutlayHotWordView hotWordView;

    protected HotWordGuessManager hotWordGuessManager;

    protected GiftView giftView;

    protected MultiViewModel multiViewModel;

    protected PlayBottomActionManager bottomActionManager;

    protected H5SyncPullObserver h5SyncPullObserver;

    protected FastGiftManager fastGiftManager;

    protected TextView titleText;

    protected HorizontalUserListRecyclerView userListView;

    protected PopularityAnimView popularityAnimView;

    public Button actionButton;

    protected TuhaoEnterView tuhaoEnterView;

    protected WatchSubscriptControl subscriptControl;

    protected WatchProfileGroup profileGroup;

    protected PlayStickerManager stickerManager;

    /**
     * Bound to the main looper, so all posted messages and handleMessage run on the UI thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    protected boolean chatEnabled = false;

    /**
     * A refresh request from the fast gift button reloads the fast gift data for this instance.
     */
    private final FastGiftButton.FastGiftListener fastGiftListener = new FastGiftButton.FastGiftListener() {
        @Override
        public void onRefresh() {
            LivingLog.info("LiveBase", " refreshFastGiftData getExternalGift_");
            LiveBase.refreshFastGiftData(LiveBase.this);
        }
    };

    private H5SyncPullListener h5SyncPullListener = new H5SyncPullListener() {};

    /**
     * Any guard change may end noble invisibility, so it re-runs the check.
     */
    private GuardManager.OnGuardManagerListener guardManagerListener = new GuardManager.OnGuardManagerListener() {
        @Override
        public void onGuardChanged() {
            checkNobleInvisible();
        }
    };

    /**
     * These start as empty strings rather than null, so string comparisons on them do not need a
     * null check.
     */
    private String lastUid = "";

    private String cachedName = "";

    private int bottomOffset;

    /**
     * Returns null, meaning no reply, while a PRoom is active or no observer is set.
     */
    protected JSONObject forwardToH5Observer(JSONObject data) throws JSONException {
        if (!ProomStateGetter.getInstance().isProomActive() && h5SyncPullObserver != null) {
            return h5SyncPullObserver.onSyncPull(data);
        }
        return null;
    }

    @Override
    public void onMoreClick() {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "more_button_click");
        FinderEventsManager.reportMoreClick();
        if (playView != null) {
            playView.dismissPopups();
        }

    }

    /**
     * Expects liveState and liveFeed to be non-null whenever giftView exists, because both are
     * read without checks.
     */
    protected void bindFeedExtras(LiveFeed liveFeed, AuchorBean authorBean) {
        if (giftView != null) {
            giftView.setPanelType(697);
            giftView.bindPlatform(liveState.getGiftPlatform(), "live", liveFeed.relateid);
            giftView.setAuthor(authorBean);
            giftView.setSupport3DGift(liveFeed.isSupport3DGift());
            giftView.setSupportVirtualGift(liveFeed.isSupportVirtualGift());
            giftView.setTjdot(liveFeed.tjdot);
        }
    }

    @Override
    public void onFastGiftClick(FastGift item) {
        AuchorBean authorBean = anchorBean;
        // A gift is sent only when the anchor, the feed and the manager are all present.
        if (authorBean != null && liveFeed != null && fastGiftManager != null) {
            fastGiftManager.sendGift(playView.getActivity(), item, authorBean.getUid(), liveFeed.relateid);
        }
    }

    public void sendChatText(BaseChatText baseChat) {
        if (chatManager != null) {
            chatManager.addChat(baseChat);
        }
    }

    @Override
    public void onCutScreenClick() {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_cutscreen");
        openChatInput(false);
    }

    protected void showFansGroupNotice(String uid) {
        FansGroupNoticeChat chat = new FansGroupNoticeChat();
        chat.setAvatar(uid);
        chat.type = -106;
        hostFocusView.setVisibility(View.VISIBLE);
        sendChatText(chat);
    }

    /**
     * Any earlier dialog is dismissed first, so at most one is open. The listener hears onShow
     * only when a new dialog was actually created.
     */
    public void showAddTagDialog(DialogShowListener listener) {
        if (addTagDialog != null) {
            addTagDialog.dismiss();
        }
        if (playView != null && playView.getActivity() != null && anchorBean != null) {
            addTagDialog = new AddTagDialog(playView.getActivity(), anchorBean.getUid(), roomId, listener);
            addTagDialog.show();
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    /**
     * liveId stays empty unless the author is a member of the multi-PK group. author itself must
     * be non-null, since its uid is read without a check.
     */
    protected void showProfile3(AuchorBean author) {
        String liveId = "";
        MemberBean memberBean = null;
        if (multiPkGroup != null && author != null) {
            memberBean = multiPkGroup.getMember(author.getUid());
            if (memberBean != null) {
                liveId = memberBean.live_id;
            }
        }
        showProfileCard(author.getUid(), author.getDisplayUid(), author.getVerifiedName(), liveId, author, false);
    }

    /**
     * Walks every key of the H5 payload and acts on the ones it knows. Unknown keys are ignored,
     * and the result is always null.
     */
    protected JSONObject handleH5Command(JSONObject syncData) {
        Iterator<String> iterator = syncData.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if ("hideViews".equals(key)) {
                JSONObject jSONObject = syncData.optJSONObject(key);
                updateViewVisibility(jSONObject);
            } else if ("setGameStatus".equals(key)) {
                onStatusChanged(syncData.optInt(key));
            } else if ("showGift".equals(key)) {
                if (!UserUtilsLite.isLogin()) {
                    if (this.playView != null && this.playView.getActivity() != null) {
                        ActivityJumpUtils.jumpLoginActivity(this.playView.getActivity());
                    }
                    // A logged-out showGift returns at once, so keys after it in the same payload
                    // are not processed.
                    return null;
                }
                LogManager.getInstance().i("H5ShowGift", syncData.toString());
                JSONObject data = syncData.optJSONObject(key);
                // The gift type defaults to 1 when the payload has no "type" field. The target uid
                // stays null when "uid" is absent.
                int type = 1;
                if (data.has("type")) {
                    type = data.optInt("type");
                }
                String targetUid = null;
                if (data.has("uid")) {
                    targetUid = data.optString("uid");
                }
                JSONObject jSONObject = data.optJSONObject("pk");
                onCustomEvent(type, targetUid, jSONObject);
            } else if ("showMiniProfile".equals(key)) {
                JSONObject data = syncData.optJSONObject(key);
                if (data.has("user")) {
                    // "user" holds a JSON string that is parsed into an AuchorBean. An empty
                    // string or a failed parse shows nothing.
                    String clickUser = data.optString("user");
                    if (!TextUtils.isEmpty(clickUser)) {
                        AuchorBean author = JSONUtils.fromJson(AuchorBean.class, clickUser);
                        if (author != null) {
                            showProfile3(author);
                        }
                    }
                }
            } else if ("showMediaOptionsView".equals(key)) {
                boolean show = syncData.optBoolean(key);
                if (show) {
                    multiPkGroup.showMediaOptions(this.playView.getActivity());
                } else {
                    multiPkGroup.hideMediaOptions();
                }
            }
        }


        return null;
    }

    public void showPRoomProfile(AuchorBean author, PRoomPermission permission) {
        if (profileGroup != null && author != null) {
            profileGroup.showProfile(author, permission);
        }
    }

    /**
     * Runs on the main looper the handler was built with. A null message is ignored, as are
     * unknown codes.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                // closes the guess dialog unless the user is operating it
                case 100:
                    if (guessDialog != null && !guessDialog.isUserOperated()) {
                        Utils.dismissDialog(guessDialog);
                    }
                    return;
                case 102366:
                    // The automatic guess only marks itself shown once per playView, and not while
                    // a PK can be shown.
                    if (playView.autoGuessShown || canShowPk()) {
                        return;
                    }
                    playView.autoGuessShown = true;
                    LiveGuessManagerKt.reportGuessShow(AppEnvLite.getContext(), "auto");
                    // Removing message 100 before re-posting restarts the dismiss timer, so only
                    // one auto-dismiss is ever pending. Here it fires 5000 ms after the auto show.
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 5000);
                    // Records in preferences that the guess has been shown, which survives this
                    // room.
                    PreferenceManager.setGuessShown(true);
                    return;
                case 102367:
                    // This reads as (playView != null && playView.guessDialogShown) ||
                    // canShowPk(), so a pending PK blocks the dialog even when playView is null.
                    if (playView != null && playView.guessDialogShown || canShowPk()) {
                        return;
                    }
                    LiveGuessManagerKt.reportGuessShow(AppEnvLite.getContext(), "auto");
                    showGuessDialog(false, true, false);
                    // The auto-shown dialog gets a 7000 ms window before message 100 tries to
                    // close it. A dialog the user has operated stays open.
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 7000);
                    PreferenceManager.setGuessShown(true);
                    return;
                // Code 103 closes the host tip and drops any duplicate 103 still queued.
                case 103:
                    hostFocusView.dismissTip();
                    handler.removeMessages(103);
                    return;
                default:
                    return;
            }
        }
    }

    protected void dispatchNotice(BaseChat baseChat) {
        Provider<Object, Notice> provider = playView.noticeProvider;
        if (provider != null) {
            provider.add(baseChat);
        }

    }

    /**
     * Does nothing unless profileGroup exists and the anchor has a non-empty uid. The author card,
     * which includes location, is used only when uid matches the feed author.
     */
    public void showProfileCard(final String uid, final String displayUid, final String verifiedName, final String liveId, final AuchorBean authorBean, final boolean fromAuthorIcon) {
        if (profileGroup != null && anchorBean != null && !TextUtils.isEmpty(anchorBean.uid)) {
            boolean isFeedAuthor = false;
            if (uid != null && liveFeed != null && uid.equals(liveFeed.getAuthorId())) {
                isFeedAuthor = true;
            }
            if (isFeedAuthor) {
                // A missing feed passes an empty location rather than null.
                String location = liveFeed != null ? liveFeed.location : "";
                profileGroup.showAuthorProfile(uid, displayUid, verifiedName, authorBean, liveId, isFeedAuthor, location);
            } else {
                profileGroup.showUserProfile(uid, displayUid, verifiedName, authorBean, liveId);
            }
        }
    }

    /**
     * Always returns null. Data is forwarded only outside an active PRoom.
     */
    protected JSONObject forwardToMultiPk(JSONObject data) throws JSONException {
        if (!ProomStateGetter.getInstance().isProomActive() && multiPkGroup != null) {
            multiPkGroup.onH5Data(data);
        }
        return null;
    }

    public void showProfileCardWithPermission(String displayUid, String nickname, String headIcon, AuchorBean feedAuthor, String scene, PRoomPermission permission, String voteValue, String liveState, String roomId, boolean isProomFinderHost) {
        if (profileGroup != null && anchorBean != null && !TextUtils.isEmpty(anchorBean.uid)) {
            // The last flag is the inverse of the party room state.
            profileGroup.showProfileWithPermission(displayUid, nickname, headIcon, feedAuthor, scene, permission, voteValue, liveState, roomId, isProomFinderHost, !isPartyRoom());
        }
    }

    /**
     * Removing before re-posting debounces the check: calls less than 1000 ms apart restart the
     * delay, so only the last one delivers 102367.
     */
    public void scheduleGuessCheck() {
        handler.removeMessages(102367);
        handler.sendEmptyMessageDelayed(102367, 1000);
    }

    @Override
    public void onEnlargeClick() {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "view_enlarge");
        playView.switchLandscape(true);
    }

    /**
     * The invisible flag is cleared before the screenshot and join report run, so a repeated guard
     * change does both only once per invisible period.
     */
    public void checkNobleInvisible() {
        if (!NobleInvisibleHelper.isInvisible()) {
            return;
        }
        NobleInvisibleHelper.setInvisible(false);
        showScreenShot();
        reportJoinRoom();
    }

    /**
     * Expects liveState to be non-null. It returns true after showing the unsupported toast, so
     * the caller should stop.
     */
    protected boolean blockIfMultiPk() {
        if (liveState.isMultiPk) {
            ToastUtils.showToast(AppEnvLite.getContext(), R.string.multi_pk_unsupported);
            return true;
        }
        return false;
    }

    /**
     * chatEnabled is set even when no dialog exists. Clearing the reference makes the next guess
     * click build a fresh dialog.
     */
    public void dismissGuessDialog() {
        chatEnabled = true;
        if (guessDialog != null) {
            Utils.dismissDialog(guessDialog);
            guessDialog = null;
        }
    }

    /**
     * When activated is true, this hides or clears the overlay views. When it is false, it
     * restores only the views that playUiHideControl has not hidden on its own. Gifts and lazy
     * views cleared on activation are not refilled here.
     */
    public void applyScreenClear(boolean activated) {
        LivingLog.debug("LiveBase", "clearScreen - " + getClass().getSimpleName());
        LogManager.getInstance().d("clear screen");
        // buffEnabled mirrors activated, so the components below that read buffEnabled get the
        // same value as those given activated.
        this.buffEnabled = activated;
        if (activated) {
            if (this.gradualLayout != null) {
                // 4 is View.INVISIBLE, so the gradual layout keeps its space.
                gradualLayout.setVisibility(4);
            }
            if (hotWordView != null) {
                hotWordView.hide();
            }
            if (hostFocusView != null) {
                hostFocusView.setContentVisible(false);
            }
            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }
            if (userListView != null) {
                userListView.setVisibility(View.GONE);
            }
            if (popularityAnimView != null) {
                popularityAnimView.setVisibility(View.GONE);
            }
            if (subscriptControl != null) {
                subscriptControl.setVisible(false);
            }
            if (tuhaoEnterView != null) {
                tuhaoEnterView.setShowEnabled(false);
            }
            if (voteSurface != null) {
                voteSurface.setVisibility(View.INVISIBLE);
            }

            if (this.playView.upvoteMySurface != null) {
                this.playView.upvoteMySurface.setVisibility(View.GONE);
            }
            if (this.playView.upvoteOtherSurface != null) {
                this.playView.upvoteOtherSurface.setVisibility(View.GONE);
            }
            if (giftGroup != null) {
                giftGroup.setGiftShow(false);
                giftGroup.clearGifts();
            }
            if (playView.chipGiftContainer != null) {
                playView.chipGiftContainer.clear();
            }
            if (lazyViewHolder != null) {
                lazyViewHolder.clearViews();
            }
            if (playView != null) {
                playView.clearScreenViews();
            }
            if (playView.nativeView != null) {
                playView.nativeView.setVisibility(View.GONE);
            }
        } else {
            if ((gradualLayout != null) && (playUiHideControl == null || !playUiHideControl.isGradualHidden())) {
                gradualLayout.setVisibility(View.VISIBLE);
            }
            if (hostFocusView != null) {
                hostFocusView.setContentVisible(true);
            }
            // The title comes back only outside party rooms, and not in landscape watching, PK or
            // multi-PK.
            if (titleText != null && (playUiHideControl == null || !playUiHideControl.isTitleHidden()) && !isPartyRoom() && (liveState == null || !(liveState.watchLand || liveState.isPK() || liveState.isMultiPk))) {
                titleText.setVisibility(View.VISIBLE);
            }
            if (userListView != null && (playUiHideControl == null || !playUiHideControl.isUserListHidden())) {
                userListView.setVisibility(View.VISIBLE);
            }
            if (popularityAnimView != null && (playUiHideControl == null || !playUiHideControl.isPopularityHidden())) {
                popularityAnimView.setVisibility(View.VISIBLE);
            }
            if (subscriptControl != null) {
                // The subscript stays hidden while in PK, even if the hide control does not hide
                // it.
                boolean h = playUiHideControl != null && playUiHideControl.isSubscriptHidden();
                boolean i = (liveState != null && liveState.isPK());

                if (!h && !i) {
                    this.subscriptControl.setVisible(true);
                }
            }
            if (tuhaoEnterView != null) {
                tuhaoEnterView.setShowEnabled(true);
            }
            if (voteSurface != null && (playUiHideControl == null || !playUiHideControl.isVoteHidden())) {
                voteSurface.setVisibility(View.VISIBLE);
            }

            if (this.playView.upvoteOtherSurface != null) {
                this.playView.upvoteOtherSurface.setVisibility(View.VISIBLE);
            }

            if ((giftGroup != null) && (playUiHideControl == null || !playUiHideControl.isGiftHidden())) {
                giftGroup.setGiftShow(true);
            }
            if (playView.nativeView != null) {
                playView.nativeView.setVisibility(View.VISIBLE);
            }
        }
        if (playView.sendTogetherButton != null) {
            playView.sendTogetherButton.setClearScreen(buffEnabled);
        }
        if (snaper != null) {
            snaper.setClearScreen(activated);
        }
        if (redPacketGroup != null) {
            redPacketGroup.setClearScreen(buffEnabled);
        }
        if (flyManager != null) {
            flyManager.setVisible(!activated);
        }
        if (recorderGroup != null) {
            recorderGroup.setClearScreen(activated);
        }
        // Notices are on only when not clearing and not hidden by the control. Gift visibility
        // below uses the same rule.
        setNoticeEnabled(!activated && (playUiHideControl == null || !playUiHideControl.isNoticeHidden()));
        if (playView != null) {
            playView.setGiftVisible(!activated && (playUiHideControl == null || !playUiHideControl.isGiftHidden()));
        }
        if (bottomActionManager != null) {
            bottomActionManager.setClearScreen(buffEnabled);
        }
        if (playView != null && playView.livingBackFragment != null) {
            playView.livingBackFragment.setClearScreen(activated);
        }
        if (stickerManager != null) {
            stickerManager.setClearScreen(activated);
        }
        if (hotWordView != null) {
            hotWordView.onClearScreen(activated);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_guess) {
            // A click while the dialog is already showing is ignored, so no second dialog is
            // stacked.
            if (guessDialog != null && guessDialog.isShowing()) {
                return;
            }
            LiveGuessManagerKt.reportGuessShow(AppEnvLite.getContext(), "click");
            LiveChannelDataLoader.ChannelLoadHelper channelLoadHelper;
            // The loader helper is passed only when the activity implements it, otherwise null.
            if (this.playView == null || !(this.playView.getActivity() instanceof LiveChannelDataLoader.ChannelLoadHelper)) {
                channelLoadHelper = null;
            } else {
                channelLoadHelper = (LiveChannelDataLoader.ChannelLoadHelper) this.playView.getActivity();
            }
            DispatchChannelInfo dci = this.playView.getDispatchChannelInfo();
            guessDialog = new LiveGusseDialog(this.playView.getActivity(), roomId, dci, channelLoadHelper);
            guessDialog.setPRoom(liveState.isPRoom);
            guessDialog.setCanceledOnTouchOutside(true);
            guessDialog.setStateGetListener(new LiveGusseDialog.StateGetListener() {

                @Override
                public boolean isActive() {
                    // Reports inactive when no state getter exists outside LivePRoomNew.
                    if (!(LiveBase.this instanceof LivePRoomNew) && LiveBase.this.playView.stateGetter == null) {
                        return false;
                    }
                    return LiveBase.this.playView.stateGetter.isRunning();
                }

                @Override
                public void onDismiss() {
                }
            });
            guessDialog.show();
            if (playView != null) {
                if (playView.watchesGuideView != null) {
                    playView.watchesGuideView.dismissGuide();
                }
            }
            resetDefaults();
            if (liveState != null && liveState.isPRoom) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), LiveGusseDialog.EVENT_PROOM);
            } else {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), LiveGusseDialog.EVENT_LIVE);
            }
            // Cancels any pending auto show and auto dismiss, so a dialog opened by the user is
            // never closed by the timer.
            handler.removeMessages(102366);
            handler.removeMessages(100);
            // Writes the flag only when it is not already set.
            if (!PreferenceManager.isGuessShown()) {
                PreferenceManager.setGuessShown(true);
            }
        } else if (id == R.id.btn_enlarge) {
            onEnlargeClick();
        }
    }

    /**
     * EventBus delivers this on the main thread. Only push type 363 triggers an external gift
     * refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage message) {
        if (message != null) {
            if (message.mType == 363) {
                LivingLog.info("LiveBase", " onEventMainThread(BasePushMessage getExternalGift_");
                refreshExternalGifts();
            }

        }
    }

    @Override
    public void onReduceClick() {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_reduce");
        playView.switchLandscape(false);
    }

    protected void updateGiftTime(long time) {
        if (giftView != null) {
            giftView.setGiftTime(time);
        }
    }

    /**
     * A follow button is hidden only when the update concerns the current anchor. onFollowResult
     * is always called with false.
     */
    protected void onUserUpdate(UserBean user) {
        if (anchorBean != null && TextUtils.equals(anchorBean.getUid(), user.mUserId) && hostFocusView != null) {
            hostFocusView.showFollowButton(false);
        }
        onFollowResult(false, user);
    }
}
