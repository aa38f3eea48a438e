package com.bralefen.detail.refactor.livefeature;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.MemberInfo;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatShareJoin;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.refactor.AudienceFileter;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.detail.refactor.ModeListener;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftButton;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroupListener;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.dialog.RoomBottomNoticeDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.finder.event.MiniCardEvent;
import com.bralefen.gift.view.GiftBroadAnimAware;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.guard.GuardManager;
import com.bralefen.hot.tangram.custom.CountDownManager;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.live.view.CustomChat369Manager;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.prinono.zego.LiveMode;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PlayView;
import com.prinono.zego.WatchSubscriptControl;
import com.prinono.zego.widgets.PopularityAnimView;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Shared base for a watched live room. It wires chat, gift, share, focus and bottom-notice
 * callbacks to the views, restores parts the hide control has hidden, and handles its own
 * main-thread messages.
 */
public abstract class LiveBase implements View.OnClickListener,
        IPlayBottomAction,
        WatchMoreDialogListener, ScreenShotListenManager.OnScreenShotListener, WeakHandler.IHandler {
    public RelativeLayout rootLayout;
    protected PlayView playView;
    protected String roomId;
    protected GradualLayout gradualLayout;
    protected HostFocusView hostFocusView;

    protected FlyManager flyManager;
    protected ChatManager chatManager;
    public OutlayHotWordView hotWordView;
    protected HotWordGuessManager hotWordGuessManager;
    protected GiftView giftView;
    protected GiftGroup giftGroup;
    protected WatchNoticeGroup noticeGroup;
    protected MultiPkGroup multiPkGroup;
    protected EditInputView editInputView;
    protected WatchSnaper snaper;

    protected LiveFeed liveFeed;
    protected AuchorBean anchorBean;
    protected LiveStateBean liveState;

    protected PlayBottomActionManager bottomActionManager;
    protected FastGiftManager fastGiftManager;

    protected boolean buffEnabled;

    protected GuardManager guardManager;
    protected BuffGiftManager buffGiftManager;
    protected HorizontalUserListRecyclerView userListView;
    protected UserListAdapter userListAdapter;
    protected PopularityAnimView popularityAnimView;
    protected WatchSubscriptControl subscriptControl;
    protected PlayStickerManager stickerManager;
    protected VoteSurface voteSurface;
    protected CustomChat369Manager chat369Manager;
    protected PlayUIHideControl playUiHideControl;
    protected boolean modeFlag;

    /**
     * Callbacks are posted to the main looper, so handleMessage runs on the UI thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    public ImageView coverImage;

    private final FastGiftButton.FastGiftListener fastGiftListener = new FastGiftButton.FastGiftListener() {
        // Fast-gift data is requested again when the button asks for a refresh.
        @Override
        public void onRefresh() {
            LivingLog.debug("LiveBase", " refreshFastGiftData getExternalGift_");
            refreshFastGiftData();
        }
    };

    private String lastUid = "";
    private String lastRoomId = "";

    /**
     * This runs after a delay, by which time coverImage may have been cleared.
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
        public void onShow() {
        }

        // Closing the input also closes the hot-word panel that opens with it.
        @Override
        public void onHide() {
            if (hotWordView == null) {
                return;
            }
            hotWordView.hide();
        }
    };

    private ChatManager.OnItemCommentClickListener commentClickListener = new ChatManager.OnItemCommentClickListener() {
        @Override
        public void onLiveDestroy() {
            onDestroyLive();
        }

        @Override
        public void onLivePause() {
            onPauseLive();
        }

        @Override
        public void onFansGroupClick() {
            FansGroupDialogFragment.show(playView.getFragmentActivity(), liveFeed.author);
        }

        @Override
        public void onTextClick(BaseChatText baseChatText) {
            if (editInputView == null || playView == null) {
                return;
            }
            if (!UserUtilsLite.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(playView.getFragmentActivity());
                return;
            }
            // The real-name check applies only when the preference requires it and the room's
            // realNameVerType is 0.
            if (PreferenceManager.isRealNameRequired() && liveState.realNameVerType == 0) {
                if (!UserUtilsLite.hasRealName()) {
                    playView.openRealNameUnapply();
                    return;
                }
            }
            // Fullscreen is left before the keyboard opens when watching in landscape.
            if (playView.isWatchLand()) {
                DisplayUtils.setFullscreen(playView.getFragmentActivity(), false);
            }
            editInputView.setInputText(baseChatText.text);
            editInputView.showKeyboardInput();
            editInputView.requestInputFocus();
            editInputView.setLandscape(playView.isWatchLand());
        }

        @Override
        public void onHotWordClick() {
            if (hotWordsListener != null) {
                hotWordsListener.showHotWords();
            }
        }

        @Override
        public void onItemClick(BaseChatText baseChatText) {
            if(baseChatText == null) {
                return;
            }
            switch (baseChatText.type) {
                // Types 29 and 199 are join tips; they need a login before onJoinTipClick runs.
                case 29:
                case 199:
                    if (!UserUtilsLite.isLogin()) {
                        if (playView != null && playView.getContext() instanceof Activity) {
                            ActivityJumpUtils.jumpLoginActivity(((Activity) playView.getContext()));
                        }
                        return;
                    }
                    onJoinTipClick();
                    break;
                case 200:
                    if (baseChatText.mAuthorBean == null) {
                        return;
                    }
                    if (baseChatText instanceof ChatShareJoin) {
                        ChatShareJoin shareJoin = (ChatShareJoin) baseChatText;
                        // ShareComeClick 1 opens the sharer's card (mAuthorBean), 2 opens the
                        // clicked user's card, and any other value starts a new share, which needs
                        // a login.
                        if (shareJoin.ShareComeClick == 1) {
                            MiniCardEvent.Companion.setSource("弹幕区");
                            showProfileCard(shareJoin.mAuthorBean.getUid(), shareJoin.mAuthorBean.getDisplayUid(),
                                    shareJoin.mAuthorBean.getVerifiedName(), "", shareJoin.mAuthorBean, false);
                        } else if (shareJoin.ShareComeClick == 2) {
                            MiniCardEvent.Companion.setSource("弹幕区");
                            showProfileCard(shareJoin.mClickUser.uid, shareJoin.mClickUser.getDisplayUid(),
                                    shareJoin.mClickUser.getVerifiedName(), "", shareJoin.mClickUser, false);
                        } else {
                            if (!UserUtilsLite.isLogin()) {
                                if (playView != null && playView.getContext() instanceof Activity) {
                                    ActivityJumpUtils.jumpLoginActivity(((Activity) playView.getContext()));
                                }
                                return;
                            }
                            // Falls back to an empty uid when any link in liveFeed.author.uid is
                            // missing.
                            String originUid = (liveFeed != null && liveFeed.author != null && liveFeed.author.uid != null) ? liveFeed.author.uid : "";
                            playView.shareAfterProtection(false, roomId, originUid);
                        }
                    }
                    break;
                // Type -104 is deliberately ignored, so it never reaches the profile card in the
                // default branch.
                case -104:
                    break;
                default:
                    if (baseChatText.mAuthorBean == null) {
                        return;
                    }
                    if (baseChatText instanceof ChatJoinQuit) {
                        ChatJoinQuit join = (ChatJoinQuit) baseChatText;
                        boolean isInvade = TextUtils.equals(join.NewJoinFrom, "virtual_invade") ||
                                TextUtils.equals(join.joinFrom, "virtual_invade");
                        // Virtual-invade joins clicked at position 2 carry the user in the
                        // settings JSON instead of mAuthorBean. A missing key yields an empty
                        // string, and a parse error is only logged, so that click shows no card.
                        if (isInvade && join.clickPosition == 2) {
                            try {
                                JSONObject jsonObject = new JSONObject(join.settings);
                                String uid = jsonObject.optString("uid");
                                String name = jsonObject.optString("name");
                                String member = jsonObject.optString("member");
                                String avatar = jsonObject.optString("avatar");
                                String equipments = jsonObject.optString("equipments");
                                AuchorBean author = new AuchorBean();
                                author.uid = uid;
                                author.nickname = name;
                                author.avatar = avatar;
                                // member and equipments are parsed only when present, so an absent
                                // key leaves those fields unset rather than failing the whole
                                // card.
                                if (!TextUtils.isEmpty(member))
                                    author.member = JSONUtils.fromJson(MemberInfo.class, member);
                                if (!TextUtils.isEmpty(equipments))
                                    author.equipments = JSONUtils.fromJson(EquipmentsBean.class, equipments);

                                MiniCardEvent.Companion.setSource("弹幕区");
                                showProfileCard(uid, "", name,"", author, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returning here keeps the generic card below from also opening for
                            // the same invade entry, even after a parse failure.
                            return;
                        }
                    }
                    MiniCardEvent.Companion.setSource("弹幕区");
                    showProfileCard(baseChatText.mAuthorBean.getUid(), baseChatText.mAuthorBean.getDisplayUid(),
                            baseChatText.mAuthorBean.getVerifiedName(), "", baseChatText.mAuthorBean, false);
                    break;
            }
        }
    };

    private WatchShareGroupListener shareGroupListener = new WatchShareGroupListener() {
        @Override
        public boolean isWatchLand() {
            return liveState.watchLand;
        }

        @Override
        public void onScreenShotShare() {
            EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "live_play_screenshot");
            shareScreenShot(false);
        }

        @Override
        public LiveFeed getLiveFeed() {
            return liveFeed;
        }
    };

    private HostFocusView.OnHostFocusClickListener hostFocusClickListener = new HostFocusView.OnHostFocusClickListener() {
        // The follow event is only recorded in landscape.
        @Override
        public void onFocusClick() {
            if (liveState.watchLand) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_follow");
            }
        }

        @Override
        public void onAvatarClick() {
            MiniCardEvent.Companion.setSource("主播");
            showAuthorProfile(anchorBean);
        }
    };

    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            // The tag must be an AuchorBean; any other tag type makes this cast throw.
            AuchorBean auchor = (AuchorBean) v.getTag();
            if (auchor != null) {
                MiniCardEvent.Companion.setSource("麦序");
                showProfileCard(auchor.uid, auchor.display_uid, auchor.getVerifiedName(), "", auchor, false);
            }
        }
    };

    private ChatManager.ChatBeanListener chatBeanListener = new ChatManager.ChatBeanListener() {
        @Override
        public void onGiftAction(String act) {
            // Gift actions are skipped entirely while the video is landscape.
            if (liveState != null && liveState.videoLand) {
                return;
            }
            if (voteSurface != null && voteSurface.visible) {
                giftGroup.showGift(GiftUtil.parseGift(act));
            }
        }

        @Override
        public void onChatMsg(ChatMsg chatMsg) {
            if (guardManager != null && chatMsg != null) {
                if (chatMsg.mAuthorBean != null && !TextUtils.isEmpty(chatMsg.mAuthorBean.getUid())) {
                    // Messages from mystery-online users are not passed to the guard manager, and
                    // neither are messages without an author uid.
                    if(!chatMsg.mAuthorBean.isMysteryOnline())
                    guardManager.onChatMessage(chatMsg.mAuthorBean.getUid(), chatMsg.text);
                }
            }
        }
    };

    LiveGusseDialog guessDialog;

    private ModeListener modeListener;

    private String cachedTag;

    private IJoinQuit joinQuit;
    /**
     * Reads joinQuit when it runs, not when it was posted, so the most recently assigned value is
     * handled.
     */
    private Runnable joinQuitRunnable = new Runnable() {
        @Override
        public void run() {
            handleEnterRoom(joinQuit);
        }
    };


    private int bottomOffset = 0;

    private RoomBottomNoticeDialog.BottomNoticeCallback noticeCallback = new RoomBottomNoticeDialog.BottomNoticeCallback() {
        @Nullable
        @Override
        public Activity getActivity() {
            if (playView == null) return null;
            return playView.getFragmentActivity();
        }

        @NotNull
        @Override
        public String getAuthorUid() {
            // An empty string stands in when there is no anchor, since this getter is declared
            // not-null.
            if (anchorBean == null) return "";
            return anchorBean.uid;
        }

        @Nullable
        @Override
        public String getRelateId() {
            // An empty relate id is returned when there is no feed.
            if (liveFeed == null) return "";
            return liveFeed.relateid;
        }
    };
    private final String bannerText;


    private void refreshExternalGifts()  {
        if(anchorBean == null || fastGiftManager  == null ) {
            return ;
        }
        String proomId = liveState == null ? "" : liveState.getProomId();
        // isSameRoom compares against roomId as it is when the reply arrives, so the manager can
        // tell apart a reply for a room that has since been left. proomId is empty when there is
        // no live state.
        fastGiftManager.requestFastGift(anchorBean.uid, roomId,proomId, new FastGiftManager.FastGiftRequestCallback() {
            @Override
            public boolean isSameRoom(String id) {
                return TextUtils.equals(roomId, id);
            }

            @Override
            public void onSuccess(@Nullable FastGift fastGiftBean) {
                if(bottomActionManager != null && fastGiftBean != null) {
                    bottomActionManager.setFastGift(fastGiftBean);
                }
            }
        });
    }

    /**
     * Clears every hidden flag even when its view is missing. While buff mode is on, the user
     * list, popularity, subscript, gradual layout, gift group and vote surface keep their flags
     * cleared but are not made visible.
     */
    private void restoreHiddenViews() {
        if (playUiHideControl == null)
            return;
        if (playUiHideControl.isHostFocusHidden()) {
            playUiHideControl.setHostFocusHidden(false);
            if (hostFocusView != null) {
                hostFocusView.setVisibility(View.VISIBLE);
            }
        }
        if (playUiHideControl.isUserListHidden()) {
            playUiHideControl.setUserListHidden(false);
            if (userListView != null) {
                if (!buffEnabled) {
                    userListView.setVisibility(View.VISIBLE);
                }
            }
        }
        if (playUiHideControl.isPopularityHidden()) {
            playUiHideControl.setPopularityHidden(false);
            if (popularityAnimView != null) {
                if (!buffEnabled) {
                    popularityAnimView.setVisibility(View.VISIBLE);
                }
            }
        }
        if (playUiHideControl.isSubscriptHidden()) {
            playUiHideControl.setSubscriptHidden(false);
            if (subscriptControl != null) {
                if (!buffEnabled) {
                    subscriptControl.setVisible(true);
                }
            }
        }
        if (playUiHideControl.isGradualHidden()) {
            playUiHideControl.setGradualHidden(false);
            if (gradualLayout != null) {
                if (!buffEnabled) {
                    gradualLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // These hidden parts have no single view to show here; if any of them was hidden, one
        // onViewReady call lays them out again.
        boolean hasView = false;
        if (playUiHideControl.isBottomHidden()) {
            playUiHideControl.setBottomHidden(false);
            hasView = true;
        }
        if (playUiHideControl.isChatHidden()) {
            playUiHideControl.setChatHidden(false);
            hasView = true;
        }
        if (playUiHideControl.isBannerHidden()) {
            playUiHideControl.setBannerHidden(false);
            hasView = true;
        }

        if (playUiHideControl.isEntranceHidden()) {
            playUiHideControl.setEntranceHidden(false);
            hasView = true;
        }

        if (playUiHideControl.isPkHidden()) {
            playUiHideControl.setPkHidden(false);
            hasView = true;
        }

        if (playUiHideControl.isStickerHidden()) {
            playUiHideControl.setStickerHidden(false);
            hasView = true;
        }

        if (playUiHideControl.isButtonsHidden()) {
            playUiHideControl.setButtonsHidden(false);
            if (this.playView != null) {
                playView.setButtonHidden(false);
            }
            hasView = true;
        }

        if (playUiHideControl.isLinkHidden()) {
            playUiHideControl.setLinkHidden(false);
            hasView = true;
        }

        if (hasView) {
            onViewReady();
        }

        if (playUiHideControl.isGiftHidden()) {
            playUiHideControl.setGiftHidden(false);
            if (giftGroup != null) {
                if (!buffEnabled) {
                    giftGroup.setVisible(true);
                }
            }
        }
        if (playUiHideControl.isNoticeHidden()) {
            playUiHideControl.setNoticeHidden(false);
            if (noticeGroup != null) {
                noticeGroup.setVisible(true);
            }
        }

        if (playUiHideControl.isVoteHidden()) {
            playUiHideControl.setVoteHidden(false);
            if (voteSurface != null) {
                if (!buffEnabled) {
                    voteSurface.setVisibility(View.VISIBLE);
                }
            }
        }
        if (playUiHideControl.isBuffHidden()) {
            playUiHideControl.setBuffHidden(false);
            if (buffGiftManager != null) {
                buffGiftManager.setHidden(false);
            }
        }
        if (playUiHideControl.isGuardHidden()) {
            playUiHideControl.setGuardHidden(false);
            if (guardManager != null) {
                guardManager.setHidden(false);
            }
        }

        if (playUiHideControl.isWidgetHidden()) {
            playUiHideControl.setWidgetHidden(false);
        }
        // Runs on every call, even when nothing was hidden.
        onStatusChanged(0);
    }

    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack = new NobleInvisibleHelper.InvisibleCallBack() {
        @Override
        public void onInvisibleChanged() {
            checkNobleInvisible();
        }
    };

    /**
     * Viewer-side state: preview and anchor are always false. Every flag that reads liveState
     * reports false when it is null.
     */
    protected LiveStateListener stateListener = new LiveStateListener() {
        @Override
        public boolean isPreview() {
            return false;
        }

        @Override
        public boolean isBuffEnabled() {
            return buffEnabled;
        }

        @Override
        public boolean isAnchor() {
            return false;
        }

        @Override
        public boolean isWatchLand() {
            return liveState != null ? liveState.watchLand : false;
        }

        @Override
        public boolean isProom() {
            return liveState != null ? liveState.isPRoom : false;
        }

        @Override
        public boolean isPartyRoom() {
            return liveState != null ? liveState.isPartyRoom() : false;
        }

        @Override
        public boolean isSimpleUI() {
            return liveState != null ? liveState.isSimpleUI : false;
        }

        @Override
        public boolean isAutoScrolling() {
            return LiveBase.this.isAutoScrolling();
        }

        @Override
        public boolean isSubscriptHidden() {
            return playUiHideControl != null && playUiHideControl.isSubscriptHidden();
        }

        @Override
        public boolean isRecording() {
            return liveState != null ? liveState.recordState : false;
        }

        // A room counts as normal when there is no feed to check; only a meta feed makes this
        // false.
        @Override
        public boolean isNormalLive() {
            if(liveState != null && liveState.mLiveFeed != null)  {
                return !liveState.mLiveFeed.isMeta();
            }
            return true;
        }

        @Override
        public GiftHalfBean getGiftHalfBean() {
            if(giftView != null) {
                return giftView.getGiftHalfBean();
            }
            return null;
        }
    };


    /**
     * liveData is true while a broadcast gift animation runs.
     */
    protected GiftBroadAnimAware broadAnimAware = new GiftBroadAnimAware() {
        @Override
        public void onAnimEnd() {
            if (playView.useLeftBigAnim()) {
                playView.liveData.setValue(false);
            } else {
                int count = 0;
                if (giftGroup != null) {
                    count = giftGroup.getAnimCount();
                }
                if (count == 0) {
                    playView.liveData.setValue(false);
                }
            }
        }

        @Override
        public void onAnimStart() {
            playView.liveData.setValue(true);
        }
    };

    /**
     * Field initializers have run but nothing has assigned liveFeed or buffEnabled yet, so this
     * mode is always built with buff off and isSpecial false; only the screen orientation varies.
     */
    public LiveBase() {
        bannerText = "";
        LiveFeed feed;
        LiveMode mode = new LiveMode(DisplayUtils.isScreenLandscape(),
                false
                , buffEnabled
                , false
                , false
                , (feed = liveFeed) != null && feed.isSpecial(), false);
        AudienceFileter.setMode(mode);
        // The countdown manager is a process-wide singleton, so every new instance clears whatever
        // state a previous room left in it.
        CountDownManager.getInstance().reset();
    }

    /**
     * coverImage must be non-null. The tip is hidden 5000 ms after it is shown.
     */
    private void showScreenShot() {
        coverImage.setVisibility(View.VISIBLE);
        coverImage.setImageResource(R.drawable.screenshot_tip);
        coverImage.postDelayed(hideCoverRunnable, 5000);
    }
}
