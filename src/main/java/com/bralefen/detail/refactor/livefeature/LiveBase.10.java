package com.bralefen.detail.refactor.livefeature;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatAudiences;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.detail.Comment.block.CommentAreaBlockManager;
import com.bralefen.detail.Comment.block.H5ActivityAreaBlock;
import com.bralefen.detail.DispatchChannelInfo;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.detail.poptips.WatchRoomPopupManager;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceManager;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftButton;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.event.LiveRoomViewsState;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.finder.event.LiveRoomCommonEventData;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.guard.GuardManager;
import com.bralefen.hot.tangram.custom.CountDownManager;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.proom.ProomHelper;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.liveflyscreenview.FlyCommentManager;
import com.bralefen.views.lazyholder.LazySimuViewHolder;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.bralefen.vip.VipMemberManager;
import com.bralefen.wallet.WalletManager;
import com.prinono.zego.PlayView;
import com.prinono.zego.syncpull.H5SyncPullListener;
import com.prinono.zego.widgets.PopularityAnimView;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

public abstract class LiveBase implements
        View.OnClickListener,
        IPlayBottomAction, WatchMoreDialogListener, ScreenShotListenManager.OnScreenShotListener, WeakHandler.IHandler {

    protected WatchSnaper snaper;
    protected FlyManager flyManager;
    protected BuffGiftManager buffGiftManager;
    protected VoteSurface voteSurface;
    protected GiftGroup giftGroup;
    protected LiveStateBean liveState;
    protected String roomId;
    protected LiveFeed liveFeed;
    protected AuchorBean anchorBean;
    protected GuardManager guardManager;
    protected LazySimuViewHolder lazyViewHolder;
    public ImageView coverImage;
    protected RecorderGroup recorderGroup;
    protected RedPacketGroup redPacketGroup;
    protected ChipGiftAnimationContainer chipGiftContainer;
    protected MultiPkGroup multiPkGroup;
    LiveGusseDialog guessDialog;
    protected PlayView playView;
    protected HostFocusView hostFocusView;
    protected ChatManager chatManager;
    protected GiftView giftView;
    protected EditInputView editInputView;
    protected PlayBottomActionManager bottomActionManager;
    protected ImageView statusImage;
    protected TextView titleView;
    protected UserListAdapter userListAdapter;
    protected PopularityAnimView popularityAnimView;
    protected TuhaoEnterView tuhaoEnterView;
    protected H5WatchGroup h5WatchGroup;
    protected PlayStickerManager stickerManager;

    /**
     * The handler runs on the main looper, so the queued retries and messages run on the UI
     * thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private volatile boolean loading = false;
    protected boolean chatEnabled = false;

    private final FastGiftButton.FastGiftListener fastGiftListener = new FastGiftButton.FastGiftListener() {
        @Override
        public void onRefreshFastGift() {
            LivingLog.verbose("LiveBase", " refreshFastGiftData getExternalGift_");
            refreshFastGiftData(LiveBase.this);
        }
    };
    private H5SyncPullListener h5SyncPullListener = new H5SyncPullListener() {};
    private String lastTag = "";
    private String lastSource = "";
    private String lastExtra = "";

    private Runnable hideCoverRunnable = new Runnable() {
        @Override
        public void run() {
            // The field is read once into a local because release() may null coverImage between
            // the check and the call.
            ImageView view = coverImage;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    };

    // Retries a pending self-entrance once the H5 side is ready
    private Runnable joinQuitRunnable = new Runnable() {
        @Override
        public void run() {
            handleEnterRoom(getJoinQuit(LiveBase.this));
        }
    };

    private final String sourceName;

    @Override
    public void showInputPanel(boolean isShowFastGift) {
        if (UserUtilsLite.isLogin()) {
            //实名认证
            if (PreferenceManager.isRealNameVerifyEnabled()) {
                // When real-name checks are enabled, a room with realNameVerType 0 requires a
                // verified user before chat opens.
                if (liveState.realNameVerType == 0 && !UserUtilsLite.isRealNameVerified()) {
                    playView.openRealNameUnapply();
                    return;
                }
            }

            String clickMethod = "聊天框";

            // Full screen is turned off in landscape before the input panel is shown.
            if (liveState.watchLand) {
                DisplayUtils.setFullScreen(playView.getFragmentActivity(), false);
            }

            if (editInputView != null) {
                editInputView.setInputVisible(true);
                if (isShowFastGift) {
                    editInputView.setLandscape(playView.isWatchLand()); editInputView.showEmojiPanel();
                    clickMethod = "快捷表情";
                } else {
                    editInputView.setLandscape(playView.isWatchLand()); editInputView.showKeyboardInput();
                }
                onChatInputClick(clickMethod);
                WatchRoomPopupManager pm = playView.popupManager;
                if (pm != null) {
                    pm.dismiss();
                }
            }
            if (bottomActionManager != null) {
                bottomActionManager.setBottomVisible(false);
            }
            // Holding at least one fly card marks the fly-comment feature as already shown.
            if (UserUtils.getFlyCardCount() > 0) {
                PreferenceManager.setFlyCommentShown(true);
            }
            if (bottomActionManager != null) {
                bottomActionManager.refreshChatTip();
            }

        } else {
            ActivityJumpUtils.jumpLoginActivity(playView.getFragmentActivity());
        }
        if (liveState.watchLand) {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_chat");
        }
    }

    private IJoinQuit joinQuit;

    /**
     * Invalid or null state beans are ignored, so the previous room data stays in place. A valid
     * bean becomes the current state and receives the data-change listener.
     */
    public void updateData(LiveStateBean stateBean) {
        if (stateBean == null || !stateBean.isValid()) {
            return;
        }
        LivingLog.debug("LiveBase", "updateData - " + this.getClass().getSimpleName());
        liveState = stateBean;
        liveState.setOnLiveDataChangeListener(liveDataListener);
        roomId = stateBean.mRelateId;
        anchorBean = stateBean.mAuthorBean;
        LogManagerLite.getInstance().i("LiveBase",  "updateData mAuthorBean = " + anchorBean);
        LivingLog.debugWithStack("LiveBase", "mAuthorBean = " + anchorBean, new Exception("applyJoinLog"));
        liveFeed = stateBean.mLiveFeed;

        // liveFeed is dereferenced without a null check, so a valid bean must carry a feed.
        liveState.isSpecial = liveFeed.isSpecial();
        liveState.setPartyRoom(liveFeed.isPartyRoom());

        refreshUserList();

        if (h5WatchGroup != null) {
            h5WatchGroup.updateRoomInfo(UserUtils.getToken(), anchorBean, roomId, liveFeed.publicroom);
        }

        // The user list and H5 room info are refreshed before bindFeedData runs.
        bindFeedData(roomId, liveFeed, anchorBean);

        if (liveFeed.hasShareRedpacket()) {
            if (liveFeed.share_redpacket_info != null) {
                if (redPacketGroup != null) {
                    redPacketGroup.showShareRedPacket(liveFeed.share_redpacket_info);
                }
            }
        }
        updateGuessLikeShow();

    }

    protected ExternalGiftSequenceManager externalGiftManager;

    @Override
    public void refreshExternalGiftSequence() {
        // Each dependency is needed to build the request. Any of them being unset skips the
        // refresh silently.
        if (externalGiftManager == null || playView == null || liveState == null || anchorBean == null) {
            return;
        }
        String proomId = liveState.getProomId();
        externalGiftManager.requestGiftSequence(playView.getFragmentActivity(), anchorBean.uid, liveState.getGiftPlatform(), roomId, proomId);
    }

    public void release() {
        LivingLog.debug("LiveBase", "destroy");
        if (handler != null) {
            // Pending retries and messages 100 and 102367 are removed first, so nothing posted on
            // the main looper runs against the fields nulled below.
            handler.removeCallbacks(joinQuitRunnable);
            handler.removeMessages(102367);
            handler.removeMessages(100);
        }
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        // The state is destroyed here, but liveState is kept, so later null checks on it still
        // pass.
        if (liveState != null) {
            liveState.destroy();
        }
        // The cover callback is removed while coverImage is still set. After it is nulled, the
        // pending hide could no longer be cancelled.
        if (coverImage != null) {
            coverImage.removeCallbacks(hideCoverRunnable);
        }

        buffGiftManager = null;
        coverImage = null;
        popularityAnimView = null;
        bottomActionManager = null;
        statusImage = null;
        snaper = null;
        recorderGroup = null;
        chipGiftContainer = null;
        chatManager = null;
        hostFocusView = null;
        flyManager = null;
        giftGroup = null;
        tuhaoEnterView = null;
        voteSurface = null;
        h5WatchGroup = null;
        redPacketGroup = null;
        guardManager = null;
        lazyViewHolder = null;
        ScreenShotListenManager.getInstance().stopListen();
        ScreenShotListenManager.getInstance().setListener(null);
        CountDownManager.getInstance().clear();
    }

    public void handleBalanceEvent(int balanceType, String batteryPrice) {
        // Only balance type 250 is handled. A batteryPrice of "2" means the fly-comment cost is
        // paid in fly cards; any other value deducts the coin cost from the wallet.
        if (balanceType == 250) {
            if (TextUtils.equals("2", batteryPrice)) {
                int balance = UserUtils.getFlyCardCount();
                // With no cards left nothing is deducted. The result is clamped at 0, so a cost of
                // 3 against 2 cards leaves 0, not -1.
                if (balance > 0) {
                    int price = FlyCommentManager.getInstance().getRequiredCardCount();
                    balance -= price;
                    if (balance < 0) {
                        balance = 0;
                    }
                    UserUtils.setFlyCardCount(balance);
                    if (playView != null && playView.editInputView != null) {
                        playView.editInputView.updateFlyCommentBalance();
                    }
                }

            } else {
                // The local wallet balance is lowered without a server round trip.
                WalletManager.setBalance(UserUtilsLite.getUserId(),
                        WalletManager.getBalance(UserUtilsLite.getUserId()) - FlyCommentManager.getInstance().getPrice(),
                        isPRoom());
            }
        }
    }

    public void appendDispatchList(List<LiveFeed> more, boolean isOpenlive, boolean isLastPage) {
        DispatchChannelInfo channelInfo = playView.getDispatchChannelInfo();
        if (channelInfo != null) {
            channelInfo.appendLiveList(more, isOpenlive);
        }
        // The guess dialog receives the whole accumulated dispatch list, not only the page just
        // appended.
        if (guessDialog != null && channelInfo != null) {
            guessDialog.appendFeeds(channelInfo.getDispatchFeeds(), channelInfo.getMore(), isLastPage);
        }
    }

    protected void onFollowResult(boolean hasFollow, UserBean user) {
        if (hasFollow) {
            // A failed follow of the anchor shows the server message, or the generic failure text
            // when it is empty, and stops. Failures for other users fall through to the success
            // path below.
            if (anchorBean != null && TextUtils.equals(anchorBean.getUid(), user.mUserId)) {
                if (user.errno != 0) {
                    if (TextUtils.isEmpty(user.errmsg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), com.bralefen.im.R.string.follow_fail);
                    } else {
                        ToastUtils.showTextToast(BaseApplication.getContext(), user.errmsg);
                    }
                    return;
                }
            }
        }
        if (hasFollow) {
            if (anchorBean != null && TextUtils.equals(anchorBean.getUid(), user.mUserId)) {
                if (hostFocusView != null) {
                    hostFocusView.setFollowed(true);
                    boolean isVip = VipMemberManager.getInstance().hasPrivilege(UserUtils.getVipInfo()) && UserUtils.isVipEnabled();
                    // Only non-VIP users trigger the delayed apply, and loading allows just one
                    // pending apply at a time. It is cleared after the 5000 ms delay. loading is
                    // volatile because it is reset from a posted runnable.
                    if (!isVip && !loading) {
                        loading = true;
                        String uid = UserUtilsLite.getUserId();
                        hostFocusView.postDelayed(() ->{
                            applyUser(this, uid, user);
                            setLoading(this,false);
                        }, 5000);
                    }
                }
            }

            ToastUtils.showToast(playView.getFragmentActivity(), com.bralefen.im.R.string.follow_success);

            // Follow state goes out as a uid-to-boolean map, because the gift view accepts a
            // batch.
            HashMap<String, Boolean> map = new HashMap<String, Boolean>();
            map.put(user.mUserId, true);
            if (giftView != null) {
                giftView.updateFollowState(map);
            }
            if (redPacketGroup != null) {
                redPacketGroup.onFollowed();
            }
            if (multiPkGroup != null) {
                multiPkGroup.updateFollowState(user.mUserId, true);
            }
        } else {
            if (anchorBean != null && TextUtils.equals(anchorBean.getUid(), user.mUserId)) {
                if (hostFocusView != null) {
                    hostFocusView.setFollowed(false);
                }
            }
            HashMap<String, Boolean> map = new HashMap<String, Boolean>();
            map.put(user.mUserId, false);
            if (giftView != null) {
                giftView.updateFollowState(map);
            }
            if (multiPkGroup != null) {
                multiPkGroup.updateFollowState(user.mUserId, false);
            }
        }
    }

    private long lastGiftTime = 0;

    public void onGiftReceived2(ChatGift gift) {
        if (gift == null)
            return;

        if (gift.type == 29) {
            // Type 29 gifts are dropped in rooms with more than 10000 watchers when over 300000 ms
            // (five minutes) have passed since lastGiftTime was last set.
            if (liveState.getWatches() > 10000 && System.currentTimeMillis() - lastGiftTime > 300000) {
                return;
            }
            lastGiftTime = -System.currentTimeMillis();
        }

        onGiftReceived(gift);

        // Gifts missing sender, receiver or gift bean still reach onGiftReceived, but skip income,
        // animation and buff handling.
        if (gift.mAuthorBean != null && gift.mReceiver != null && gift.mGiftBean != null) {
            if (gift.mGiftBean.isGift()) {
                updateGiftIncome(gift);
                playView.ensureGiftGroup();
                if (giftGroup != null) {
                    giftGroup.addGift(gift);
                }
            } else if (gift.mGiftBean.isSunGift()) {
                playView.ensureGiftGroup();
                if (giftGroup != null) {
                    giftGroup.addGift(gift);
                }
            }

            // The gift and guard views are refreshed only when the buff manager reports it
            // consumed the gift.
            if (buffGiftManager != null && buffGiftManager.handleBuffGift(gift, !isPRoom())) {
                if (giftView != null) {
                    giftView.refreshBuff(false);
                }
                if (guardManager != null) {
                    guardManager.refresh();
                }
            }
        }
    }

    protected void reportFinderEvent(int type) {
        // Feed id 0 and an empty tag are reported when the host activity is not a
        // WatchesListActivity.
        long feedId = 0;
        String tag = "";
        if (playView != null && playView.getFragmentActivity() instanceof WatchesListActivity) {
            feedId = ((WatchesListActivity) playView.getFragmentActivity()).getFeedId();
            tag = ((WatchesListActivity) playView.getFragmentActivity()).getSourceTag();
        }
        LiveRoomCommonEventData data = playView.getLiveRoomEventData();
        if (data != null) {
            FinderEventsManager.reportLiveRoomEvent(data, type, feedId, tag);
        }
    }

    protected void updateGiftIncome(ChatGift gift) {
        // Gifts to the anchor add to the day's income, keyed by the creation date formatted as
        // yyyyMMdd and parsed to a number. GiftConstant.DEFAULT_DAY is used when parsing fails.
        if (anchorBean != null && TextUtils.equals(anchorBean.uid, gift.mReceiver.getUid())) {
            String curDate = TimeUtils.formatTime(gift.creatime, "yyyyMMdd");
            long curDayIncome = NumberUtils.parseLong(curDate, GiftConstant.DEFAULT_DAY);
            if (liveState != null) {
                liveState.updateIncome(curDayIncome, gift.getIncome());
            }
        } else if (TextUtils.equals(UserUtilsLite.getUserId(), gift.mReceiver.getUid())) {
            WalletManager.setBalance(UserUtilsLite.getUserId(), gift.receiverBalance, isPRoom());
            ChargeResult event = new ChargeResult();
            event.success = true;
            event.amount = gift.receiverBalance;
            EventBusManager.getInstance().getBus().post(event);
        }
    }

    public void handleEnterRoom(IJoinQuit item) {
        int type = item.getType();
        switch (type) {
            case 10:
                AuchorBean info = item.getAuchorBean();
                if (info == null) {
                    return;
                }
                if (ProomHelper.isInProom()) {
                    return;
                }
                if (H5ActivityAreaBlock.isShowing) {
                    return;
                }
                if (CommentAreaBlockManager.isBlocked) {
                    return;
                }
                if (UserUtils.isSelf(info)) {
                    // vehicle_enable is recomputed for the current user from the equipped mounts.
                    // It is true only when a regular or voice mount carries a non-empty id.
                    info.vehicle_enable = (info.equipments != null && info.equipments.activity != null
                            && ((info.equipments.activity.mounts != null && !TextUtils.isEmpty(info.equipments.activity.mounts.id))
                            || (info.equipments.activity.mounts_voice != null && !TextUtils.isEmpty(info.equipments.activity.mounts_voice.id))));
                    // A self-entrance that arrives before the H5 side has called back is parked in
                    // joinQuit and retried after 1000 ms. Removing the pending callback first
                    // keeps only one retry queued, so a burst of entrances cannot stack runnables.
                    if (!LiveRoomViewsState.INSTANCE.getJsCallbackReady().get() && handler != null) {
                        joinQuit = item;
                        handler.removeCallbacks(joinQuitRunnable);
                        handler.postDelayed(joinQuitRunnable, 1000);
                        LogManager.getInstance().i(LiveRoomViewsState.INSTANCE.getLogTag(), "自己进场，js未回调，等");
                        return;
                    }
                } else {
                    // Entrances of other users are dropped, not queued, while the H5 side is not
                    // ready, so they are never shown later.
                    if (!LiveRoomViewsState.INSTANCE.getJsCallbackReady().get()) {
                        LogManager.getInstance().i(LiveRoomViewsState.INSTANCE.getLogTag(), "他人进场，js未回调，扔");
                        return;
                    }
                }
                if (tuhaoEnterView == null) {
                    return;
                }
                // The branch order sets the priority: mount, medal or boss first, then invite,
                // then new noble, then newbie. Only the first match is shown. Official accounts
                // qualify through the medal only when they also have a mount or are bosses.
                if (info.isMountEnterEquipmentEnable() || (info.getTuHaoMedal() > 1 && !info.isOfficial()) || info.isBoss) {
                    info.newbiew = false;
                    info.isNewNoble = false;
                    // A boss without club info, or with a club level below 4, still gets the tuhao
                    // entrance, but with isBoss cleared before it is shown.
                    if (info.isBoss) {
                        if (info.bossClubInfo == null || info.bossClubInfo.level < 4) {
                            info.isBoss = false;
                        }
                    }
                    tuhaoEnterView.showTuhaoEnter(info);
                    LogManager.getInstance().d("play-土豪进场, roomId:" + item.getRelateid() + ", medal:" + info.getGradeCode()
                            + ",official:" + info.isOfficial() + " uid:" + info.getUid()
                            + ", level:" + info.level + ", name:" + info.getVerifiedName() + ", newbie:" + info.newbiew);
                } else if (info.isInvite) {
                    info.newbiew = false;
                    tuhaoEnterView.showInviteEnter(info, TextUtils.equals(info.getUid(), UserUtilsLite.getUserId()));
                } else if (info.isNewNoble) {
                    info.newbiew = false;
                    tuhaoEnterView.showNewNobleEnter(info, TextUtils.equals(info.getUid(), UserUtilsLite.getUserId()));
                } else if (info.newbiew && TextUtils.equals(info.getUid(), UserUtilsLite.getUserId())) {
                    info.newbiew = true;
                    tuhaoEnterView.showNewbieEnter(info, true);
                }
                break;
            case 1401:
                // This cast assumes every type 1401 item is a ChatAudiences. userListAdapter must
                // already be set here.
                ChatAudiences chatAudiences = (ChatAudiences) item;
                if (chatAudiences.knightGroupBusBean != null && chatAudiences.knightGroupBusBean.display) {
                    userListAdapter.setKnightGroupData(true, chatAudiences.knightGroupBusBean);
                    LivingLog.info("KnightGroupTag", "maixu setKnightGroupData");
                } else {
                    userListAdapter.setKnightGroupData(false, null);
                    LivingLog.info("KnightGroupTag", "maixu knightGroupBusBean == null || !knightGroupBusBean.display");
                }
                break;
            default:
                break;
        }
    }

    protected void applyGiftInfo(JSONObject info, AuchorBean anchorBean) {
        if (info == null || anchorBean == null) {
            return;
        }

        // Gift info is keyed by the anchor uid. An empty title keeps the existing one. pos is
        // written only when the key is present, so a missing pos does not reset it to 0.
        JSONObject giftObject = info.optJSONObject(anchorBean.uid);
        if (giftObject != null) {
            String giftTitle = giftObject.optString("title");
            if (!TextUtils.isEmpty(giftTitle)) {
                anchorBean.giftTitle = giftTitle;
            }
            if (giftObject.has("pos")) {
                int pos = giftObject.optInt("pos");
                anchorBean.pos = pos;
            }
        }
    }

    @SuppressWarnings("all")
    protected void onChatMessage(BaseChatText chatText) {
        switch (chatText.type) {
            case 9:
                if (chatText instanceof ChatMsg) {
                    ChatMsg msg = (ChatMsg) chatText;
                    // Chat type 9 messages fly only when they carry a gift level or gift comment.
                    if (msg.giftLevel > 0 || msg.giftComment > 0) {
                        if (flyManager != null) {
                            flyManager.addGiftMsg(msg);
                        }
                    }
                }
                break;
            case 36:
                if (chatText.type == 36) {
                    if (chatText.mAuthorBean != null) {
                        // Type 36 text flies only when the author's level reaches the configured
                        // threshold.
                        if (chatText.mAuthorBean.level >= PreferenceManager.getFlyLevelThreshold()) {
                            if (flyManager != null) {
                                flyManager.addChatText(chatText);
                            }
                        }
                        // When the current user's own message shows a higher level than the stored
                        // one, the stored level is raised first and then onStartLive runs.
                        if (UserUtilsLite.getUserId().equals(chatText.mAuthorBean.getUid())) {
                            int userLevel = UserUtilsLite.getUserLevel();
                            int newLevel = chatText.mAuthorBean.level;
                            if (userLevel < newLevel) {
                                UserUtils.setUserLevel(newLevel);
                                onStartLive();
                            }
                        }
                    }
                } else {
                    if (flyManager != null && chatText.mAuthorBean != null) {
                        flyManager.addChatText(chatText);
                    }
                }
                break;
            case 159:
                if (chatText instanceof ChatFansGroupMemberLevel) {
                    ChatFansGroupMemberLevel membersLevel = (ChatFansGroupMemberLevel) chatText;
                    if (flyManager != null) {
                        flyManager.addFansLevel(membersLevel);
                    }
                }
                break;
            default:
                break;
        }

        // Every message, whatever its type, is passed on to sendChatText after the fly handling.
        sendChatText(chatText);
    }

}
