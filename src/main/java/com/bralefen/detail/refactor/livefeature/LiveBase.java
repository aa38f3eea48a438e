package com.bralefen.detail.refactor.livefeature;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.fly.FlyItem;
import com.bralefen.detail.fly.FlyItemView;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.poptips.WatchExternalGiftPopupTips;
import com.bralefen.detail.refactor.ModeListener;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceCallback;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceManager;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftButton;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener;
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroupListener;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaperListener;
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.finder.event.LiveRoomCommonEventData;
import com.bralefen.finder.event.MiniCardEvent;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.guard.GuardManager;
import com.bralefen.guard.model.GuardAdapterBean;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.lashou.view.buff.ChatBuffBean;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.live.view.CustomChat369Manager;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.pk.MultiViewModel;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.share.VideoPreviewActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.emojiedit.hotword.RiddleInfo;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.lazyholder.LazySimuViewHolder;
import com.bralefen.views.live.GuardPendantView;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.bralefen.virtualimage.view.VirtualImageTextureView;
import com.prinono.zego.PlayView;
import com.prinono.zego.WatchSubscriptControl;
import com.prinono.zego.syncpull.H5SyncPullListener;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.prinono.zego.widgets.PopularityAnimView;
import com.qihoo.utils.NetworkUtils;
import org.jetbrains.annotations.Nullable;

/**
 * This is the shared base for a live room screen. The listener fields below all call back into
 * this instance and read its protected fields at call time, not at creation time.
 */
public abstract class LiveBase implements View.OnClickListener, IPlayBottomAction, WatchMoreDialogListener, ScreenShotListenManager.OnScreenShotListener, WeakHandler.IHandler {
    protected LiveFeed liveFeed;
    protected boolean buffEnabled;
    protected boolean active;
    private ModeListener modeListener;
    private String cachedTag;
    protected BuffGiftManager buffGiftManager;
    protected VoteSurface voteSurface;
    protected GuardManager guardManager;
    protected RecorderGroup recorderGroup;
    protected RedPacketGroup redPacketGroup;
    protected ChipGiftAnimationContainer chipGiftContainer;
    private AddTagDialog addTagDialog;
    private IJoinQuit joinQuit;
    protected MultiPkGroup multiPkGroup;
    protected PlayUIHideControl uiHideControl;
    LiveGusseDialog guessDialog;
    protected ChatManager chatManager;
    protected CustomChat369Manager customChatManager;
    public OutlayHotWordView hotWordView;
    protected HotWordGuessManager hotWordGuessManager;
    protected GiftView giftView;
    protected EditInputView editInputView;
    protected MultiViewModel multiViewModel;
    protected PopularityAnimView popularityAnimView;
    protected TuhaoEnterView tuhaoEnterView;
    /**
     * This handler uses the main looper, so its messages are handled on the UI thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private long lastTime = 0L;
    /**
     * volatile makes a write from one thread visible to reads on other threads without a lock.
     */
    private volatile boolean released = false;
    protected boolean prepared = false;

//----------------------------------------- Listeners --------------------------------------------
    private GuardManager.OnGuardManagerListener guardManagerListener = new GuardManager.OnGuardManagerListener() {
        // A guard change and an external gift refresh both lead to checkNobleInvisible.
        @Override
        public void onGuardChanged() {
            checkNobleInvisible();
        }
    };

    private H5SyncPullListener h5SyncPullListener = new H5SyncPullListener() {
    };

    private GuardPendantView.GuardOnClickListener guardClickListener = new GuardPendantView.GuardOnClickListener() {
        @Override
        public void onUserClick(AuchorBean auchorBean, String str) {
            // The login gate applies only when playView exists. With playView null, a logged-out
            // user falls through and the card is still shown.
            if (!UserUtilsLite.isLogin() && LiveBase.this.playView != null) {
                LiveBase.this.playView.openLogin();
                return;
            }
            if (auchorBean != null) {
                // The display uid and tag are passed empty, and the last flag is false.
                LiveBase.this.showProfileCard(auchorBean.uid, "", auchorBean.nickname, "", auchorBean, false);
            }
        }

        @Override
        public void onPendantClick(String str) {
            if (LiveBase.this.guardManager != null) {
                LiveBase.this.guardManager.handlePendantClick(str);
            }
        }

        @Override
        public void onVirtualImageShow(VirtualImageTextureView.PngVirtualArray pngVirtualArray, long j, boolean z) {
            if (LiveBase.this.guardManager != null) {
                LiveBase.this.guardManager.showVirtualImage(pngVirtualArray, j, z);
            }
        }

        @Override
        public void onVirtualImageClick(VirtualImageTextureView.PngVirtualArray pngVirtualArray, long j, GuardAdapterBean guardAdapterBean) {
            // This is the same login gate as onUserClick: a logged-out user with a playView gets
            // the login screen and the guard panel is not opened.
            if (!UserUtilsLite.isLogin() && LiveBase.this.playView != null) {
                LiveBase.this.playView.openLogin();
                return;
            }
            if (LiveBase.this.guardManager != null) {
                LiveBase.this.guardManager.openGuardPanel(false, pngVirtualArray, j, guardAdapterBean, null, 0);
            }
        }

        @Override
        public void onGuardInfoClick(String uid, String displayUid, String streamerName) {
            if (!UserUtilsLite.isLogin() && LiveBase.this.playView != null) {
                LiveBase.this.playView.openLogin();
                return;
            }
            if (LiveBase.this.guardManager != null) {
                LiveBase.this.guardManager.openGuardInfo(uid, displayUid, streamerName);
            }
        }

        @Override
        public void onVisibilityChanged(boolean z) {
            if (LiveBase.this.guardManager != null) {
                LiveBase.this.guardManager.setPendantVisible(z);
            }
        }
    };

    private final HotWordGuessManager.GuessCallback guessCallback = new HotWordGuessManager.GuessCallback() {
        @Override
        public void onRiddle(RiddleInfo riddleInfo) {
            // The riddle goes both to the outlay hot word view and to the input view, each only if
            // present.
            if (LiveBase.this.hotWordView != null) {
                LiveBase.this.hotWordView.showRiddle(riddleInfo);
            }
            if (LiveBase.this.editInputView != null) {
                LiveBase.this.editInputView.setRiddle(riddleInfo);
            }
        }

        @Override
        public LiveRoomCommonEventData getCommonEventData() {
            // Null is returned while there is no playView, so the guess manager must accept a
            // missing event data and activity.
            if (LiveBase.this.playView == null) {
                return null;
            }
            return LiveBase.this.playView.getCommonEventData();
        }

        @Override
        public Activity getActivity() {
            if (LiveBase.this.playView == null) {
                return null;
            }
            return LiveBase.this.playView.getHostActivity();
        }

        @Override
        public String getRelateId() {
            // An empty string is returned instead of failing while no feed is set.
            return LiveBase.this.liveFeed == null ? "" : LiveBase.this.liveFeed.relateid;
        }

        @Override
        public String getAuthorUid() {
            // An empty string is returned instead of failing while no anchor is set.
            return LiveBase.this.anchorBean == null ? "" : LiveBase.this.anchorBean.uid;
        }
    };

    private final EditInputView.HotWordsListener hotWordsListener = new EditInputView.HotWordsListener() {
        @Override
        public void requestHotWords() {
            if (LiveBase.this.hotWordGuessManager != null) {
                LiveBase.this.hotWordGuessManager.requestHotWords();
            }
        }

        @Override
        public boolean isFollowingAuthor() {
            return LiveBase.this.isFollowingAuthor();
        }

        @Override
        public void onAfterCreate() {
            LiveBase.this.onAfterCreate();
        }
    };

    private ExternalGiftSequenceCallback externalGiftCallback = new ExternalGiftSequenceCallback() {
        @Override
        public WatchExternalGiftPopupTips showPopupTips(@Nullable String uid) {
            // The tip is shown only when playView, its popupTipsManager and its playBottomView are
            // all present. A null return means no tip was shown.
            if (LiveBase.this.playView != null && LiveBase.this.playView.popupTipsManager != null
                    && LiveBase.this.playView.playBottomView != null) {
                WatchExternalGiftPopupTips popupTips =
                        new WatchExternalGiftPopupTips(LiveBase.this.playView.playBottomView.getAnchorView(), uid);
                LiveBase.this.playView.popupTipsManager.show(popupTips);
                return popupTips;
            } else {
                return null;
            }
        }

        @Override
        public void onSequenceUpdate(@Nullable ExternalGiftSequenceBean sequenceBean) {
            // Sequence updates are dropped while there is no bottom action manager.
            if (LiveBase.this.bottomActionManager == null) {
                return;
            }
            LiveBase.this.bottomActionManager.updateExternalGiftSequence(sequenceBean);
        }

        @Override
        public boolean isLoading() {
            // Only a WatchesListActivity host can report loading. Any other host, or no host,
            // yields false.
            if (LiveBase.this.playView != null && LiveBase.this.playView.getHostActivity() != null) {
                if (LiveBase.this.playView.getHostActivity() instanceof WatchesListActivity) {
                    return ((WatchesListActivity) LiveBase.this.playView.getHostActivity()).isLoading();
                }
                return false;
            }
            return false;
        }

        @Override
        public void onRefresh() {
            // This is the same check as on a guard change.
            checkNobleInvisible();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (LiveBase.this.anchorBean == null) {
                return;
            }
            // Opening a red packet from the clickable area happens only while the red packet rain
            // is showing and a red packet group exists.
            if (LiveBase.this.voteSurface != null && LiveBase.this.voteSurface.redPacketRainShowing && LiveBase.this.redPacketGroup != null) {
                // anchorBean was checked non-null above, so its uid is available for the event.
                FinderEventsManager.onRedPacketRainClick(anchorBean.getUid());
                LiveBase.this.redPacketGroup.openRedPacket(LiveBase.this.playView.getHostActivity(), "hb_rain");
            }
        }
    };

    /**
     * The pending share fields keep their values between red packet results. When neither branch
     * in onRedPacketResult applies, the snaper is given the previous ts id and share text again,
     * or empty strings if no result has filled them yet.
     */
    private String pendingUserName = "";
    private String pendingNickname = "";
    private String pendingNote = "";

    RedPacketGroup.OnRedPacketListener redPacketListener = new RedPacketGroup.OnRedPacketListener() {
        @Override
        public void onWorldRedPacketOpened(WorldRedPacketItemBean worldRedPacketItemBean) {
            // Entering red packet mode follows the video's landscape flag, and rotation is
            // disabled so the orientation stays fixed while the packet is up.
            LiveBase.this.playView.enterRedPacketMode(LiveBase.this.liveState.videoLand);
            ActivityRotateHelper activityRotateHelper = LiveBase.this.playView.rotateHelper;
            if (activityRotateHelper != null) {
                activityRotateHelper.disableRotate();
            }
            if (LiveBase.this.giftGroup != null) {
                // The opened world packet is also shown as a gift, after conversion by GiftUtil.
                LiveBase.this.giftGroup.showGift(GiftUtil.fromWorldRedPacket(worldRedPacketItemBean));
            }
            // The exit runs 6000 ms later, so by then the dialog may have been reopened or the
            // view torn down. Exiting is skipped while the red packet group is still showing, and
            // both playView and liveState are re-checked before use.
            LiveBase.this.playView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (LiveBase.this.redPacketGroup != null && LiveBase.this.redPacketGroup.isShowing()) {
                        return;
                    }
                    if (LiveBase.this.playView != null && LiveBase.this.liveState != null) {
                        LiveBase.this.playView.exitRedPacketMode(LiveBase.this.liveState.videoLand);
                    }
                }
            }, 6000L);
        }

        @Override
        public void onRedPacketResult(boolean z, String str, WorldRedPacketItemBean worldRedPacketItemBean, RenqiRedPacketInfo renqiRedPacketInfo, boolean z2) {
            if (LiveBase.this.snaper != null) {
                // The world-packet branch is taken only when z2 is false and a world bean is
                // present. Otherwise the renqi info is used if it exists.
                if (!z2 && worldRedPacketItemBean != null) {
                    // The nickname is first set to the default string, and then replaced by str
                    // when str is non-empty.
                    LiveBase.setPendingNickname(LiveBase.this, StringUtils.getString(R.string.Bh));
                    if (!TextUtils.isEmpty(str)) {
                        LiveBase.setPendingNickname(LiveBase.this, str);
                    }
                    LiveBase.setPendingNote(LiveBase.this, StringUtils.getString(R.string.Lh));
                    LiveBase.setPendingUserName(LiveBase.this, worldRedPacketItemBean.ts_id);
                } else if (renqiRedPacketInfo != null) {
                    // The amount is joined with "" so it is passed to the format call as a String
                    // argument.
                    LiveBase.setPendingNickname(LiveBase.this, StringUtils.getString(R.string.Oh, renqiRedPacketInfo.amount + ""));
                    LiveBase.setPendingNote(LiveBase.this, StringUtils.getString(R.string.zh, renqiRedPacketInfo.amount + ""));
                    LiveBase.setPendingUserName(LiveBase.this, renqiRedPacketInfo.tsId);
                }
                // The ts id and share text are pushed to the snaper after either branch, or even
                // when neither branch ran.
                LiveBase.this.snaper.setTsId(LiveBase.getPendingUserName(LiveBase.this));
                LiveBase.this.snaper.setShareText(LiveBase.getPendingNickname(LiveBase.this), LiveBase.getPendingNote(LiveBase.this));
            }
            // playView is told about the result whether or not a snaper exists. The last argument
            // is always false here.
            LiveBase.this.playView.onRedPacketResult(z, str, worldRedPacketItemBean, renqiRedPacketInfo, z2, false);
        }

        @Override
        public void onRedPacketShow() {
            LiveBase.this.playView.enterRedPacketMode(LiveBase.this.liveState.videoLand);
            ActivityRotateHelper activityRotateHelper = LiveBase.this.playView.rotateHelper;
            if (activityRotateHelper != null) {
                activityRotateHelper.disableRotate();
            }
        }

        @Override
        public void onWorldRedPacket(WorldRedPacketItemBean worldRedPacketInfo) {
            LiveBase.this.handleWorldRedPacket(worldRedPacketInfo);
        }

        @Override
        public void onRedPacketDismiss() {
            // Dismissing leaves red packet mode using the same landscape flag used on entry.
            LiveBase.this.playView.exitRedPacketMode(LiveBase.this.liveState.videoLand);
        }

        @Override
        public void onUserClick(AuchorBean auchorBean) {
            // The red packet user card uses the verified name and display uid.
            LiveBase.this.showProfileCard(auchorBean.getUid(), auchorBean.getDisplayUid(), auchorBean.getVerifiedName(), "", auchorBean, false);
        }
    };

    private FlyItemView.OnFlyItemClickListener flyItemClickListener = new FlyItemView.OnFlyItemClickListener() {
        @Override
        public void onFlyItemDismiss() {
        }

        @Override
        public void onFlyItemClick(FlyItemView flyItemView) {
            if (LiveBase.this.anchorBean != null) {
                // The click is logged with source 2 before flyItemView is checked, so a click with
                // a null view is still counted as long as the anchor is known.
                EventAgentWrapper.onFlyViewClick(AppEnvLite.getContext(), 2, LiveBase.this.roomId, LiveBase.this.anchorBean.uid, UserUtilsLite.getUserId());
            }
            if (flyItemView == null) {
                return;
            }
            FlyItem flyItem = flyItemView.flyItem;
            if (flyItem != null && flyItem.user != null) {
                // type 84: a recorded video shared over the fly screen
                if (flyItem.type == 84) {
                    // Type 84 needs a logged-in user. The login screen opens only when the view's
                    // context is an Activity, but the click stops here either way.
                    if (!UserUtilsLite.isLogin()) {
                        if (flyItemView.getContext() instanceof Activity) {
                            ActivityJumpUtils.jumpLoginActivity((Activity) flyItemView.getContext());
                            return;
                        }
                        return;
                    }
                    VideoPreviewActivity.FlyVideoData data = new VideoPreviewActivity.FlyVideoData();
                    data.roomId = LiveBase.this.roomId;
                    FlyItem item = flyItemView.flyItem;
                    data.url = item.videoUrl;
                    data.coverUrl = item.coverUrl;
                    data.videoId = item.videoId;
                    data.author = item.user.getUid();
                    data.nickname = flyItemView.flyItem.user.getVerifiedName();
                    AuchorBean author = LiveBase.this.anchorBean;
                    if (author != null) {
                        data.originAuthor = author.uid;
                        data.origin_nickname = author.getVerifiedName();
                    }
                    // Stats are sent before the network check, so an offline click is still
                    // logged. originAuthor stays unset when there is no anchor.
                    EventAgentWrapper.onPlayRecordFlyClick(AppEnvLite.getContext(), LiveBase.this.roomId, data.originAuthor, data.author, data.videoId);
                    if (!NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.S3));
                        return;
                    }
                    VideoPreviewActivity.start(LiveBase.this.playView.getHostActivity(), data);
                } else if (LiveBase.this.profileGroup != null) {
                    // This records where the mini card was opened from before any card is shown.
                    String str = "飘屏";
                    MiniCardEvent.Companion.setFrom(str);
                    AuchorBean auchorBean = flyItem.user;
                    boolean isSelf = false;
                    // isSelf is true only when the fly item's user has a uid equal to the current
                    // anchor's uid. A null uid counts as not self.
                    if (auchorBean.uid != null && LiveBase.this.anchorBean != null && auchorBean.uid.equals(LiveBase.this.anchorBean.getUid())) {
                        isSelf = true;
                    }
                    LiveBase sc = LiveBase.this;
                    // In a private room, every fly-screen user opens the generic profile card, and
                    // the anchor/user split below is skipped.
                    if (sc.liveState.isPRoom) {
                        LiveBase.this.showProfileCard(auchorBean.uid, auchorBean.display_uid, auchorBean.getVerifiedName(), "", auchorBean, false);
                    } else if (isSelf) {
                        // Only the anchor card receives the anchor's location.
                        String str2 = sc.anchorBean.location;
                        sc.profileGroup.showAnchorCard(auchorBean.uid, auchorBean.display_uid, auchorBean.getVerifiedName(), auchorBean, "", isSelf, str2);
                    } else {
                        sc.profileGroup.showUserCard(auchorBean.uid, auchorBean.display_uid, auchorBean.getVerifiedName(), auchorBean, "");
                    }
                }
            }
        }
    };

    private BuffGiftManager.OnBuffGiftListener buffGiftListener = new BuffGiftManager.OnBuffGiftListener() {
        @Override
        public void onBuffStart() {
            // A starting buff turns off the gift view's buff flag and refreshes the guard pendant.
            if (LiveBase.this.giftView != null) {
                LiveBase.this.giftView.setBuffEnabled(false);
            }
            if (LiveBase.this.guardManager != null) {
                LiveBase.this.guardManager.refreshPendant();
            }
        }

        @Override
        public void onBuffHide() {
            LivingLog.debug("GiftListBean", "hideBuff==false");
            LiveBase.this.liveState.setShowBuff(false);
            // On hide, the bottom bar is told whether a PK is running. On show it always passes
            // false for that flag and true for visible.
            LiveBase.this.bottomActionManager.updateBuffState(LiveBase.this.liveState.isPK(), false);
            LiveBase.this.playView.showBuffEffect(false, null, null);
            if (LiveBase.this.giftView != null) {
                LiveBase.this.giftView.clearBuffEffect();
            }
        }

        @Override
        public void onBuffShow(ChatBuffBean chatBuffBean, String str, GiftEffectModel giftEffectModel, EffectAnimCallback effectAnimCallback) {
            LivingLog.debug("GiftListBean", "showBuff==true");
            LiveBase.this.bottomActionManager.setBuffIcon(str);
            LiveBase.this.liveState.setShowBuff(true);
            LiveBase.this.bottomActionManager.updateBuffState(false, true);
            LiveFeed liveFeed = LiveBase.this.liveFeed;
            // The buff animation is drawn only while the feed reports it is rendering. The buff
            // state and icon are updated regardless.
            if (liveFeed != null && liveFeed.isWatchingRender()) {
                LiveBase.this.playView.showBuffEffect(true, giftEffectModel, effectAnimCallback);
            }
            if (chatBuffBean != null) {
                AuchorBean trumpetUser = chatBuffBean.auchor;
                if (trumpetUser != null) {
                    GiftPropertyBean giftPropertyBean = chatBuffBean.property;
                    // The room-wide effect needs three things: the buff has a sender, a property
                    // is set, and buff_biz_type is exactly "1".
                    if (giftPropertyBean != null && TextUtils.equals(giftPropertyBean.buff_biz_type, "1")) {
                        if (LiveBase.this.giftView != null) {
                            LiveBase.this.giftView.showBuffRoomEffect(trumpetUser, chatBuffBean.property.buff_room_effect);
                        }
                    }
                }
            }
        }

        @Override
        public boolean isEnabled() {
            // The buff manager reads this flag on each check, so changing buffEnabled takes effect
            // immediately.
            return LiveBase.this.buffEnabled;
        }

        @Override
        public void onBuffIcon(String str) {
            LiveBase.this.bottomActionManager.setBuffIcon(str);
        }

        @Override
        public FlyManager getFlyManager() {
            return LiveBase.this.flyManager;
        }

        @Override
        public void onBuffTime(String str) {
            LiveBase.this.bottomActionManager.setBuffTime(str);
        }
    };

    private WatchSnaperListener snaperListener = new WatchSnaperListener() {
        @Override
        public Activity getActivity() {
            return LiveBase.this.playView.getHostActivity();
        }

        @Override
        public boolean isRecording() {
            // Recording state comes from the recorder group at call time.
            return LiveBase.this.recorderGroup.isRecording();
        }
    };

    private WatchNoticeGroupListener noticeGroupListener = new WatchNoticeGroupListener() {
        @Override
        public void showProfile(String uid, String displayUid, String nickName, String tag, AuchorBean auchorBean) {
            if (LiveBase.this.profileGroup != null) {
                LiveBase.this.profileGroup.showUserCard(uid, displayUid, nickName, auchorBean, tag);
            }
        }

        @Override
        public void onGiftClick(ChatGift chatGift) {
            // A gift clicked in the notice area is treated as a received gift.
            LiveBase.this.onGiftReceived2(chatGift);
        }

        @Override
        public String getInputText() {
            // An empty string is returned while there is no input view.
            return LiveBase.this.editInputView == null ? "" : LiveBase.this.editInputView.getInputText();
        }
    };

    private Runnable hideCoverRunnable = new Runnable() {
        @Override
        public void run() {
            // The cover is hidden only if it exists. Running this more than once does nothing
            // extra.
            ImageView imageView = LiveBase.this.coverImage;
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        }
    };

    private H5WatchGroup.H5StatusListener h5StatusListener = new H5WatchGroup.H5StatusListener() {
        @Override
        public void onH5PlayChanged(boolean h5State) {
            // The H5 play state is stored only while liveState exists.
            if (LiveBase.this.liveState != null) {
                LiveBase.this.liveState.setH5Play(h5State);
            }
        }

        @Override
        public boolean isMultiPkBlocked() {
            // Whether H5 is blocked by multi-PK is decided by checkMultiPkBlocked on this
            // instance.
            return LiveBase.this.checkMultiPkBlocked();
        }
    };

    private final FastGiftButton.FastGiftListener fastGiftListener = new FastGiftButton.FastGiftListener() {
        @Override
        public void onRefreshFastGift() {
            LivingLog.info("LiveBase", " refreshFastGiftData getExternalGift_");
            // The refresh goes through the static helper with this instance.
            refreshFastGiftData(LiveBase.this);
        }
    };

    protected String roomId;
    protected PlayView playView;
    public RelativeLayout rootLayout;
    protected GradualLayout gradualLayout;
    protected GiftGroup giftGroup;
    protected ExternalGiftSequenceManager externalGiftManager;
    protected FlyManager flyManager;
    protected FastGiftManager fastGiftManager;
    protected WatchNoticeGroup noticeGroup;
    protected PlayStickerManager stickerManager;
    protected WatchSnaper snaper;
    protected WatchSubscriptControl subscriptControl;
    protected WatchShareGroup shareGroup;
    protected WatchProfileGroup profileGroup;
    protected H5WatchGroup h5WatchGroup;
    protected H5SyncPullObserver h5SyncPullObserver;
    /**
     * The red packet, buff and fly-screen listeners read this state when they fire.
     */
    protected LiveStateBean liveState;

    protected AuchorBean anchorBean;
    protected HostFocusView hostFocusView;
    protected PlayBottomActionManager bottomActionManager;
    protected ImageView statusImage;
    protected TextView titleText;
    protected HorizontalUserListRecyclerView userListView;
    protected UserListAdapter userListAdapter;
    public View clickableView;
    public Button actionButton;
    protected LazySimuViewHolder lazyViewHolder;
    public ImageView coverImage;

}
