package com.bralefen.detail.refactor.livefeature;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatAccessDay;
import com.bralefen.bean.chat.ChatActiveDialog;
import com.bralefen.bean.chat.ChatActiveNotice;
import com.bralefen.bean.chat.ChatFansGroupRemind;
import com.bralefen.bean.chat.ChatFansGroupSignRemind;
import com.bralefen.bean.chat.ChatFollowMsg;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatGiftDelay;
import com.bralefen.bean.chat.ChatGiftWorld;
import com.bralefen.bean.chat.ChatGongmu;
import com.bralefen.bean.chat.ChatKickOut;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.chat.ChatPk;
import com.bralefen.bean.chat.ChatProgramNotice;
import com.bralefen.bean.chat.ChatRenqiRedPacket;
import com.bralefen.bean.chat.ChatRoomBottomNoticeBean;
import com.bralefen.bean.chat.ChatShareVideo;
import com.bralefen.bean.chat.ChatSimiPay;
import com.bralefen.bean.chat.ChatStatus;
import com.bralefen.bean.chat.ChatStream;
import com.bralefen.bean.chat.ChatUpdataRank;
import com.bralefen.bean.chat.ChatUpdateHeat;
import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.bean.event.UpvoteReceiveEvent;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.chip.ChatChipGift;
import com.bralefen.chip.ChipGiftBean;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.event.LiveRoomViewsEvent;
import com.bralefen.event.LiveRoomViewsState;
import com.bralefen.event.MoveLayerToIndex;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.guard.GuardManager;
import com.bralefen.guard.model.GuardH5SetFightStatusBusBean;
import com.bralefen.guard.model.GuardH5ShowFightDialogBusBean;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.push.bean.PushVirtualUseNotice;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.prinono.zego.PlayView;
import com.prinono.zego.WatchSubscriptControl;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.prinono.zego.widgets.PopularityAnimView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Abstract base for a watch-side live room. It routes incoming chats by type to the feature groups
 * and reacts to room events from the event bus. The handler is bound to the main looper, so its
 * messages run on the UI thread.
 */
public abstract class LiveBase implements View.OnClickListener, IPlayBottomAction, WatchMoreDialogListener, ScreenShotListenManager.OnScreenShotListener, WeakHandler.IHandler {

    protected HostFocusView hostFocusView;

    protected PopularityAnimView popularityAnimView;

    protected H5WatchGroup h5WatchGroup;
    protected RedPacketGroup redPacketGroup;

    protected WatchProfileGroup profileGroup;

    protected WatchSubscriptControl subscriptControl;

    protected PlayView playView;

    protected H5SyncPullObserver h5SyncPullObserver;

    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    protected GuardManager guardManager;

    protected UserListAdapter userListAdapter;

    protected LiveStateBean liveState;

    protected HotWordGuessManager hotWordGuessManager;

    LiveGusseDialog guessDialog;

    protected AuchorBean anchorBean;

    protected WatchShareGroup shareGroup;
    protected WatchSnaper snaper;

    protected String roomId;
    protected LiveFeed liveFeed;

    protected MultiPkGroup multiPkGroup;

    /**
     * In a proom, sync-pull data is dropped entirely. Outside one, each receiver gets the same
     * JSON only if it has been created.
     */
    protected void forwardJsonData(JSONObject json) {
        if (!ProomStateGetter.getInstance().isInProom()) {
            if (h5SyncPullObserver != null) {
                h5SyncPullObserver.onSyncPull(json);
            }
            if (multiPkGroup != null) {
                multiPkGroup.getPkController().onSyncPull(json);
            }
        }
    }

    public void updatePkProgress(PKActionItem.PKProgress progressItem) {
        if (guardManager != null) {
            guardManager.updatePkProgress(progressItem);
        }
    }

    @Override
    public void onWatchMoreClick() {
        if (watchMoreClickListener != null) {
            watchMoreClickListener.onWatchMoreClick();
        }
    }

    protected GiftGroup giftGroup;

    protected FlyManager flyManager;

    /**
     * Routes one chat by its numeric type. Types without a case are ignored. The chat must not be
     * null, and playView must be set, because many cases read it without a check. PK and link
     * chats are logged before dispatch whatever their type.
     */
    public void dispatchOtherChat(BaseChat chat) {
        if (chat instanceof ChatPk || chat instanceof ChatLink) {
            LogManager.getInstance().i("pk_new", "LiveBase>dispatchOther>chat-pktype:" + chat.type);
        }
        switch (chat.type) {
            case 3:
                if (this.snaper != null) {
                    this.snaper.onLiveEnd();
                }
                if (this.shareGroup != null) {
                    this.shareGroup.onLiveEnd();
                }
                if (chat instanceof ChatStatus) {
                    this.anchorBean.charmlevel = ((ChatStatus) chat).charmlevel;
                    this.anchorBean.charmexp = ((ChatStatus) chat).charmexp;
                }
                // The finish view gets the anchor after any charm fields above were copied into
                // it, so it shows the values carried by the status chat.
                this.playView.showFinishView(this.roomId, this.liveFeed, this.anchorBean, true);
                if (this.playView.liveStateListener != null) {
                    this.playView.liveStateListener.onLiveEnd();
                }
                if (this.guessDialog != null) {
                    this.guessDialog.dismiss();
                }
                return;
            case 31:
                if (chat instanceof ChatGongmu) {
                    showGongmuTip((ChatGongmu) chat);
                }
                return;
            case 33:
                if (this.liveFeed != null) {
                    this.liveFeed.setPause(true);
                }
                if (this.playView.liveStateListener != null) {
                    this.playView.liveStateListener.onLivePause();
                }
                return;
            case 34:
                if (this.liveFeed != null) {
                    this.liveFeed.setPause(false);
                }
                if (this.playView.liveStateListener != null) {
                    this.playView.liveStateListener.onLiveResume();
                }
                return;
            case 37:
                // Release runs before the activity finishes. The toast uses the application
                // context because the activity is already closing.
                release();
                this.playView.getFragmentActivity().finish();
                if (chat instanceof ChatKickOut) {
                    ToastUtils.showToast(AppEnvLite.getContext(), ((ChatKickOut) chat).text);
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.kicked_out_tip));
                }
                // Subscribers are told through the bus after the room is torn down. The same post
                // follows the error case further down.
                MinisizeWatchInfo watchInfo = new MinisizeWatchInfo();
                watchInfo.setState(0);
                EventBusManager.getInstance().getBus().post(watchInfo);
                return;
            case 51:
                if (this.playView.liveStateListener != null) {
                    this.playView.liveStateListener.onLiveStateChanged();
                }
                return;
            case 66:
                if (chat instanceof ChatSimiPay) {
                    ChatSimiPay pay = (ChatSimiPay) chat;
                    // Only payments whose receiver is this room's anchor change the income.
                    // Payments to anyone else are dropped.
                    if (this.anchorBean != null && TextUtils.equals(this.anchorBean.getUid(), pay.mReceiver.getUid())) {
                        // The creation time is formatted as yyyyMMdd and read as a number, giving
                        // an eight-digit day key that grows with the date. If parsing fails,
                        // GiftConstant.DEFAULT_DAY is used.
                        long curDay = NumberUtils.parseLong(TimeUtils.formatTime(pay.creatime, "yyyyMMdd"), GiftConstant.DEFAULT_DAY);
                        // the sender's own payment is not counted again here
                        if (this.liveState != null && !UserUtilsLite.getUserId().equals(pay.mSender.getUid())) {
                            this.liveState.updateIncome(curDay, pay.receiver_income_p_seven_days);
                        }
                    }
                }
                return;
            case 68:
                // World-gift notices are skipped in party rooms. They also need author, receiver
                // and gift to be present, because all three are read for the log line.
                if (!isPartyRoom()) {
                    if ((chat instanceof ChatGiftWorld)) {
                        ChatGiftWorld world = (ChatGiftWorld) chat;
                        if (!(world.mAuthorBean == null || world.mReceiver == null || world.mGiftBean == null)) {
                            if (this.playView.noticeProvider != null) {
                                // The provider is checked here, but the chat goes through
                                // dispatchNotice rather than straight to the provider.
                                dispatchNotice(chat);
                                LogManager.getInstance().d("world-gift,play receive msg, sender:" + world.mAuthorBean.getUid() + ", relateId:" + world.getRelateid() + ", giftName:" + world.mGiftBean.giftname);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 73:
            case 80:
                if (this.playView.noticeProvider != null) {
                    this.playView.noticeProvider.add(chat);
                    LogManager.getInstance().d("notice,play receive msg, type:" + chat.type + ", roomId:" + chat.roomId);
                    return;
                }
                return;
            case 81:
                if (chat instanceof ChatGiftDelay) {
                    ChatGiftDelay delay = (ChatGiftDelay) chat;
                    // The toast appears only when the gift group confirms the delayed gift's
                    // receiver against the current user id.
                    if (this.giftGroup != null && this.giftGroup.checkDelayReceiver(delay.receiverid, UserUtilsLite.getUserId(), true)) {
                        ToastUtils.showToast(AppEnvLite.getContext(), chat.text);
                    }
                }
                return;
            case 84:
                BaseStateBean baseStateBean = this.liveState;
                // Share-video flights show only when not watching in landscape. A missing
                // liveState counts as not landscape.
                if (baseStateBean == null || !baseStateBean.watchLand) {
                    if (chat instanceof ChatShareVideo) {
                        ChatShareVideo shareVideo = (ChatShareVideo) chat;
                        if (this.flyManager != null) {
                            // The receiver is overwritten with the current anchor before queueing,
                            // whatever the chat carried.
                            shareVideo.receiver = this.anchorBean;
                            this.flyManager.addShareVideo(shareVideo);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 104:
                if (this.h5WatchGroup != null) {
                    this.h5WatchGroup.onChat(chat);
                    return;
                }
                return;
            case 105:
                forwardChatToH5(chat);
                return;
            case 110:
                if ((chat instanceof ChatGift)) {
                    ChatGift giftChat = (ChatGift) chat;
                    // Only real gifts addressed to this anchor add income. Returning early for
                    // other receivers keeps another anchor's gifts out of this room's totals.
                    if (giftChat.mReceiver != null && giftChat.mGiftBean != null && giftChat.mGiftBean.isGift()) {
                        if (this.anchorBean == null || !TextUtils.equals(this.anchorBean.uid, giftChat.mReceiver.uid)) {
                            return;
                        }
                        long curDay = NumberUtils.parseLong(TimeUtils.formatTime(giftChat.creatime, "yyyyMMdd"), GiftConstant.DEFAULT_DAY);
                        if (this.liveState != null) {
                            this.liveState.updateIncome(curDay, giftChat.getIncome());
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 119:
                handleAnnouncementChat(chat);
                return;
            case 123:
            case 131:
            case 399:
                // Types 131 and 399 that carry a room effect stop here. Without an effect they
                // fall through. Because they are not 123, they always reach the notice provider.
                if (chat.type == 131 || chat.type == 399) {
                    if (chat instanceof ChatActiveNotice) {
                        GiftEffectModel model = ((ChatActiveNotice) chat).funny_repeat_room_effect;
                        // a room effect replaces the notice; without one the notice is shown
                        if (model != null && this.playView.giftGroup != null) {
                            this.playView.giftGroup.playRoomEffect(model);
                            return;
                        }
                    }
                }
                // Type 123 is suppressed in party rooms. Every other type in this group goes to
                // the notice provider.
                if (chat.type != 123 || !isPartyRoom()) {
                    if (this.playView.noticeProvider != null) {
                        this.playView.noticeProvider.add(chat);
                        LogManager.getInstance().d("notice,play receive msg, type:" + chat.type + ", roomId:" + chat.roomId);
                        return;
                    }
                    return;
                }
                return;
            case 134:
                if (this.playView.noticeProvider != null) {
                    this.playView.noticeProvider.add(chat);
                    LogManager.getInstance().d("notice,play receive msg, type:" + chat.type + ", roomId:" + chat.roomId);
                    return;
                }
                return;
            case 144:
                if ((chat instanceof ChatChipGift)) {
                    ChatChipGift chipGift = (ChatChipGift) chat;
                    // The chip bean is changed in place: it is stamped with the anchor uid (when
                    // known) and this room id before the container sees it.
                    ChipGiftBean chipGiftBean = chipGift.chipGiftBean;
                    if (this.anchorBean != null) {
                        chipGiftBean.uid = this.anchorBean.uid;
                    }
                    chipGiftBean.roomid = this.roomId;
                    this.playView.chipGiftContainer.addChipGift(chipGiftBean);
                    return;
                }
                return;
            case 154:
                // When this tag is supported, stream switches from chat are ignored here.
                if (isSupportedTag("ChatState.ChatType.TYPE_STREAM-- currentCompatState==")) {
                    return;
                }
                if ((chat instanceof ChatStream)) {
                    ChatStream stream = (ChatStream) chat;
                    // An empty stream name never triggers a switch.
                    if (this.playView.liveStateListener != null && !TextUtils.isEmpty(stream.stream)) {
                        this.playView.liveStateListener.onStreamChanged(stream.streamType, stream.stream, stream.relay);
                        return;
                    }
                    return;
                }
                return;
            case 181:
                if ((chat instanceof ChatActiveDialog)) {
                    maybeShowPushDialog(((ChatActiveDialog) chat).pushActiveDialogBean);
                    return;
                }
                return;
            case 195:
                if (chat instanceof ChatAccessDay) {
                    updateIncome((ChatAccessDay) chat);
                    return;
                }
                return;
            case 265:
            case 269:
            case 270:
                // subscriptControl is used without a null check, so it must exist before these
                // types arrive. redPacketGroup below is in the same position for type 275.
                this.subscriptControl.onChat(chat);
                return;
            case 275:
                if ((chat instanceof ChatRenqiRedPacket)) {
                    this.redPacketGroup.onRenqiRedPacket(chat);
                    return;
                }
                return;
            case 278:
                if (chat instanceof ChatFansGroupRemind) {
                    ChatFansGroupRemind remind = (ChatFansGroupRemind) chat;
                    // Reminds for an anchor other than the current one are ignored. A missing
                    // anchor on either side also drops the remind.
                    if (!(remind.anchor == null || this.anchorBean == null || !remind.anchor.equals(this.anchorBean.getUid()))) {
                        showFansGroupRemind(remind);
                        return;
                    }
                    return;
                }
                return;
            case 279:
                if ((chat instanceof ChatFollowMsg)) {
                    // Followed state is only ever set to true here, never cleared. The view is
                    // refreshed in both cases.
                    if (((ChatFollowMsg) chat).isFollowed()) {
                        this.hostFocusView.setFollowed(true);
                    }
                    this.hostFocusView.refresh();
                    return;
                }
                return;
            case 280:
                if (chat instanceof ChatFansGroupSignRemind) {
                    ChatFansGroupSignRemind remind = (ChatFansGroupSignRemind) chat;
                    // The sign remind is acted on only for the current anchor and never in a
                    // p-room.
                    if (!(remind.anchor == null || this.anchorBean == null || !remind.anchor.equals(this.anchorBean.getUid()))) {
                        FragmentActivity activity = this.playView.getFragmentActivity();
                        if ((activity instanceof FragmentActivity) && !isPRoom()) {
                            FragmentManager fm = activity.getSupportFragmentManager();
                            Fragment f = fm.findFragmentByTag("FansGroupDialogFragment");
                            // Message 103 is sent whether or not the dialog already exists.
                            this.handler.sendEmptyMessage(103);
                            // If a fans group dialog is already showing, its data is refreshed
                            // rather than a second one being opened. A fragment with that tag but
                            // another class is left alone.
                            if (f == null) {
                                // while dialogs are held back, queue the fans group dialog instead of showing it
                                if (DialogDisturbWatcher.getInstance().isDisturbing()) {
                                    PushActiveDialogBean bean = new PushActiveDialogBean();
                                    bean.mAuthorId = remind.anchor;
                                    bean.mType = 888888;
                                    if (remind.disturb != null) {
                                        bean.mode = remind.disturb.mode;
                                        // endtime is in seconds, so it is the current epoch
                                        // seconds plus the expiry. For example, 1,000,000 s now
                                        // plus an expire of 60 gives 1,000,060.
                                        bean.endtime = (System.currentTimeMillis() / 1000) + remind.disturb.expire;
                                    } else {
                                        // With no disturb info, the pending dialog lapses after
                                        // 300 seconds. For example, 1,000,000 s now gives
                                        // 1,000,300.
                                        bean.endtime = (System.currentTimeMillis() / 1000) + 300;
                                    }
                                    DialogDisturbWatcher.getInstance().addPendingDialog(bean);
                                    return;
                                }
                                FansGroupDialogFragment.showDialog(activity, remind.anchor);
                                return;
                            } else if (f instanceof FansGroupDialogFragment) {
                                ((FansGroupDialogFragment) f).refreshData();
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            case 282:
                if (this.userListAdapter != null && (chat instanceof ChatUpdataRank)) {
                    // The adapter is refilled from liveState's user and naming lists, not from the
                    // chat. The chat only signals that they changed.
                    this.userListAdapter.setData(this.liveState.mUserList, this.liveState.mNamingList);
                    return;
                }
                return;
            case 290:
                if (chat instanceof ChatUpdateHeat) {
                    if (this.popularityAnimView != null) {
                        // Both heat views get the same current and highest values. Each is skipped
                        // independently if absent.
                        this.popularityAnimView.updateHeat(((ChatUpdateHeat) chat).current_heat, ((ChatUpdateHeat) chat).highest_heat);
                    }
                    if (this.profileGroup != null) {
                        this.profileGroup.updateHeat(((ChatUpdateHeat) chat).current_heat, ((ChatUpdateHeat) chat).highest_heat);
                        return;
                    }
                }
                return;
            case 291:
                if ((chat instanceof ChatRoomBottomNoticeBean)) {
                    showBottomNotice((ChatRoomBottomNoticeBean) chat);
                    return;
                }
                return;
            case 308:
                if (!(chat instanceof ChatProgramNotice)) {
                    return;
                }
                // Only program notices with msgType 3 produce a toast. Others are ignored.
                if (((ChatProgramNotice) chat).msgType == 3) {
                    ToastUtils.showToast(AppEnvLite.getContext(), chat.text);
                    return;
                }
                return;
            case 1402:
                if (this.anchorBean != null) {
                    // The scroll lock is stored per anchor uid and room id. Scrolling is disabled
                    // when locked and enabled otherwise. Nothing changes while the anchor is
                    // unknown.
                    if (PreferenceManager.isRoomScrollLocked(this.anchorBean.uid, chat.roomId)) {
                        if (this.playView.scrollController != null) {
                            this.playView.scrollController.setScrollEnabled(false);
                            return;
                        }
                        return;
                    } else if (this.playView.scrollController != null) {
                        this.playView.scrollController.setScrollEnabled(true);
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 10001:
                // Only errno 1614 closes the room. Unlike the kick-out case, there is no fallback
                // text when errmsg is empty.
                if (chat.errno == 1614) {
                    release();
                    if (!TextUtils.isEmpty(chat.errmsg)) {
                        ToastUtils.showToast(AppEnvLite.getContext(), chat.errmsg);
                    }
                    this.playView.getFragmentActivity().finish();
                    MinisizeWatchInfo watchInfo2 = new MinisizeWatchInfo();
                    watchInfo2.setState(0);
                    EventBusManager.getInstance().getBus().post(watchInfo2);
                    return;
                }
                return;
        }
    }

    protected void setHostFocusNumber(long number) {
        HostFocusView hostFocusView2 = this.hostFocusView;
        if (hostFocusView2 != null) {
            // Appending an empty string renders the count as its decimal text, so 1234 becomes
            // "1234".
            hostFocusView2.setFocusNumber(number + "");
        }
    }

    /**
     * Acts only when watching in portrait, outside party rooms and with no active proom. In any
     * other state nothing, including the statistics event, happens.
     */
    public void leaveLiveRoom() {
        if (this.liveState != null && !this.liveState.watchLand && !isPartyRoom() && !ProomStateGetter.isProomActive()) {
            updateUi(false);
            // Pending handler messages are dropped so they do not fire after the room is left.
            this.handler.removeMessages(102366);
            this.handler.removeMessages(100);
            // The guess-like flag is written once, the first time a room is left.
            if (!PreferenceManager.isGuessLikeShown()) {
                PreferenceManager.setGuessLikeShown(true);
            }
            if (this.liveState == null || !this.liveState.isPRoom) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), LiveGusseDialog.EVENT_LIVE);
            } else {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), LiveGusseDialog.EVENT_PROOM);
            }
        }
    }

    public void onVirtualUseNotice(PushVirtualUseNotice notice) {
        // A null notice or a null goods id list is ignored.
        if (this.guardManager != null && notice != null && notice.goodsIds != null) {
            this.guardManager.onVirtualUse(null, false, notice.goodsIds);
        }
    }

    public void notifyScrollChanged(boolean isScroll, String liveCate) {
        LivingLog.log("LiveBase", "isScroll:" + isScroll + ",liveCate:" + liveCate);
        if (this.h5WatchGroup != null) {
            this.h5WatchGroup.onScrollChanged(isScroll, liveCate);
        }
    }

    /**
     * Bus handlers run on the main thread. Each forwards only if its target has been created.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GuardH5SetFightStatusBusBean event) {
        if (this.guardManager != null) {
            this.guardManager.setFightStatus(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GuardH5ShowFightDialogBusBean event) {
        if (this.guardManager != null) {
            this.guardManager.showFightDialog(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UpvoteReceiveEvent event) {
        // playView must be set, since it is read without a check.
        if (this.playView.upvoteOtherSurface != null) {
            this.playView.upvoteOtherSurface.onUpvoteReceive(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LiveRoomViewsEvent liveRoomViewsEvent) {
        // top is a fraction of screen height converted to pixels and truncated. For example, 0.25
        // on a 1920 px screen gives 480.
        int top1 = (int) (liveRoomViewsEvent.getTop() * DisplayUtils.getScreenHeight());
        LivingLog.log("LiveRoomViewsEvent", " liveRoomViewsEvent:" + liveRoomViewsEvent + ",marginTop:" + top1);
        if (TextUtils.equals(liveRoomViewsEvent.getType(), "giftChannel")) {
            if (this.giftGroup != null) {
                this.giftGroup.setGiftChannelMargin(top1);
            }
            // A fade value is recorded only for the gift channel. Other types carry no fade
            // handling.
            if (liveRoomViewsEvent.getFade() != null) {
                LiveRoomViewsState.INSTANCE.setGiftChannelFade(liveRoomViewsEvent.getFade());
            }
        } else if (TextUtils.equals(liveRoomViewsEvent.getType(), "enter")) {
            if (this.giftGroup != null) {
                this.giftGroup.setEnterMargin(top1);
            }
        } else if (TextUtils.equals(liveRoomViewsEvent.getType(), "fly")) {
            if (this.giftGroup != null) {
                this.giftGroup.setFlyMargin(top1);
            }
        } else if (TextUtils.equals(liveRoomViewsEvent.getType(), "danmu") && this.giftGroup != null) {
            this.giftGroup.setDanmuMargin(top1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MoveLayerToIndex event) {
        // Only events naming the "h5" layer change the layout. Other layer names are ignored.
        if (TextUtils.equals(event.getName(), "h5")) {
            switchLayoutMode(event.getIndex());
        }
    }

}
