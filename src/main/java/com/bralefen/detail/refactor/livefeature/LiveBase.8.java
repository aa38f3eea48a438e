package com.bralefen.detail.refactor.livefeature;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.engine.logfile.LogManagerLite;
import com.bralefen.R;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatAccessDay;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.detail.refactor.ModeListener;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceManager;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftButton;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaperListener;
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.giftnew.manager.HostSpecifiedGiftListFilter;
import com.bralefen.guard.GuardManager;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.live.view.CustomChat369Manager;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.main.activedialog.manager.DialogShowListener;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.pk.MultiViewModel;
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.snackbar.bar.SnackBarHelper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.lazyholder.LazySimuViewHolder;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.bralefen.vip.VipMemberManager;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PlayView;
import com.prinono.zego.WatchSubscriptControl;
import com.prinono.zego.syncpull.H5SyncPullListener;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.prinono.zego.widgets.PopularityAnimView;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Base for a live-room page. It binds its widgets from a PlayView once, in setRootLayout, then
 * fills them with room data in initData, and takes clicks, bottom-bar actions, screenshot events
 * and handler messages.
 */
public abstract class LiveBase implements View.OnClickListener, IPlayBottomAction, WatchMoreDialogListener, ScreenShotListenManager.OnScreenShotListener, WeakHandler.IHandler {
    protected AuchorBean anchorBean;

    public ImageView coverImage;

    public Button actionButton;

    public View clickableView;
    protected ImageView statusImage;

    protected TextView titleText;

    protected String roomId;

    protected PlayView playView;

    protected ChatManager chatManager;

    protected HorizontalUserListRecyclerView userListView;

    protected UserListAdapter userListAdapter;

    protected HostFocusView hostFocusView;
    //关注layout

    protected GiftGroup giftGroup;

    protected VoteSurface voteSurface;

    protected RedPacketGroup redPacketGroup;

    protected ExternalGiftSequenceManager externalGiftManager;

    protected FastGiftManager fastGiftManager;

    protected PlayBottomActionManager bottomActionManager;

    protected LiveStateBean liveState;

    protected WatchSubscriptControl subscriptControl;

    protected H5WatchGroup h5WatchGroup;

    protected WatchProfileGroup profileGroup;

    protected EditInputView editInputView;

    protected WatchNoticeGroup noticeGroup;

    protected WatchShareGroup shareGroup;

    protected PlayUIHideControl playUiHideControl;

    protected RecorderGroup recorderGroup;

    protected MultiPkGroup multiPkGroup;

    protected FlyManager flyManager;

    protected PlayStickerManager stickerManager;

    public RelativeLayout rootLayout;

    protected LazySimuViewHolder lazyViewHolder;

    protected CustomChat369Manager chat369Manager;

    protected H5SyncPullObserver h5SyncPullObserver;

    protected GuardManager guardManager;

    protected TuhaoEnterView tuhaoEnterView;

    protected HotWordGuessManager hotWordGuessManager;

    protected BuffGiftManager buffGiftManager;

    protected boolean buffEnabled;

    protected MultiViewModel multiViewModel;

    public OutlayHotWordView hotWordView;

    protected GradualLayout gradualLayout;

    protected boolean statusFlag;

    protected WatchSnaper snaper;

    protected ChipGiftAnimationContainer chipGiftContainer;

    protected PopularityAnimView popularityAnimView;

    LiveGusseDialog guessDialog;
    /**
     * Messages are handled on the main looper, so callbacks may touch views directly.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    protected LiveFeed liveFeed;

    private int bottomOffset;

    private ModeListener modeListener;

    private volatile boolean loading = false;

    private final String bannerText;

    protected boolean chatEnabled = false;

    protected GiftView giftView;

    /**
     * The gift button asks for new data through this listener. It is attached in setRootLayout
     * only when the gift button is a FastGiftButton.
     */
    private final FastGiftButton.FastGiftListener fastGiftListener = new FastGiftButton.FastGiftListener() {
        @Override
        public void onRefresh() {
            LivingLog.verbose("LiveBase", " refreshFastGiftData getExternalGift_");
            LiveBase.refreshFastGiftData(LiveBase.this);
        }
    };

    private H5SyncPullListener h5SyncPullListener = new H5SyncPullListener() {

    };

    private String cachedTag;

    private GuardManager.OnGuardManagerListener guardManagerListener = new GuardManager.OnGuardManagerListener() {
        @Override
        public void onGuardChanged() {
            checkNobleInvisible();
        }
    };

    private String lastUid = "";

    /**
     * Reads recorderGroup and playView when called, so the snaper must only query it after
     * setRootLayout has bound them.
     */
    private WatchSnaperListener snaperListener = new WatchSnaperListener() {
        @Override
        public boolean isRecording() {
            return recorderGroup.isRecording();
        }

        @Override
        public Activity getActivity() {
            return playView.getFragmentActivity();
        }
    };

    /**
     * Posted with a delay, so it checks coverImage again when it runs.
     */
    private Runnable hideCoverRunnable = new Runnable() {
        @Override
        public void run() {
            if (coverImage != null) {
                coverImage.setVisibility(View.GONE);
            }
        }
    };

    private final EditInputView.ShowHideListener showHideListener = new EditInputView.ShowHideListener() {
        @Override
        public void onHide() {
        }

        // Refreshes the hot-word strip each time the input panel opens, so the words match the
        // current room.
        @Override
        public void onShow() {
            if (hotWordView == null) {
                return;
            }
            hotWordView.refresh();
        }
    };

    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack = new NobleInvisibleHelper.InvisibleCallBack() {
        @Override
        public void onInvisibleChanged() {
            checkNobleInvisible();
        }
    };

    private Runnable joinQuitRunnable = new Runnable() {
        @Override
        public void run() {
            handleEnterRoom(getJoinQuit(LiveBase.this));
        }
    };

    /**
     * Room data is applied only for a non-null, valid state bean. The steps after that block run
     * in every case: noble badge, screenshot listening, event bus registration, H5 unhide and
     * disturb unblocking.
     */
    public void initData(LiveStateBean stateBean) {
        if (stateBean != null && stateBean.isValid()) {
            LivingLog.debug("LiveBase", "initData - " + getClass().getSimpleName());
            LivingLog.info("LiveBase", "initData");
            this.liveState = stateBean;
            liveState.setOnLiveDataChangeListener(liveDataListener);
            this.roomId = liveState.mRelateId;
            anchorBean = liveState.mAuthorBean;
            LogManagerLite.getInstance().i("LiveBase", "initData mAuthorBean = " + anchorBean);
            LivingLog.debugWithStack("LiveBase", "mAuthorBean = " + anchorBean, new Exception("applyJoinLog"));
            hostFocusView.reset();
            liveFeed = liveState.mLiveFeed;
            // Reads stateBean.mLiveFeed without a null check, so a valid bean is expected to carry
            // a feed.
            liveState.isSpecial = stateBean.mLiveFeed.isSpecial();
            if (userListAdapter != null) {
                userListAdapter.setAuthorAndRoom(anchorBean.getUid(), roomId);
            }
            // The title is hidden in landscape, party, PK and multi-PK rooms. Any open guess
            // dialog is dismissed at the same time.
            if (titleText != null && liveState != null && (liveState.watchLand || isPartyRoom() || liveState.isPK() || liveState.isMultiPk)) {
                titleText.setVisibility(View.INVISIBLE);
                if (guessDialog != null) {
                    guessDialog.dismiss();
                }
            }
            SnackBarHelper.getInstance().setRoomId(roomId);
            if (anchorBean != null) {
                WatchHistoryManager.getInstance().addRecord(roomId, anchorBean.uid, liveFeed.title);
            }
            if (chatManager != null) {
                chatManager.setRoomInfo(anchorBean, liveFeed.relateid);
                sendLiveTitleTip(liveFeed.title);
                // The chat list goes back to the top after the anchor and title tip change, so the
                // new room starts at its first message.
                if (gradualLayout != null && gradualLayout.getListView() != null) {
                    gradualLayout.getListView().scrollToPosition(0);
                }
            }

            if (userListAdapter != null) {
                userListAdapter.setUsers(liveState.mUserList, liveState.mNamingList);
            }
            // A scroll lock saved for this anchor and room turns off swiping between rooms.
            if (anchorBean != null && PreferenceManager.isScrollLocked(anchorBean.uid, roomId)) {
                ScrollController controller = playView.scrollController;
                if (controller != null) {
                    controller.setScrollEnabled(false);
                }
            }
            if (h5WatchGroup != null) {
                h5WatchGroup.initRoom(UserUtils.getCurrentUser(), anchorBean, roomId, liveFeed.publicroom);
            }
            if (bottomActionManager != null) {
                bottomActionManager.setRelateId(roomId);
                if (anchorBean != null) {
                    bottomActionManager.setAuthorInfo(anchorBean.uid, roomId);
                }
                LivingLog.debug("GiftListBean", "livebase---initData---mStateBean.isShowBuff()==" + liveState.isShowBuff());
                bottomActionManager.updatePkState(liveState.isPK(), liveState.isShowBuff());
                bottomActionManager.setBottomAction(this);
            }
            bindFeedData(roomId, liveFeed, anchorBean);
            // The platform is always sent. The public room id and page tag are added only when
            // non-empty. With no anchor, the list is fetched for an empty uid.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("platform", liveState.getGiftPlatform());
            if (!TextUtils.isEmpty(liveState.getProomId())) {
                params.put("public_room_id", liveState.getProomId());
            }
            if (!TextUtils.isEmpty(getPageTag())) {
                params.put("room_id", getPageTag());
            }
            HostSpecifiedGiftListFilter.INSTANCE.fetchGiftList(anchorBean == null ? "" : anchorBean.getUid(), params);
            LivingLog.verbose("LiveBase", " initData getExternalGift_");
            refreshExternalGifts();
            if (hotWordGuessManager != null) {
                hotWordGuessManager.setGuessCallback(guessCallback);
            }
        }
        updateNobleBadge();
        ScreenShotListenManager.getInstance().startListen();
        ScreenShotListenManager.getInstance().addListener(this);
        // Guarded because setRootLayout may already have registered this instance, and the bus
        // must not hold it twice.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        if (h5WatchGroup != null) {
            h5WatchGroup.setHidden(false);
            // Cleared on a null bean so the H5 group does not keep the previous room's user list.
            if (stateBean != null) {
                h5WatchGroup.userList = stateBean.mUserList;
            } else {
                h5WatchGroup.userList = null;
            }
        }
        DialogDisturbWatcher.getInstance().setBlocked(false);
        // Meta feeds leave the screen uncleared.
        if (liveState != null && liveState.mLiveFeed != null && liveState.mLiveFeed.isMeta()) {
            applyScreenClear(false);
        }
    }

    /**
     * Binds only on the first call, while playView is null. Later calls are ignored even with a
     * different view. The argument must be a PlayView.
     */
    public void setRootLayout(View rootLayout) {
        LivingLog.debug("LiveBase", "setRootLayout - " + getClass().getSimpleName());
        if (playView == null) {
            playView = (PlayView) rootLayout;
            hostFocusView = playView.hostFocusView;
            this.profileGroup = playView.profileGroup;
            // A source tag set before binding is handed to the profile group here.
            if (!TextUtils.isEmpty(cachedTag)) {
                this.profileGroup.setSourceTag(cachedTag);
            }
            this.rootLayout = playView.danmakuLayout;
            this.gradualLayout = playView.gradualLayout;
            this.hotWordView = playView.hotWordView;
            this.hotWordGuessManager = playView.hotWordGuessManager;
            if (hotWordGuessManager != null) {
                hotWordGuessManager.setInvisibleCallBack(invisibleCallBack);
            }
            this.chatManager = playView.chatManager;
            this.chat369Manager = playView.chat369Manager;
            // chat369Manager, guardManager and syncPullObserver are used without null checks, so
            // the PlayView must supply them.
            chat369Manager.setCommentClickListener(commentClickListener);
            this.userListView = playView.userListView;
            this.userListAdapter = playView.userListAdapter;
            this.popularityAnimView = playView.popularityView;
            this.clickableView = playView.rightView;
            this.actionButton = playView.actionButton;
            this.bottomActionManager = playView.bottomActionManager;
            this.fastGiftManager = playView.fastGiftManager;
            this.externalGiftManager = playView.giftSequenceManager;
            if (externalGiftManager != null) {
                externalGiftManager.bind(playView.bottomView, externalGiftCallback);
            }
            this.statusImage = playView.bottomImage;
            this.titleText = playView.titleView;
            // The ensure/show calls create lazily built parts before their fields are read.
            // Reading flyManager, giftGroup, voteSurface, shareGroup or snaper first could pick up
            // null.
            playView.ensureFlyView();
            this.flyManager = playView.flyManager;
            this.noticeGroup = playView.noticeGroup;
            playView.ensureGiftGroup();
            this.giftGroup = playView.giftGroup;
            this.giftView = playView.giftView;
            this.guardManager = playView.guardManager;
            this.guardManager.setListener(guardManagerListener);
            this.lazyViewHolder = playView.lazyViewHolder;
            this.editInputView = playView.editInputView;

            if (editInputView != null) {
                editInputView.setShowHideListener(showHideListener);
                editInputView.setHotWordsListener(hotWordsListener);
            }
            this.tuhaoEnterView = playView.tuhaoEnterView;
            this.buffGiftManager = playView.buffGiftManager;
            playView.showVoteSurface();
            voteSurface = playView.voteSurface;
            if (!PreferenceManager.isUpvoteOtherDisabled()) {
                playView.showUpvoteOther();
            }
            this.subscriptControl = playView.subscriptControl;
            this.recorderGroup = playView.recorderGroup;
            this.h5WatchGroup = playView.h5WatchGroup;
            this.stickerManager = playView.stickerManager;
            playView.ensureShareGroup(playView.getFragmentActivity(), false);
            this.shareGroup = playView.shareGroup;
            // H5 is set up only when the plugin is enabled. The gift view is then linked to the H5
            // group.
            if (H5PluginManager.isPluginOpen()) {
                playView.initH5();
                if (giftView != null) {
                    giftView.setH5WatchGroup(h5WatchGroup);
                }
            }
            playView.ensureSnaper();
            this.snaper = playView.snaper;
            this.redPacketGroup = playView.redPacketGroup;
            this.coverImage = playView.insetsImageView;
            this.chipGiftContainer = playView.chipGiftContainer;
            this.multiPkGroup = playView.multiPkGroup;
            this.playUiHideControl = playView.uiHideControl;
            this.multiViewModel = playView.multiViewModel;
            h5SyncPullObserver = playView.syncPullObserver;
            h5SyncPullObserver.addListener(h5SyncPullListener);
            if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
                EventBusManager.getInstance().getBus().register(LiveBase.this);
            }
            if (playView != null && playView.bottomView != null) {
                View view1 = playView.bottomView.getGiftButton();
                if (view1 instanceof FastGiftButton) {
                    FastGiftButton view = (FastGiftButton) view1;
                    view.setFastGiftListener(fastGiftListener);
                }
            }

            if (playView != null) {
                playView.setButtonClickCallback(new PlayView.ButtonClickCallback() {
                    @Override
                    public void onClick() {
                        LiveBase.this.onButtonClick();
                    }
                });
            }
        }
    }

    // Shows the noble badge for five seconds when invisible or mystery mode is on
    public void updateNobleBadge() {
        // Without a cover view, nothing changes, including the invisible flag in
        // NobleInvisibleHelper.
        if (coverImage == null) {
            return;
        }
        // Reset first, so the flag stays false when the VIP level does not allow invisibility.
        NobleInvisibleHelper.setInvisible(false);
        if (VipMemberManager.getInstance().canUseInvisible(UserUtils.getVipLevel())) {
            boolean noble = UserUtils.isInvisibleEnabled();
            NobleInvisibleHelper.setInvisible(noble);
            if (noble) {
                coverImage.setImageResource(R.drawable.a4);
                coverImage.setVisibility(View.VISIBLE);
                coverImage.postDelayed(hideCoverRunnable, 5000);
            } else {
                coverImage.setImageResource(R.drawable.Z3);
                coverImage.setVisibility(View.GONE);
            }
        } else {
            coverImage.setVisibility(View.GONE);
        }
        // The mystery badge is shown only when invisibility is off, so invisibility takes
        // priority. Both badges hide after 5000 ms.
        if (!NobleInvisibleHelper.isInvisible()) {
            if (VipMemberManager.getInstance().canUseMystery(UserUtils.getVipLevel())) {
                if (UserUtils.isMysteryEnabled()) {
                    coverImage.setVisibility(View.VISIBLE);
                    coverImage.setImageResource(R.drawable.b4);
                    coverImage.postDelayed(hideCoverRunnable, 5000);
                }
            }
        }

    }

    protected void maybeShowPushDialog(PushActiveDialogBean bean) {
        // Public rooms and a backgrounded app never show the push dialog. liveFeed must be
        // non-null here.
        if (this.liveFeed.isPRoom) {
            return;
        }
        if (BaseApplication.getInstance().isBackground()) {
            return;
        }
        if (bean != null) {
            handleActiveDialog(bean);
        }
    }

    protected void setNoticeEnabled(boolean enabled) {
        if (playView != null && playView.noticeProvider != null) {
            playView.noticeProvider.setEnabled(enabled);
        }
        if (this.noticeGroup != null) {
            this.noticeGroup.setEnabled(enabled);
        }
    }

    public void dismissWatchesGuide() {
        if (playView != null && playView.watchesGuide != null) {
            // The watches guide stays up in public rooms.
            if (liveState != null && liveState.isPRoom) {
                return;
            }
            playView.watchesGuide.dismiss();
        }
    }

    public void showWatchDialog(DialogShowListener listener) {
        // The follow dialog is offered only in portrait watching.
        if (liveState != null && !liveState.watchLand) {
            playView.checkLiveFollowDialog(roomId, anchorBean, listener);
        }
    }

    public void onPauseLive2() {
        if (playView != null) {
            playView.enterBackgroundState();
        }
        if (bottomActionManager != null) {
            bottomActionManager.setShowing(false);
        }
        if (giftGroup != null) {
            giftGroup.onPause();
        }
    }

    public void onMultiSync(MultiSyncData data) {
        if (data == null) {
            return;
        }
        // PK state is applied before the buff price sync.
        applyPkSync(data);
        applyBuffPriceSync(data);
    }

    public void setBottomActionsVisible(boolean visible) {
        if (bottomActionManager != null) {
            // Meta feeds always keep the bottom actions hidden, whatever is asked.
            if (liveFeed != null && liveFeed.isMeta()) {
                visible = false;
            }
            bottomActionManager.setVisible(visible);
        }
    }

    public void updateH5Position(int delta) {
        if (h5WatchGroup != null) {
            h5WatchGroup.updatePosition(delta);
        }
    }

    protected void updateIncome(ChatAccessDay day) {
        if (liveState != null) {
            // The day is formatted as eight digits, year then month then day, so later days give
            // larger numbers. If parsing fails, GiftConstant.DEFAULT_TIME is used.
            long today = NumberUtils.parseLong(TimeUtils.formatDate(day.datetime, "yyyyMMdd"), GiftConstant.DEFAULT_TIME);
            liveState.updateIncome(today, day.income_p_seven_days);
        }
    }

    public void reportJoinRoom() {
        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.LASHOU.ENTER_ROOM, null);
        request.addPostParameter("rid", roomId);
        request.addPostParameter("uid", UserUtilsLite.getUserId());
        if (liveState != null && liveState.treeMap != null) {
            // new_join_from is preferred, with join_from as the fallback. Either may be null and
            // is still posted, as is distance.
            String joinFrom = liveState.treeMap.get("new_join_from");
            if (TextUtils.isEmpty(joinFrom)) {
                joinFrom = liveState.treeMap.get("join_from");
            }
            String distance = liveState.treeMap.get("distance");
            request.addPostParameter("join_from", joinFrom);
            request.addPostParameter("distance", distance);
        }
        if (liveFeed != null) {
            String ar_type = liveFeed.getArType();
            // ar_type is posted only when the feed has one.
            if (!TextUtils.isEmpty(ar_type)) {
                request.addPostParameter("ar_type", ar_type);
            }
        }
        HttpClient.executeAsync(request);
    }

    @Override
    public void onCloseLive() {
        if (playView.closeLiveListener != null) {
            playView.closeLiveListener.onCloseClick(false);
        }
    }

    protected void bindFeedData(String relateId, LiveFeed feed, AuchorBean author) {
        LivingLog.debug("LiveBase", "adapterData - " + getClass().getSimpleName());
        // A null feed leaves every group unbound.
        if (feed == null) {
            return;
        }
        liveState.updateWatches(feed.watches);
        // The focus view is skipped in public rooms. It is made visible only while the play UI is
        // not hidden.
        if (hostFocusView != null && !feed.isPRoom) {
            hostFocusView.bindFeed(feed);
            hostFocusView.setFollowed(author.followed);
            // author is used without a null check here and when setting the input room info. Other
            // groups fall back to an empty uid.
            boolean isHide = playUiHideControl != null && playUiHideControl.isHidden();
            if (!isHide) {
                hostFocusView.setVisibility(View.VISIBLE);
            }
        }
        if (guardManager != null) {
            guardManager.setRelateId(relateId);
            guardManager.setStatDot(feed.tjdot);
            if (author != null) {
                guardManager.setAuthorId(author.getUid());
            }
        }

        if (editInputView != null) {
            String relateSingleId = relateId;
            String relateGroupId = feed.publicroom;
            editInputView.setRoomInfo(relateSingleId, author.uid, UserUtilsLite.getUserId(), relateGroupId);
        }
        if (profileGroup != null) {
            profileGroup.setFeed(feed);
        }
        if (noticeGroup != null) {
            noticeGroup.setRelateId(relateId);
            noticeGroup.setAuthorId(author == null ? "" : author.getUid());
        }
        if (snaper != null) {
            snaper.setCoverImage(feed.image);
            snaper.setRelateId(relateId);
            snaper.setAuthorId(author == null ? "" : author.getUid());
        }
        if (buffGiftManager != null) {
            buffGiftManager.setAuthorId(author == null ? "" : author.getUid());
            buffGiftManager.setRelateId(relateId);
        }
        // Subclass extras are bound after the shared groups and before the gift and recorder
        // setup.
        bindFeedExtras(feed, author);
        if (giftGroup != null) {
            giftGroup.setFaceU(feed.isFaceU());
            giftGroup.setWatchingRender(feed.isWatchingRender());
        }
        if (recorderGroup != null) {
            recorderGroup.setRelateId(relateId);
            recorderGroup.setAuthor(author);
        }
        if (redPacketGroup != null) {
            redPacketGroup.setRelateId(relateId);
            redPacketGroup.setAuthor(author);
        }
        if (chipGiftContainer != null) {
            chipGiftContainer.setRelateId(relateId);
            chipGiftContainer.setAuthorId(author == null ? "" : author.getUid());
        }
        // In Xpack builds, public rooms show the clickable view and popularity animation instead
        // of the action button. Other rooms show the reverse.
        if (XpackConfig.isXpack()) {
            if (!TextUtils.isEmpty(feed.publicroom)) {
                clickableView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                LiveBaseHook.showPopularity(popularityAnimView, true);
            } else {
                LiveBaseHook.showPopularity(popularityAnimView, false);
                clickableView.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);

            }
        }
    }
}
