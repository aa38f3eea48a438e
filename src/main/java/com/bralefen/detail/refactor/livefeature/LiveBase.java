/*
 * Runs the viewer side of a live room's overlay. It takes the shared widgets and managers out of a
 * PlayView, keeps the current room's LiveStateBean, feed, anchor and room id, and routes chat,
 * push, sync-pull and H5 bridge traffic to them. setRootLayout binds the widgets first, initData
 * or updateData then sets the room, and resetListeners attaches the listener objects held as
 * fields. The buffEnabled flag, set by applyScreenClear, and the flags in playUiHideControl decide
 * which views may show again. releaseRoom tears down one room but keeps the widgets; release drops
 * them, and subclasses fill in the abstract hooks.
 */
package com.bralefen.detail.refactor.livefeature;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bralefen.R;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.LiveContributeRankManager;
import com.bralefen.bean.MemberInfo;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.StreamBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatAccessDay;
import com.bralefen.bean.chat.ChatActiveDialog;
import com.bralefen.bean.chat.ChatActiveNotice;
import com.bralefen.bean.chat.ChatAudiences;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatFansGroupRemind;
import com.bralefen.bean.chat.ChatFansGroupSignRemind;
import com.bralefen.bean.chat.ChatFollowMsg;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatGiftDelay;
import com.bralefen.bean.chat.ChatGiftWorld;
import com.bralefen.bean.chat.ChatGongmu;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatKickOut;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.chat.ChatLiveAnnouncement;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatPk;
import com.bralefen.bean.chat.ChatProgramNotice;
import com.bralefen.bean.chat.ChatRenqiRedPacket;
import com.bralefen.bean.chat.ChatRoomBottomNoticeBean;
import com.bralefen.bean.chat.ChatShareJoin;
import com.bralefen.bean.chat.ChatShareVideo;
import com.bralefen.bean.chat.ChatSimiPay;
import com.bralefen.bean.chat.ChatStatus;
import com.bralefen.bean.chat.ChatStream;
import com.bralefen.bean.chat.ChatUpdataRank;
import com.bralefen.bean.chat.ChatUpdateHeat;
import com.bralefen.bean.chat.FansGroupNoticeChat;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bean.event.UpvoteReceiveEvent;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.chip.ChatChipGift;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.chip.ChipGiftBean;
import com.bralefen.cloudcontrolblock.info.CloudControlBlockInfo;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.Comment.block.CommentAreaBlockManager;
import com.bralefen.detail.Comment.block.H5ActivityAreaBlock;
import com.bralefen.detail.DispatchChannelInfo;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.emperor.EmperorWorshipSyncData;
import com.bralefen.detail.fly.FlyItem;
import com.bralefen.detail.fly.FlyItemView;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.detail.gift.OnGiftCallBack;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.poptips.WatchExternalGiftPopupTips;
import com.bralefen.detail.poptips.WatchRoomPopupManager;
import com.bralefen.detail.refactor.AudienceFileter;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.detail.refactor.ModeListener;
import com.bralefen.detail.refactor.dialog.WatchMoreDialog;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceCallback;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceManager;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftButton;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener;
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroupListener;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroupListener;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroupListener;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroupListener;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaperListener;
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView;
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.detail.view.H5NativeView;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dialog.RoomBottomNoticeDialog;
import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.event.LiveRoomViewsEvent;
import com.bralefen.event.LiveRoomViewsState;
import com.bralefen.event.MoveLayerToIndex;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.fansgroup.remind.RemindDialogFragment;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.finder.event.LiveRoomCommonEventData;
import com.bralefen.finder.event.MiniCardEvent;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.notice.Notice;
import com.bralefen.gift.notice.NoticeProvider;
import com.bralefen.gift.notice.announcement.LiveAnnouncement;
import com.bralefen.gift.schedule.Provider;
import com.bralefen.gift.view.GiftBroadAnimAware;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.giftnew.manager.HostSpecifiedGiftListFilter;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.giftnew.manager.center.backpack.BackpackView;
import com.bralefen.guard.GuardManager;
import com.bralefen.guard.model.GuardAdapterBean;
import com.bralefen.guard.model.GuardH5SetFightStatusBusBean;
import com.bralefen.guard.model.GuardH5ShowFightDialogBusBean;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.h5plugin.info.NativeViewInfo;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.hot.tangram.custom.CountDownManager;
import com.bralefen.lashou.bean.LashouPushActivityBean;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.lashou.view.buff.ChatBuffBean;
import com.bralefen.live.audience.rank.ContributeRankSyncData;
import com.bralefen.live.audio.AudioLiveStateGetter;
import com.bralefen.live.guesslike.LiveChannelDataLoader;
import com.bralefen.live.guesslike.LiveGuessLikeShowManager;
import com.bralefen.live.guesslike.LiveGuessManagerKt;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.live.pannel.program.ProgramSyncData;
import com.bralefen.live.view.CustomChat369Manager;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.live.view.sticker.v2.StickerSyncData;
import com.bralefen.main.activedialog.manager.DialogShowListener;
import com.bralefen.main.message.chatlist.MessageUnReadNumBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.newuser.info.NewUserCountDownBean;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.pk.MultiViewModel;
import com.bralefen.pk.bean.MemberBean;
import com.bralefen.pk.bean.MultiLinkBean;
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager;
import com.bralefen.proom.ProomHelper;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.push.bean.PushVirtualReceiveNotify;
import com.bralefen.push.bean.PushVirtualUseNotice;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.share.VideoPreviewActivity;
import com.bralefen.snackbar.bar.SnackBarHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.task.H5TaskManager;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.emojiedit.hotword.RiddleInfo;
import com.bralefen.views.emojiedit.liveflyscreenview.FlyCommentManager;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.lazyholder.LazySimuViewHolder;
import com.bralefen.views.live.GuardPendantView;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.bralefen.vip.VipMemberManager;
import com.bralefen.virtualimage.view.VirtualImageTextureView;
import com.bralefen.wallet.WalletManager;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.prinono.zego.LiveMode;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PlayView;
import com.prinono.zego.SyncValue;
import com.prinono.zego.WatchSubscriptControl;
import com.prinono.zego.bean.H5WanBean;
import com.prinono.zego.bean.HostSyncPullBean;
import com.prinono.zego.bean.SyncPullBean;
import com.bralefen.detail.refactor.SyncPullSupport;
import com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom.ProomCollectEventBusBean;
import com.prinono.zego.bean.LinkMemberSetting;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.bean.MemberSettingInfo;
import com.prinono.zego.bean.RoomH5Bean;
import com.prinono.zego.syncpull.H5SyncPullListener;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.prinono.zego.widgets.PopularityAnimView;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.utils.NetworkUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements the bottom-bar actions, the more dialog's callbacks, the screenshot
 * listener and WeakHandler.IHandler. The play view, the bottom bar and the main-looper handler
 * therefore all call back into this one instance. getState hands liveState to the watch screen's
 * mode dispatch.
 */
public abstract class LiveBase implements View.OnClickListener, IPlayBottomAction, WatchMoreDialogListener, ScreenShotListenManager.OnScreenShotListener, WeakHandler.IHandler,
        com.bralefen.detail.refactor.ModeDispatch.Mode {
    /**
     * The current room's feed. initData and updateData copy it from liveState.mLiveFeed, and
     * releaseRoom sets it to null. Most readers check it for null before use, and the handlers
     * that need it do nothing between rooms.
     */
    protected LiveFeed liveFeed;
    /**
     * Clear-screen flag, written only by applyScreenClear and false until then. While it is true,
     * the restore paths in setUiHidden, restoreHiddenViews and updateViewVisibility keep the
     * overlay views hidden. The buff listener's isEnabled also reports this value.
     */
    protected boolean buffEnabled;
    protected boolean active;
    /**
     * Set by setModeListener. dismissMode tells it the mode ended by calling onModeChanged(false);
     * with no listener set, dismissing does nothing.
     */
    private ModeListener modeListener;
    /**
     * The last uid given to setProfileUid. If it arrives before setRootLayout has bound the
     * profile group, setRootLayout hands it to the group as the source tag once the group exists.
     */
    private String cachedTag;
    protected BuffGiftManager buffGiftManager;
    protected VoteSurface voteSurface;

    //切屏发言提醒
    protected GuardManager guardManager;

    protected RecorderGroup recorderGroup;
    protected RedPacketGroup redPacketGroup;
    protected ChipGiftAnimationContainer chipGiftContainer;
    private AddTagDialog addTagDialog;
    private IJoinQuit joinQuit;
    protected MultiPkGroup multiPkGroup;
    protected PlayUIHideControl playUiHideControl;
    /**
     * The "guess you like" dialog. It is built by createGuessDialog or by the guess button in
     * onClick, closed by handler message 100 or by other room events, and set to null by
     * dismissGuessDialog and releaseRoom.
     */
    LiveGusseDialog guessDialog;
    protected ChatManager chatManager;
    protected CustomChat369Manager chat369Manager;

    //直播间UI控制管理类，一些UI渲染、展示逻辑都在这里
    public OutlayHotWordView hotWordView;

    protected HotWordGuessManager hotWordGuessManager;
    protected GiftView giftView;
    protected EditInputView editInputView;
    protected MultiViewModel multiViewModel;

    //观众列表adapter
    protected PopularityAnimView popularityAnimView;

    protected TuhaoEnterView tuhaoEnterView;

    /**
     * Handler on the main looper whose messages come back to handleMessage. Message 100 closes the
     * guess dialog, 102366 and 102367 are the automatic guess steps, and 103 closes the host focus
     * tip. It also runs the deferred entry effect in joinQuitRunnable.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    private long lastTime = 0L;

    private volatile boolean released = false;

    protected boolean prepared = false;

    //----------------------------------------- Listeners --------------------------------------------
    private GuardManager.OnGuardManagerListener guardManagerListener = new GuardManager.OnGuardManagerListener() {
        // The guard manager's own names for the room's request and watch time.
        @Override
        public String getRequestId() {
            // Guard manager requests carry the play view's request id and watch time. Before a
            // play view is bound they fall back to an empty id and a watch time of zero.
            return LiveBase.this.playView == null ? "" : LiveBase.this.playView.getRequestId();
        }

        @Override
        public long getWatchTime() {
            return LiveBase.this.playView == null ? 0 : LiveBase.this.playView.getWatchTime();
        }

        @Override
        public void onInvisibleCallBack() {
            // An invisible callback goes through onGuardChanged, so both callbacks end in
            // checkNobleInvisible. That method acts only while noble invisibility is switched on.
            onGuardChanged();
        }

        @Override
        public void onGuardChanged() {
            checkNobleInvisible();
        }
    };

    /**
     * Registered on the play view's sync-pull observer in setRootLayout. Sync data meant for H5 is
     * sent to the plugin as a plugin message. It is dropped while h5WatchGroup is null, as it is
     * after release.
     */
    private H5SyncPullListener h5SyncPullListener = new H5SyncPullListener() {
        @Override
        public void pushSyncPullData2H5(JSONObject data) {
            if (LiveBase.this.h5WatchGroup != null) {
                LiveBase.this.h5WatchGroup.sendPluginMessage(data);
            }
        }


    };

    /**
     * Passed to guardManager.showPlugin by applyPkSync and handleVirtualFightGift for the guard
     * pendant. The interface methods at the top only forward to the handlers declared below them.
     * Those handlers check login and the guard manager.
     */
    private GuardPendantView.GuardOnClickListener guardClickListener = new GuardPendantView.GuardOnClickListener() {
        // The pendant's own names for the clicks below.
        @Override
        public void onAuthorClick(@NonNull AuchorBean authorBean, String authorId) {
            onUserClick(authorBean, authorId);
        }

        @Override
        public void onEndTime(String endTime) {
            onPendantClick(endTime);
        }

        @Override
        public void onPngResult(@NonNull VirtualImageTextureView.PngVirtualArray array, long endTime, boolean success) {
            onVirtualImageShow(array, endTime, success);
        }

        @Override
        public void onGuardClick(@NonNull VirtualImageTextureView.PngVirtualArray array, long endTime, GuardAdapterBean guardAdapterBean) {
            onVirtualImageClick(array, endTime, guardAdapterBean);
        }

        @Override
        public void onOccupy(String uid, String liveId, String authorId) {
            onGuardInfoClick(uid, liveId, authorId);
        }

        @Override
        public void onShowChanged(boolean isShow) {
            onVisibilityChanged(isShow);
        }

        @Override
        public void onUserClick(AuchorBean auchorBean, String str) {
            // A tap on the author first sends a signed-out viewer to login. With no play view the
            // login step is skipped, and the card still opens when the bean is present.
            if (!UserUtilsLite.isLogin() && LiveBase.this.playView != null) {
                LiveBase.this.playView.jumpLogin();
                return;
            }
            if (auchorBean != null) {
                LiveBase.this.showProfileCard(auchorBean.uid, "", auchorBean.nickname, "", auchorBean, false);
            }
        }

        @Override
        public void onPendantClick(String str) {
            if (LiveBase.this.guardManager != null) {
                LiveBase.this.guardManager.updateEndTime(str);
            }
        }

        @Override
        public void onVirtualImageShow(VirtualImageTextureView.PngVirtualArray pngVirtualArray, long j, boolean z) {
            if (LiveBase.this.guardManager != null) {
                LiveBase.this.guardManager.handlePngResult(pngVirtualArray, j, z);
            }
        }

        @Override
        public void onVirtualImageClick(VirtualImageTextureView.PngVirtualArray pngVirtualArray, long j, GuardAdapterBean guardAdapterBean) {
            // Virtual image clicks need a signed-in viewer. The guard manager then gets the click
            // with false, no extra object and 0 as the remaining arguments.
            if (!UserUtilsLite.isLogin() && LiveBase.this.playView != null) {
                LiveBase.this.playView.jumpLogin();
                return;
            }
            if (LiveBase.this.guardManager != null) {
                LiveBase.this.guardManager.handleGuardClick(false, pngVirtualArray, j, guardAdapterBean, null, 0);
            }
        }

        @Override
        public void onGuardInfoClick(String uid, String displayUid, String streamerName) {
            if (!UserUtilsLite.isLogin() && LiveBase.this.playView != null) {
                LiveBase.this.playView.jumpLogin();
                return;
            }
            // Taking a guard seat needs login. The guard manager gets the three strings unchanged;
            // the pendant's onOccupy passes its liveId in the second place.
            if (LiveBase.this.guardManager != null) {
                LiveBase.this.guardManager.occupyGuard(uid, displayUid, streamerName);
            }
        }

        @Override
        public void onVisibilityChanged(boolean z) {
            if (LiveBase.this.guardManager != null) {
                LiveBase.this.guardManager.onShowChanged(z);
            }
        }
    };

    /**
     * Handed to hotWordGuessManager in initData. Each getter falls back to an empty string or null
     * when the feed, anchor or play view is missing, so the manager can ask at any time, even
     * between rooms.
     */
    private final HotWordGuessManager.GuessCallback guessCallback = new HotWordGuessManager.GuessCallback() {
        // The guess manager's own names for the members below.
        @Override
        public void setRiddle(RiddleInfo riddle) {
            onRiddle(riddle);
        }

        @Override
        public String getLiveId() {
            return getRelateId();
        }

        @Override
        public LiveRoomCommonEventData getEventData() {
            return getCommonEventData();
        }

        @Override
        public String getAuthorId() {
            return getAuthorUid();
        }

        @Override
        public String getRequestId() {
            return LiveBase.this.playView == null ? "" : LiveBase.this.playView.getRequestId();
        }

        @Override
        public void onRiddle(RiddleInfo riddleInfo) {
            // A riddle shows in both the outside hot word view and the input view, each only when
            // that view exists.
            if (LiveBase.this.hotWordView != null) {
                LiveBase.this.hotWordView.showRiddle(riddleInfo);
            }
            if (LiveBase.this.editInputView != null) {
                LiveBase.this.editInputView.showRiddle(riddleInfo);
            }
        }

        @Override
        public LiveRoomCommonEventData getCommonEventData() {
            if (LiveBase.this.playView == null) {
                return null;
            }
            return LiveBase.this.playView.getLiveRoomEventData();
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
            return LiveBase.this.liveFeed == null ? "" : LiveBase.this.liveFeed.relateid;
        }

        @Override
        public String getAuthorUid() {
            return LiveBase.this.anchorBean == null ? "" : LiveBase.this.anchorBean.uid;
        }
    };

    /**
     * Set on editInputView in setRootLayout. The chat list's hot word click also calls
     * requestHotWords through this object. The follow check reads the host focus view's state
     * through isFollowingAuthor.
     */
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

    /**
     * Bound to the external gift sequence manager together with the bottom view in setRootLayout.
     * A loaded sequence and onSequenceUpdate both reach
     * bottomActionManager.updateExternalGiftSequence. onInvisibleCallBack ends in
     * checkNobleInvisible through onRefresh.
     */
    private ExternalGiftSequenceCallback externalGiftCallback = new ExternalGiftSequenceCallback() {
        @Override
        public void onSequenceLoaded(ExternalGiftSequenceBean data) {
            onSequenceUpdate(data);
        }

        @Override
        public void onInvisibleCallBack() {
            onRefresh();
        }

        @Override
        public WatchExternalGiftPopupTips createTipPopup(String tipText) {
            return showPopupTips(tipText);
        }

        @Override
        public WatchExternalGiftPopupTips showPopupTips(@Nullable String uid) {
            // The tip is anchored on the bottom bar's gift button and queued in the popup manager.
            // Null comes back when the play view, the popup manager or the bottom view is missing.
            // createTipPopup passes its tip text in as the argument.
            if (LiveBase.this.playView != null && LiveBase.this.playView.popupManager != null
                    && LiveBase.this.playView.bottomView != null) {
                WatchExternalGiftPopupTips popupTips =
                        new WatchExternalGiftPopupTips(LiveBase.this.playView.bottomView.getGiftButton(), uid);
                LiveBase.this.playView.popupManager.addTip(popupTips);
                return popupTips;
            } else {
                return null;
            }
        }

        @Override
        public void onSequenceUpdate(@Nullable ExternalGiftSequenceBean sequenceBean) {
            if (LiveBase.this.bottomActionManager == null) {
                return;
            }
            LiveBase.this.bottomActionManager.updateExternalGiftSequence(sequenceBean);
        }

        @Override
        public boolean isLoading() {
            // Only a WatchesListActivity host can report loading. Any other host, or no host,
            // counts as not loading.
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
            checkNobleInvisible();
        }
    };

    /**
     * Set on the whole play view in resetListeners. A tap opens the red packet with the "hb_rain"
     * source only while the vote surface shows a red packet rain and a red packet group exists.
     * Without an anchor the tap is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (LiveBase.this.anchorBean == null) {
                return;
            }
            if (LiveBase.this.voteSurface != null && LiveBase.this.voteSurface.redPacketRainShowing && LiveBase.this.redPacketGroup != null) {
                FinderEventsManager.onRedPacketRainClick(anchorBean.getUid());
                LiveBase.this.redPacketGroup.showRedPacket(LiveBase.this.playView.getHostActivity(), "hb_rain");
            }
        }
    };

    /**
     * pendingUserName, pendingNickname and pendingNote hold the share id and the two texts for the
     * snaper. onRedPacketResult fills them through the static setters. When neither red packet
     * branch applies, the values from the previous result are passed on again.
     */
    private String pendingUserName = "";

    private String pendingNickname = "";
    private String pendingNote = "";

    /**
     * Set on redPacketGroup in resetListeners. The interface methods forward to the handlers
     * below. onRedPacketShow, onRedPacketDismiss and onWorldRedPacketOpened read playView and
     * liveState directly, so both must be set before a red packet event arrives.
     */
    RedPacketGroup.OnRedPacketListener redPacketListener = new RedPacketGroup.OnRedPacketListener() {
        // The group's own names for the events below.
        @Override
        public void setRotateLock(boolean rotateLock) {
            // Only a lock request enters red packet mode. An unlock request does nothing here;
            // leaving the mode happens in onRedPacketDismiss or in the delayed exit after a world
            // packet opens.
            if (rotateLock) {
                onRedPacketShow();
            }
        }

        @Override
        public void showNotice(WorldRedPacketItemBean notice) {
            onWorldRedPacket(notice);
        }

        @Override
        public void showRedPacketDialog(boolean hiddenOther, String titleStr, WorldRedPacketItemBean itemBean,
                                        RenqiRedPacketInfo redPacketInfo, boolean isRenqi) {
            onRedPacketResult(true, titleStr, itemBean, redPacketInfo, isRenqi);
        }

        @Override
        public void onUserInfo(AuchorBean user) {
            onUserClick(user);
        }

        @Override
        public void onRedPacketEnd() {
            onRedPacketDismiss();
        }

        @Override
        public void onRedPacketItem(WorldRedPacketItemBean itemBean) {
            onWorldRedPacketOpened(itemBean);
        }

        @Override
        public boolean isProom() {
            return LiveBase.this.isPRoom();
        }

        // An opened world red packet enters red packet mode with the video's orientation, stops
        // rotation, and plays the full-screen package animation in the gift rows when they exist.
        @Override
        public void onWorldRedPacketOpened(WorldRedPacketItemBean worldRedPacketItemBean) {
            LiveBase.this.playView.enterRedPacketMode(LiveBase.this.liveState.videoLand);
            ActivityRotateHelper activityRotateHelper = LiveBase.this.playView.rotateHelper;
            if (activityRotateHelper != null) {
                activityRotateHelper.disableRotate();
            }
            if (LiveBase.this.giftGroup != null) {
                LiveBase.this.giftGroup.addGift(GiftUtil.generateFullScreenPackageAnimChatBean(worldRedPacketItemBean));
            }
            // After 6000 ms the mode is left, unless the red packet is still showing; in that case
            // onRedPacketDismiss leaves it later. The null checks cover a room that was released
            // in the meantime.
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

        // A world packet (not renqi, item present) gets a fixed resource string as nickname,
        // replaced by the title when one is given, another fixed string as note, and its ts_id. A
        // renqi packet's texts embed the amount and use its tsId. The snaper gets them only when
        // it exists; the play view always gets the result, with false as the last flag.
        @Override
        public void onRedPacketResult(boolean z, String str, WorldRedPacketItemBean worldRedPacketItemBean, RenqiRedPacketInfo renqiRedPacketInfo, boolean z2) {
            if (LiveBase.this.snaper != null) {
                if (!z2 && worldRedPacketItemBean != null) {
                    LiveBase.setPendingNickname(LiveBase.this, StringUtils.getString(R.string.Bh));
                    if (!TextUtils.isEmpty(str)) {
                        LiveBase.setPendingNickname(LiveBase.this, str);
                    }
                    LiveBase.setPendingNote(LiveBase.this, StringUtils.getString(R.string.Lh));
                    LiveBase.setPendingUserName(LiveBase.this, worldRedPacketItemBean.ts_id);
                } else if (renqiRedPacketInfo != null) {
                    LiveBase.setPendingNickname(LiveBase.this, StringUtils.getString(R.string.Oh, renqiRedPacketInfo.amount + ""));
                    LiveBase.setPendingNote(LiveBase.this, StringUtils.getString(R.string.zh, renqiRedPacketInfo.amount + ""));
                    LiveBase.setPendingUserName(LiveBase.this, renqiRedPacketInfo.tsId);
                }
                LiveBase.this.snaper.setTsId(LiveBase.getPendingUserName(LiveBase.this));
                LiveBase.this.snaper.setShareText(LiveBase.getPendingNickname(LiveBase.this), LiveBase.getPendingNote(LiveBase.this));
            }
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
            LiveBase.this.playView.exitRedPacketMode(LiveBase.this.liveState.videoLand);
        }

        @Override
        public void onUserClick(AuchorBean auchorBean) {
            LiveBase.this.showProfileCard(auchorBean.getUid(), auchorBean.getDisplayUid(), auchorBean.getVerifiedName(), "", auchorBean, false);
        }
    };

    /**
     * Set on flyManager in resetListeners. The click is counted first when an anchor exists, even
     * if the tapped view turns out to be null.
     */
    private FlyItemView.OnFlyItemClickListener flyItemClickListener = new FlyItemView.OnFlyItemClickListener() {
        @Override
        public void onFlyItemDismiss() {
        }

        @Override
        public void onFlyItemClick(FlyItemView flyItemView) {
            if (LiveBase.this.anchorBean != null) {
                EventAgentWrapper.onFlyViewClick(AppEnvLite.getContext(), 2, LiveBase.this.roomId, LiveBase.this.anchorBean.uid, UserUtilsLite.getUserId());
            }
            if (flyItemView == null) {
                return;
            }
            FlyItem flyItem = flyItemView.flyItem;
            if (flyItem != null && flyItem.user != null) {
                // type 84: a recorded video shared over the fly screen
                if (flyItem.type == 84) {
                    // A signed-out viewer is sent to login only when the view's context is an
                    // Activity. In every signed-out case the video is not opened.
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
                    // The play event is recorded before the network check, so an offline tap is
                    // still counted; offline, only a toast appears and the preview does not open.
                    EventAgentWrapper.onPlayRecordFlyClick(AppEnvLite.getContext(), LiveBase.this.roomId, data.originAuthor, data.author, data.videoId);
                    if (!NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
                        ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.S3));
                        return;
                    }
                    VideoPreviewActivity.start(LiveBase.this.playView.getHostActivity(), data);
                } else if (LiveBase.this.profileGroup != null) {
                    String str = "飘屏";
                    MiniCardEvent.Companion.setSource(str);
                    AuchorBean auchorBean = flyItem.user;
                    boolean isSelf = false;
                    if (auchorBean.uid != null && LiveBase.this.anchorBean != null && auchorBean.uid.equals(LiveBase.this.anchorBean.getUid())) {
                        isSelf = true;
                    }
                    LiveBase sc = LiveBase.this;
                    // In a party room every user gets showProfileCard. Elsewhere the room's own
                    // anchor gets the author card with the anchor's location, and anyone else gets
                    // the user card.
                    if (sc.liveState.isPRoom) {
                        LiveBase.this.showProfileCard(auchorBean.uid, auchorBean.display_uid, auchorBean.getVerifiedName(), "", auchorBean, false);
                    } else if (isSelf) {
                        String str2 = sc.anchorBean.location;
                        sc.profileGroup.showAuthorCard(auchorBean.uid, auchorBean.display_uid, auchorBean.getVerifiedName(), auchorBean, "", isSelf, str2);
                    } else {
                        sc.profileGroup.showUserCard(auchorBean.uid, auchorBean.display_uid, auchorBean.getVerifiedName(), auchorBean, "");
                    }
                }
            }
        }
    };

    /**
     * Set on buffGiftManager in resetListeners. The interface methods forward to the handlers
     * below. onBuffHide, onBuffShow and the icon and time updates call bottomActionManager
     * directly, so it must be bound.
     */
    private BuffGiftManager.OnBuffGiftListener buffGiftListener = new BuffGiftManager.OnBuffGiftListener() {
        // The buff manager's own names for the events below.
        @Override
        public void hideBuff() {
            onBuffHide();
        }

        @Override
        public void showBuff(ChatBuffBean chatGift, String buffIcon, GiftEffectModel effectModel, EffectAnimCallback effectAnimCallback) {
            onBuffShow(chatGift, buffIcon, effectModel, effectAnimCallback);
        }

        @Override
        public boolean isInterceptBuff() {
            // The inverse of isEnabled, which returns buffEnabled: buffs are intercepted while
            // buffEnabled is false and let through while it is true.
            return !isEnabled();
        }

        @Override
        public void updateBuffIcon(String buffIcon) {
            onBuffIcon(buffIcon);
        }

        @Override
        public void updateCountDown(String countDownText) {
            onBuffTime(countDownText);
        }

        @Override
        public void onBuffStart() {
            // When a buff starts, the gift panel's own buff display is switched off and the guard
            // pendant is drawn again.
            if (LiveBase.this.giftView != null) {
                LiveBase.this.giftView.setBuffEnabled(false);
            }
            if (LiveBase.this.guardManager != null) {
                LiveBase.this.guardManager.refreshPendant();
            }
        }

        @Override
        public void onBuffHide() {
            // Ending a buff clears the state flag and updates the bottom bar with the current PK
            // state. It then turns off the play view's gift effect and clears the panel's buff
            // effect.
            LivingLog.debug("GiftListBean", "hideBuff==false");
            LiveBase.this.liveState.setShowBuff(false);
            LiveBase.this.bottomActionManager.updateBuffState(LiveBase.this.liveState.isPK(), false);
            LiveBase.this.playView.showGiftEffect(false, null, null);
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
            // The full-screen effect plays only when the feed renders for watching. The icon and
            // buff state change in either case.
            if (liveFeed != null && liveFeed.isWatchingRender()) {
                LiveBase.this.playView.showGiftEffect(true, giftEffectModel, effectAnimCallback);
            }
            if (chatBuffBean != null) {
                AuchorBean trumpetUser = chatBuffBean.auchor;
                if (trumpetUser != null) {
                    GiftPropertyBean giftPropertyBean = chatBuffBean.property;
                    // The sender's room effect shows only for buffs whose buff_biz_type is "1" and
                    // that carry a sender and a property.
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
            return LiveBase.this.recorderGroup.isRecording();
        }
    };

    private WatchNoticeGroupListener noticeGroupListener = new WatchNoticeGroupListener() {
        @Override
        public void onClickPlayNotice() {
            LiveBase.this.openGiftPanel();
        }

        @Override
        public void showProfile(String uid, String displayUid, String nickName, String tag, AuchorBean auchorBean) {
            if (LiveBase.this.profileGroup != null) {
                LiveBase.this.profileGroup.showUserCard(uid, displayUid, nickName, auchorBean, tag);
            }
        }

        @Override
        public void onGiftClick(ChatGift chatGift) {
            LiveBase.this.onGiftReceived2(chatGift);
        }

        @Override
        public String getInputText() {
            return LiveBase.this.editInputView == null ? "" : LiveBase.this.editInputView.getInputText();
        }
    };

    /**
     * Hides the cover image again. showScreenShot and updateNobleBadge post it 5000 ms after
     * showing a tip, and releaseRoom and release remove any pending run.
     */
    private Runnable hideCoverRunnable = new Runnable() {
        @Override
        public void run() {
            ImageView imageView = LiveBase.this.coverImage;
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Set on h5WatchGroup in resetListeners. The H5 wan playing state is kept in liveState.
     * isBlocked shows a toast and returns true during a multi PK.
     */
    private H5WatchGroup.H5StatusListener h5StatusListener = new H5WatchGroup.H5StatusListener() {
        @Override
        public void onWanStateChanged(boolean playing) {
            if (liveState != null) {
                liveState.setH5Play(playing);
            }
        }

        @Override
        public boolean isBlocked() {
            return blockIfMultiPk();
        }
    };

    /**
     * Attached to the bottom bar's gift button when that button is a FastGiftButton. A refresh
     * request reloads the fast gift for the current room through refreshExternalGifts.
     */
    private final FastGiftButton.FastGiftListener fastGiftListener = new FastGiftButton.FastGiftListener() {
        @Override
        public void onRefresh() {
            LivingLog.verbose("LiveBase", " refreshFastGiftData getExternalGift_");
            LiveBase.this.refreshExternalGifts();
        }
    };

    /**
     * The current room id, taken from liveState.mRelateId. Sync values are matched to the room
     * with sameSync(roomId), and releaseRoom sets it to null.
     */
    protected String roomId;
    protected PlayView playView;
    public RelativeLayout rootLayout;

    //关注主播按钮
    protected GradualLayout gradualLayout;

    //关注layout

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
     * The room's state bean, given by initData or updateData; each time its change listener is set
     * to liveDataChangeListener. Many handlers use it without a null check and so need one of
     * those calls first.
     */
    protected LiveStateBean liveState;

    /**
     * The room's anchor, taken from liveState.mAuthorBean. releaseRoom sets it to null, which
     * turns off the handlers that check it.
     */
    protected AuchorBean anchorBean;
    protected HostFocusView hostFocusView;
    protected PlayBottomActionManager bottomActionManager;
    protected ImageView statusImage;

    //公告
    protected TextView titleText;

    //直播间标题
    protected HorizontalUserListRecyclerView userListView;

    //观众列表
    protected UserListAdapter userListAdapter;

    public View clickableView;
    public Button actionButton;
    protected LazySimuViewHolder lazyViewHolder;
    public ImageView coverImage;
    /**
     * The side that currently holds the H5 video views: 0 for the right layout, 1 for the left.
     * switchLayoutMode moves the views only when a different mode is asked for.
     */
    private int bottomOffset = 0;
    protected boolean recordMode;

    private String lastUid = "";

    private String extraInfo;
    protected boolean chatEnabled = false;
    /**
     * The time of the last accepted type 29 gift. onGiftReceived2 uses it to drop further such
     * gifts for five minutes in large rooms.
     */
    private long lastGiftTime = 0L;

    /**
     * 页面事件集合，用于多种地方触发
     */
    private H5WatchGroupListener h5WatchListener = new H5WatchGroupListener() {
        // h5WatchListener is set on h5WatchGroup in resetListeners and routes the H5 bridge's
        // events. A missing play view or loading view counts as loading finished.
        @Override
        public boolean isLoadingFinished() {
            //监听 页面是否完成
            return playView == null
                    || playView.loadingView == null
                    || !playView.loadingView.isLoading();
        }

        @Override
        public void updateGradualTip(JSONObject data) {
            GradualLayout g = gradualLayout;
            if (g != null) {
                g.updateFromJson(data);
            }
        }

        @Override
        public void onH5Action(String method, String msg, JSONObject data) {
            // Only two methods are handled. "allowLink" is answered only when the H5 side
            // registered that action and liveState exists. The answer has code 0 and an allowLink
            // boolean from liveState.isSupportLink().
            switch (method) {
                case "linkNativeBtn":
                    //连麦状态
                    onLinkButtonClick();
                    break;
                case "allowLink":
                    if (h5WatchGroup != null && h5WatchGroup.hasAction("allowLink") && liveState != null) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("allowLink", liveState.isSupportLink());
                            h5WatchGroup.sendAction("allowLink", JSBridgeUtil.buildResult(0, "", object));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onOutlayGiftSequence(JSONObject data) {
            // Without data or an anchor nothing changes. Otherwise the manager is reset, cleared
            // and given the current room and anchor before the "outlayGiftSequence" string is
            // parsed and applied, so no earlier sequence is kept.
            if (data == null) {
                return;
            }
            if (anchorBean == null) {
                return;
            }
            if (externalGiftManager != null) {
                externalGiftManager.reset();
                externalGiftManager.clear();
                externalGiftManager.setRelateId(roomId);
                externalGiftManager.setAuthorId(anchorBean.uid);
                ExternalGiftSequenceBean bean = JSONUtils.fromJson(ExternalGiftSequenceBean.class, data.optString("outlayGiftSequence"));
                externalGiftManager.onSequenceResponse(bean);
                //处理活动
                try {
                    // An optional "outlayActivityData" object's "extends" field is parsed as a new
                    // user countdown. It is shown only when parse returns true. Any exception in
                    // this part is printed, and the sequence set just before stays applied.
                    if (data.has("outlayActivityData")) {
                        JSONObject objData = data.optJSONObject("outlayActivityData");

                        if (objData != null) {
                            NewUserCountDownBean d = new NewUserCountDownBean();
                            if (d.parse(objData.optJSONObject("extends"))) {
                                if (playView != null) {
                                    playView.showNewUserCountDown(d);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onDisableFeatures(JSONObject data) {
            // The play view applies the disabled features with the current clear and record flags,
            // and the log line records the same values.
            if (playView != null) {
                playView.handleFeatureJson(data, buffEnabled, recordMode);
            }
            LogManager.getInstance().i("dy_layout", "play disableFeatures, liveid=" + roomId + ", clear=" + buffEnabled
                    + ", record=" + recordMode + ", data=" + data);
        }

        @Override
        public void onCloudBlock(CloudControlBlockInfo info) {
            if (playView != null) {
                playView.onCloudControlBlock(info);
            }
        }

        @Override
        public void onShowUserChat(JSONObject data) {
            // The H5 data names a user in its "user" string and may carry a "dim" flag, false by
            // default. The chat dialog opens with the room's video and watch orientation. A user
            // that does not parse stops here.
            if (data == null) {
                return;
            }
            boolean dim = data.optBoolean("dim", false);
            AuchorBean user = JSONUtils.fromJson(AuchorBean.class, data.optString("user", ""));
            if (user == null) {
                return;
            }
            if (playView != null && playView.liveChatDialogManager != null && playView.getHostActivity() != null) {
                playView.liveChatDialogManager.showChatDialog(user, (BaseFragmentActivity) playView.getHostActivity()
                        , liveState.videoLand, liveState.watchLand, dim);
            }
        }

        @Override
        public void onGiftSkipPkChanged() {
            if (giftView != null && liveState != null) {
                giftView.setSkipPk(liveState.getGiftPlatfromSkipPK());
            }
        }

        @Override
        public void onPkStatusChanged(int status, boolean complete) {
            // PK status from H5 is ignored in a party room; elsewhere it goes to the multi PK
            // group with its complete flag.
            if (ProomStateGetter.getInstance().isProom()) {
                return;
            }
            if (multiPkGroup != null) {
                multiPkGroup.setPkStatus(status, complete);
            }
        }

        @Override
        public void onFeaturesChanged(AvailableFeaturesBean bean) {
            if (buffGiftManager != null) {
                buffGiftManager.applyAvailableFeatures(bean);
            }
        }

        @Override
        public void onCloseLiveRequested() {
            if (playView != null) {
                PlayView.OnCloseLiveClickListener listener = playView.closeLiveListener;
                if (listener != null) {
                    listener.onCloseClick(true);
                }
            }
        }

        @Override
        public void onEmptyAction(String method, String msg) {
        }

        @Override
        public void onGiftPlatformChanged(JSONObject value) {
            if (liveState != null) {
                liveState.setH5GiftPlatform(value);
            }
        }

        @Override
        public void onPkModeChanged(int mode, String title, boolean forceStop) {
            if (multiPkGroup != null) {
                multiPkGroup.notifyPkMode(mode, title, forceStop);
            }
        }

        @Override
        public void onGiftViewShow(JSONObject args) {
            if (giftView != null) {
                giftView.setShown(true);
            }
        }

        @Override
        public boolean isGroupPartyRoom() {
            if (liveFeed == null) {
                return false;
            }
            return liveFeed.isGroupPartyRoom();
        }

        @Override
        public void onVoteClosed() {
            playView.onVoteStateChanged(liveState.videoLand, false);
        }

        @Override
        public void onSyncArray(JSONArray jsonArr) {
            // The array both registers the sync keys with the observer and updates the multi view
            // model's list. onPullArray below only registers the keys.
            h5SyncPullObserver.registerSync(jsonArr);
            multiPkGroup.getViewModel().updateList(jsonArr);
        }

        @Override
        public void onOpenKnight(String uid, String source) {
            playView.openKnightGroupDefault(uid, source);
        }

        @Override
        public void onLiveEnded() {
            // The end of the live closes the guess dialog, popups and bottom panels and clears the
            // guide. Outside a party room the PK group is then set to status 2 with false.
            dismissDialogs();
            if (playView != null) {
                playView.clearGuide();
            }
            if (ProomStateGetter.getInstance().isProom()) {
                return;
            }
            if (multiPkGroup != null) {
                multiPkGroup.setPkStatus(2, false);
            }
        }

        @Override
        public void onGradualShow(JSONObject data) {
            GradualLayout g = gradualLayout;
            if (g != null) {
                g.showGradual(data);
            }
        }

        @Override
        public void onGradualHide(JSONObject data) {
            GradualLayout g = gradualLayout;
            if (g != null) {
                g.hideGradual(data);
            }
        }

        @Override
        public JSONObject onH5Command(JSONObject data) {
            return handleH5Command(data);
        }

        @Override
        public void onLiveStateSync() {
            playView.onLiveStateChanged(liveState.videoLand, liveState.watchLand);
        }

        @Override
        public JSONObject onMultiPkCommand(JSONObject data) throws JSONException {
            return forwardToMultiPk(data);
        }

        @Override
        public void onOpenAccost(String uid, String source) {
            playView.openAccostSquare(uid, source);
        }

        @Override
        public void onRotateChanged(boolean left) {
            playView.setRotateState(left, true);
        }

        @Override
        public void onEnableScroll() {
            enableScroll();
        }

        @Override
        public void onNobleCheck() {
            checkNobleInvisible();
        }

        @Override
        public QHLiveCloudHostInEngine getCloudEngine() {
            return getCloudHostEngine();
        }

        @Override
        public JSONObject onSyncH5Data(JSONObject data) throws JSONException {
            return forwardToH5Observer(data);
        }

        @Override
        public void onPullArray(JSONArray jsonArr) {
            h5SyncPullObserver.registerSync(jsonArr);
        }

        @Override
        public void onWatchListChanged(String total, boolean resetCache) {
            ((WatchesListActivity) playView.getHostActivity()).updateWatchList(total, resetCache);
        }

        @Override
        public void onForwardJson(JSONObject data) {
            forwardJsonData(data);
        }

        @Override
        public void onSocialEvent(String eventId, String reportReason, JSONObject extend) {
            sendSocialEvent(eventId, reportReason, extend);
        }

        @Override
        public void onSyncDispatch(String uid, String path, JSONObject msg) {
            multiViewModel.dispatch(uid, path, msg);
        }

        @Override
        public JSONObject onBuildPayload(String eventId, JSONObject data) {
            return buildPayload(eventId, data);
        }

        @Override
        public void onVideoRectChanged(String path, int top, int left, int right, int bottom) {
            playView.updateVideoRect(path, top, left, right, bottom, anchorBean);
        }

        @Override
        public void onAsyncDispatch(String id, String uid, JSONObject msgbody) {
            multiViewModel.dispatch(id, uid, msgbody);
        }

        @Override
        public void onServerData(JSONObject data) {
            onServerMessage(data);
        }
    };

    /**
     * 录音监听
     */
    private RecorderGroupListener recorderListener = new RecorderGroupListener() {
        // The recorder's own names for the events below.
        @Override
        public void onClose() {
            // onClose and onFinish both go to this listener's onRecordStop, whose body is empty,
            // as is onRecordStart. Recording state changes arrive through onRecordStateChanged
            // instead.
            onRecordStop();
        }

        @Override
        public void onReset() {
            onRecordStateChanged(false);
        }

        // The recorder's container is getOverlayView(), reached through getOverlayAnchor. This
        // class returns null for it unless a subclass overrides it.
        @Override
        public View getContainerView() {
            return getOverlayAnchor();
        }

        @Override
        public void onShowChanged(boolean show) {
            onOverlayChanged(show);
        }

        @Override
        public void onFinish() {
            onRecordStop();
        }

        @Override
        public void onRecordStart() {

        }

        @Override
        public void onRecordStop() {

        }

        @Override
        public View getOverlayAnchor() {
            return getOverlayView();
        }

        @Override
        public void onOverlayChanged(boolean left) {
            if (playView != null) {
                playView.onOverlayChanged(left);
            }
        }

        @Override
        public void onRecordStateChanged(boolean recording) {
            // Recording hides the room's UI through setUiHidden and shows the living back view
            // with the clear flag. onReset comes here with false and brings the UI back. liveState
            // and playView must both be set.
            liveState.setRecordState(recording);
            playView.setLivingBackVisible(recording, buffEnabled);
            setUiHidden(recording);
            if (h5WatchGroup != null) {
                h5WatchGroup.setRecording(recording);
            }
        }

        @Override
        public void snapshot() {
            // A snapshot request stops the play view's recording and shows the UI again through
            // applyState.
            applyState(LiveBase.this, true);
        }
    };

    /**
     * Set on bottomActionManager in resetListeners. The more dialog's entries (task, subscript,
     * messages, recording, settings and the rest) are handled here.
     */
    private WatchMoreDialog.OnWatchMoreClickListener watchMoreListener = new WatchMoreDialog.OnWatchMoreClickListener() {
        @Override
        public void onTaskClick() {
            // Open bottom panels close first. A signed-in viewer gets the H5 task page with
            // taskfrom and task_enterance, plus authorId and liveId when they are not empty. A
            // signed-out viewer is sent to login.
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "zhibo_task_btn_click");
            if (bottomActionManager != null) {
                bottomActionManager.dismissAll();
            }

            if (UserUtilsLite.isLogin()) {//已经登录
                if (playView != null && playView.getHostActivity() != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("taskfrom", H5TaskManager.getTaskFrom());
                    map.put("task_enterance", "live_anchor_bottom_task_button");
                    if (liveFeed != null) {
                        String authorUid = liveFeed == null ? "" : liveFeed.author == null ? "" : liveFeed.author.uid;
                        if (!TextUtils.isEmpty(authorUid)) {
                            map.put("authorId", authorUid);
                        }
                    }
                    if (!TextUtils.isEmpty(roomId)) {
                        map.put("liveId", roomId);
                    }
                    H5TaskManager.getInstance().startTask(playView.getHostActivity(), map);
                }
            } else {
                playView.jumpLogin();
            }
        }

        @Override
        public void onSubscriptJump(@NonNull String url) {
            // Subscript links open as a half-screen dialog of 0.75 height, carrying the room's
            // author, live id and party room state.
            JumpUtils.SubscriptH5Inner.url(url)
                    .authorId(getAuthorUid())
                    .halfScreen(true)
                    .heightRatio(0.75f)
                    .liveId(roomId)
                    .roomState(ProomStateGetter.getInstance().getRoomState())
                    .dialogStyle(true)
                    .show();
        }

        @Override
        public void onSubscriptOpen(@Nullable String rid) {
            // The full page opens only while the host activity exists and is not finishing.
            Activity activity = playView.getHostActivity();

            if (activity != null && !activity.isFinishing()) {
                JumpUtils.SubscriptH5Inner.url(rid)
                        .authorId(getAuthorUid())
                        .liveId(roomId)
                        .roomState(ProomStateGetter.getInstance().getRoomState())
                        .start(activity);
            }
        }

        @Override
        public void onMessageClick() {
            // The private letter source is set by whether the room is an audio live, then
            // onPrivateLetterClick opens the message page.
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "live_privateletter_button_click");
            if (checkTeamState(LiveBase.this)) {
                FinderEventsManager.setSource(" 语音直播间");
            } else {
                FinderEventsManager.setSource("直播间");
            }
            onPrivateLetterClick();
        }

        @Override
        public void onRefreshWatches() {
            if (playView != null) {
                playView.refreshWatchesList();
            }
        }

        @Override
        public void onScreenRecordClick(boolean record) {
            // Private rooms refuse recording with a toast. When starting, an active recorder that
            // is already enabled gives a toast, an active one that is not enabled is started by
            // onInputAction, and an inactive one gives another toast. When stopping, an active
            // recorder is stopped and the UI restored.
            if (liveFeed != null && liveFeed.isPrivacy()) {
                ToastUtils.show(AppEnvLite.getContext(), R.string.Sf);
                return;
            }
            if (record) {
                if (playView.isRecorderActive()) {
                    if (playView.isRecordEnabled()) {
                        ToastUtils.show(AppEnvLite.getContext(), R.string.i8);
                        return;
                    } else {
                        onInputAction();
                    }
                } else {
                    ToastUtils.showText(AppEnvLite.getContext(), StringUtils.getString(R.string.q9));
                }
            } else {
                if (playView.isRecorderActive()) {
                    applyState(LiveBase.this, true);
                } else {
                    ToastUtils.showText(AppEnvLite.getContext(), StringUtils.getString(R.string.s9));
                }
            }
        }

        @Override
        public void onCommentBlock() {
            playView.showCommentBlockDialog();
        }

        @Override
        public void onButtonClick() {
            LiveBase.this.onButtonClick();
        }

        @Override
        public void onNobleInvisible() {
            checkNobleInvisible();
        }

        @Override
        public void onCloseLive2() {
            LiveBase.this.onCloseLive2();
        }

        @Override
        public void onWatchPause() {
            playView.onWatchPaused();
        }

        @Override
        public void onNoticeShow() {
            openGiftPanel();
        }

        @Override
        public void onSettingClick() {
            showSettingDialog();
        }

        @Override
        public void onOpenEquipment() {
            clickAvatorFrame();
        }

        @Override
        public void onStopLiveClick() {
            onStopLive();
        }

        @Override
        public void onH5Refresh() {
            h5WatchGroup.refresh();
        }

        @Override
        public void onOtherClick() {
        }
    };

    private TuhaoEnterView.TuhaoEnterClickListener tuhaoClickListener = new TuhaoEnterView.TuhaoEnterClickListener() {
        @Override
        public void onTuhaoClick(AuchorBean author) {
            if (author != null && profileGroup != null) {
                profileGroup.showProfile(author.uid, author.display_uid, author.getVerifiedName(), author, "");
            }
        }
    };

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

    protected String liveId;
    private String extraText;
    protected boolean clearScreen;
    protected boolean featureEnabled;
    private volatile boolean syncFlag = false;
    protected boolean activeFlag = false;

    private String savedText = "";

    private String pendingText = "";

    /**
     * Set on giftView in resetListeners. The gift panel reports showing, dismissal, successful
     * sends and battle gift taps here.
     */
    private OnGiftCallBack giftCallBack = new OnGiftCallBack() {
        @Override
        public String getRequestId() {
            return LiveBase.this.playView == null ? "" : LiveBase.this.playView.getRequestId();
        }

        @Override
        public long getWatchTime() {
            return LiveBase.this.playView == null ? 0 : LiveBase.this.playView.getWatchTime();
        }

        @Override
        public void noEnoughSunBalance() {

        }

        @Override
        public void dismiss() {
            // Closing the panel undoes what show does: flinging between rooms returns and the
            // landscape rotation is left. The bottom bar is told no panel is up, then onLeaveRoom
            // and the H5 side are told.
            LiveBase.this.playView.setFlingEnabled(true);
            LiveBase.this.playView.handleRotateExit(LiveBase.this.liveState.videoLand);
            LiveBase.this.onPanelShown(false);
            LiveBase.this.onLeaveRoom();
            if (LiveBase.this.h5WatchGroup != null) {
                LiveBase.this.h5WatchGroup.onGiftViewDismiss();
            }
        }

        @Override
        public void show() {
            // Opening the panel tells the state listener with false, stops flinging between rooms
            // and rotates for landscape video.
            if (LiveBase.this.playView.liveStateListener != null) {
                LiveBase.this.playView.liveStateListener.onGiftPanelShowing(false);
            }
            LiveBase.this.playView.setFlingEnabled(false);
            LiveBase.this.playView.onRotateLandscape(LiveBase.this.liveState.videoLand);
            LiveBase.this.onPanelShown(true);
        }

        @Override
        public void onGiftSelected(GiftModel model) {
        }

        @Override
        public void sendGiftSuccess(ChatGift giftBean, GiftModel giftItem) {
            // Only a send with a gift, a gift item, a sender and a receiver is handled. The play
            // view reports it after the optional wait tip.
            if (giftBean != null && giftItem != null && giftBean.mAuthorBean != null && giftBean.mReceiver != null) {
                LiveBase.this.playView.ensureGiftGroup();
                if (giftGroup != null) {
                    boolean isFaceU = LiveBase.this.liveFeed == null ? false : LiveBase.this.liveFeed.isFaceU();
                    // The wait tip applies to effect gifts, except when both the feed and the gift
                    // are FaceU.
                    if (giftItem.isEffectGift() && (!isFaceU || !giftItem.isFaceU())) {
                        int u = giftGroup.getBigGiftStatus();
                        // The tip appears only when getBigGiftStatus is above zero and this
                        // receiver and viewer are already in the effect queue.
                        if (u > 0 && giftGroup.isInEffectQueue(giftBean.mReceiver.getUid(), UserUtilsLite.getUserId(), false)) {
                            // estimated wait before this effect plays
                            u = u * 15 + 10;
                            // The estimate u*15+10 is shown with the short unit when under 60;
                            // otherwise it is divided by 60 as an integer and shown with the long
                            // unit. Two queued effects give 40 with the short unit, and four give
                            // 70, shown as 1 with the long unit.
                            String msg = u < 60 ? u + StringUtils.getString(R.string.effect_wait_short_unit) : u / 60 + StringUtils.getString(R.string.effect_wait_long_unit);
                            msg = StringUtils.formatString(R.string.effect_wait_tip, msg);
                            ToastUtils.showToast(LiveBase.this.playView.getHostActivity(), msg);
                        }
                    }
                }
                LiveBase.this.playView.reportGiftSend(giftBean, giftItem, LiveBase.this.liveFeed);
            }
        }

        @Override
        public void onClickBattleGift(GiftModel bean, int position) {
            // Signed-out viewers go to login. A battle gift is sent through the guard manager with
            // its position and the room's event data. An occupy gift takes the guard seat for the
            // viewer with liveId and this anchor.
            if (!UserUtilsLite.isLogin()) {
                LiveBase.this.playView.jumpLogin();
            } else if (bean != null) {
                LivingLog.log("LiveBase", "onClickBattleGift = " + bean.giftname + " - " + bean.position);
                if (LiveBase.this.guardManager != null) {
                    if (bean.isBattleGift()) {
                        LiveBase.this.guardManager.sendBattleGift(false, null, bean.position, bean.giftid, bean.giftname, LiveBase.this.playView.getLiveRoomEventData(), position);
                    } else if (bean.isOccupyGift()) {
                        if (LiveBase.this.anchorBean != null) {
                            LiveBase.this.guardManager.occupyGuard(UserUtilsLite.getUserId(), LiveBase.this.liveId, LiveBase.this.anchorBean.uid);
                        }
                    }
                }
            }
        }

        @Override
        public boolean isClearScreen() {
            return LiveBase.this.clearScreen;
        }

        @Override
        public void sendGiftAnimation(GiftModel giftItem, View imageView) {
            LiveBase.this.playView.ensureVoteSurface();
            VoteSurface surface = LiveBase.this.playView.voteSurface;
            if (surface != null) {
                surface.playGiftAnim(giftItem.icon, imageView);
            }
        }

        @Override
        public void follow(String roomId, String ownerId) {
            // Following needs login; the request goes out with the given room and owner ids.
            if (UserUtilsLite.isLogin()) {
                UserNetHelper.follow(roomId, ownerId);
            } else {
                LiveBase.this.playView.jumpLogin();
            }
        }

        @Override
        public void showNewTips(boolean has) {
            // Buff state is refreshed together with the tips, but only when liveState exists.
            if (LiveBase.this.bottomActionManager != null) {
                LiveBase.this.bottomActionManager.showNewTips(has);
                if (LiveBase.this.liveState != null) {
                    LivingLog.log("GiftListBean", "showNewTips----mStateBean.isShowBuff()==" + LiveBase.this.liveState.isShowBuff());
                    LiveBase.this.bottomActionManager.updateBuffState(LiveBase.this.liveState.isPK(), LiveBase.this.liveState.isShowBuff());
                }
            }
        }

        @Override
        public void showProfile(ShowProfileBean showProfileBean) {
            // Type 1 entries open nothing. For others, the member's live id is looked up in the
            // link session's member list, where a live_id of "0" leaves it empty. The card then
            // opens through sendEnterRoom with the add-tag flag.
            if (showProfileBean != null && showProfileBean.auchorBean != null && showProfileBean.type != 1) {
                String live_id = "";
                if (multiPkGroup != null) {
                    if (multiPkGroup.getLinkController() != null) {
                        if (multiPkGroup.getLinkController().getHelper() != null) {
                            if (multiPkGroup.getLinkController().getHelper().getSession() != null) {
                                if (multiPkGroup.getLinkController().getHelper().getSession().getLinkInfo() != null) {
                                    if (multiPkGroup.getLinkController().getHelper().getSession().getLinkInfo().members != null) {
                                        List<MemberBean> array = multiPkGroup.getLinkController().getHelper().getSession().getLinkInfo().members;
                                        for (int i = 0, len = array.size(); i < len; i++) {
                                            MemberBean m = array.get(i);
                                            if (m.uid.equals(showProfileBean.auchorBean.uid)) {
                                                // "0" means the member has no live room
                                                if (!TextUtils.equals(m.live_id, "0")) {
                                                    live_id = m.live_id;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                LiveBase.this.sendEnterRoom(showProfileBean.auchorBean, showProfileBean.showAddTagBtn, live_id);
            }
        }
    };

    /**
     * Set on giftView in resetListeners. A used backpack item plays its icon's animation from the
     * tapped view, and dismiss closes the gift panel.
     */
    private BackpackView.BackpackUseListener backpackUseListener = new BackpackView.BackpackUseListener() {
        @Override
        public void onItemUsed(BackpackItem item, View view) {
            onBackpackUse(item, view);
        }

        @Override
        public void dismiss() {
            if (LiveBase.this.giftView != null) {
                LiveBase.this.giftView.showPanel(false);
            }
        }

        @Override
        public void onBackpackUse(BackpackItem backpackBean, View imageView) {
            if (imageView != null) {
                if (backpackBean != null) {
                    LiveBase.this.playView.ensureVoteSurface();
                    VoteSurface surface = LiveBase.this.playView.voteSurface;
                    if (surface != null) {
                        surface.playBackpackAnim(backpackBean.icon, imageView);
                    }
                }
            }
        }
    };

    /**
     * The one callback handed to many parts: edit input, snaper, recorder, share group, play view,
     * gift view and hot words. Each call ends in checkNobleInvisible.
     */
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack = new NobleInvisibleHelper.InvisibleCallBack() {
        @Override
        public void onInvisibleCallBack() {
            LiveBase.this.checkNobleInvisible();
        }
    };

    /**
     * Set on the popularity view in resetListeners. The popularity card gets the room's landscape,
     * seat list and party room flags, plus the current heat and speed, both 0 without the view.
     */
    public View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LiveBase.this.profileGroup != null) {
                long totalPop = 0;
                long popSpeed = 0;
                if (LiveBase.this.popularityAnimView != null) {
                    totalPop = LiveBase.this.popularityAnimView.getCurrentHeat();
                    popSpeed = LiveBase.this.popularityAnimView.getPopularitySpeed();
                }
                // liveState is not null-checked here, so it must be set before a profile click.
                LiveBase.this.profileGroup.showPopularity(LiveBase.this.liveState.watchLand, LiveBase.this.liveState.maiXuListCap, LiveBase.this.liveState.isPRoom, totalPop, popSpeed);
            }
        }
    };

    /**
     * Set on clickableView in resetListeners. The focus click carries liveId and the feed author's
     * uid, which is empty when unknown.
     */
    private View.OnClickListener focusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LiveBase.this.playView != null) {
                String auid = "";
                if (LiveBase.this.liveFeed != null && LiveBase.this.liveFeed.author != null && LiveBase.this.liveFeed.author.uid != null) {
                    auid = LiveBase.this.liveFeed.author.uid;
                }
                LiveBase.this.playView.onFocusClick(LiveBase.this.liveId, auid);
            }
        }
    };

    /**
     * Set on liveState in initData and updateData. The state bean reports its data changes through
     * this object.
     */
    private LiveStateBean.OnLiveDataChangeListener liveDataChangeListener = new LiveStateBean.OnLiveDataChangeListener() {

        private void applyUnreadState(boolean hasUnread) {
            // An unread message turns the bottom bar's dot on. No unread message lets the play
            // view work out the dot again itself.
            if (hasUnread) {
                if (LiveBase.this.bottomActionManager != null) {
                    LiveBase.this.bottomActionManager.setUnreadDot(true);
                }
            } else if (LiveBase.this.playView != null) {
                LiveBase.this.playView.refreshUnreadState();
            }
        }

        private void postUnreadState(final boolean hasUnread) {
            // Runs applyUnreadState on the main thread, since it touches views and is reached from
            // the unread query's callback.
            ThreadUtils.runOnMain(() -> applyUnreadState(hasUnread));
        }

        @Override
        public void onGiftListRefresh() {
            if (LiveBase.this.giftView != null) {
                LiveBase.this.giftView.refreshGiftList();
            }
        }

        @Override
        public void onAnchorChanged() {
            // A new anchor is passed to the play view by uid. Before an anchor exists nothing
            // happens.
            if (LiveBase.this.anchorBean == null) {
                return;
            }
            LiveBase.this.playView.onUserChanged(LiveBase.this.anchorBean.getUid());
        }

        @Override
        public void onH5GiftPlatform(int type, JSONObject capability, JSONArray members, String groupId) {
            if (LiveBase.this.giftView != null) {
                // The platform is read from liveState, not from the type argument.
                LiveBase.this.giftView.setPlatform(LiveBase.this.liveState.getGiftPlatform());
                // The panel also gets the group id. When the H5 members array has entries, it
                // becomes a link bean for the PK group with an empty link room id; an empty or
                // missing array clears that bean.
                LiveBase.this.giftView.setGroupId(groupId);
                if (LiveBase.this.multiPkGroup != null) {
                    if (members != null && members.length() > 0) {
                        CopyOnWriteArrayList<MemberBean> ms = LiveBase.this.parseMemberList(members);
                        if (ms != null && ms.size() > 0) {
                            MultiLinkBean linkBean = new MultiLinkBean();
                            linkBean.link_room_id = "";
                            linkBean.members = ms;
                            LiveBase.this.multiPkGroup.setH5LinkBean(linkBean);
                        }
                    } else {
                        LiveBase.this.multiPkGroup.setH5LinkBean(null);
                    }
                }
                // While the panel is shown, its recipient list is rebuilt from the link members,
                // or from the PK members when the PK info has users. The viewer is left out, each
                // member gets a feature level and seat position, and only plain link members get
                // the H5 capability.
                if (LiveBase.this.giftView.isShown()) {
                    if (LiveBase.this.multiPkGroup != null) {
                        List<MemberBean> ms = null;
                        boolean isMultiPk = false;
                        if (LiveBase.this.multiPkGroup.getLinkInfo() != null) {
                            ms = LiveBase.this.multiPkGroup.getLinkInfo().members;
                        }
                        if (LiveBase.this.multiPkGroup.getPkInfo() != null && LiveBase.this.multiPkGroup.getPkInfo().hasUser()) {
                            ms = LiveBase.this.multiPkGroup.getPkInfo().members;
                            isMultiPk = true;
                        }
                        if (ms != null) {
                            ArrayList<AuchorBean> authors = new ArrayList<>();
                            ArrayList<MultipkGiftAuthorViewManager.PKMember> pkMembers = new ArrayList<>();
                            for (int i = 0; i < ms.size(); i++) {
                                MemberBean member = ms.get(i);
                                if (member != null && member.user != null && !TextUtils.equals(member.uid, UserUtilsLite.getUserId())) {
                                    member.user.feature_level = member.getFeatureLevel();
                                    member.user.pos = member.pos;
                                    // gift capability only applies to members of the plain link list
                                    if (!isMultiPk) {
                                        LiveBase.this.applyGiftInfo(capability, member.user);
                                    }
                                    authors.add(member.user);
                                    MultipkGiftAuthorViewManager.PKMember m = new MultipkGiftAuthorViewManager.PKMember(member.uid, member.live_id);
                                    pkMembers.add(m);
                                }
                            }
                            // Recipients are ordered by pos ascending, so seats 3, 1, 2 come out
                            // as 1, 2, 3. A null entry compares equal to anything.
                            Collections.sort(authors, new Comparator<AuchorBean>() {
                                @Override
                                public int compare(AuchorBean bean, AuchorBean anotherBean) {
                                    if (bean == null || anotherBean == null) {
                                        return 0;
                                    } else {
                                        if (bean.pos > anotherBean.pos) {
                                            return 1;
                                        } else if (bean.pos < anotherBean.pos) {
                                            return -1;
                                        } else {
                                            return 0;
                                        }

                                    }
                                }
                            });
                            LogManager.getInstance().i("dy_layout", "giftmember updateH5GiftPlatform= " + authors);
                            MultipkGiftAuthorData data = new MultipkGiftAuthorData(LiveBase.this.multiPkGroup.getPkInfo(), authors, pkMembers, -1);
                            data.update = false;
                            LiveBase.this.giftView.updateAuthors(null, data);
                        }
                    }
                }
            }
        }

        @Override
        public void onLinkState(boolean isLink) {
        }

        @Override
        public void onChatState(boolean isRegStreamChat) {
            if (LiveBase.this.bottomActionManager != null) {
                LiveBase.this.bottomActionManager.setChatState(isRegStreamChat);
            }
        }

        @Override
        public void onChatVisible(boolean isChatVisible) {
            LiveBase.this.setChatVisible(isChatVisible);
        }

        @Override
        public void onDanmuCount(int count) {
            if (LiveBase.this.gradualLayout != null && LiveBase.this.gradualLayout.getDanmuLinkControlView() != null) {
                LiveBase.this.gradualLayout.getDanmuLinkControlView().setDanmuActive(count > 0);
            }
        }

        @Override
        public void onBottomEnabled(boolean isEnable) {
            if (LiveBase.this.bottomActionManager != null) {
                LiveBase.this.bottomActionManager.setUnreadDot(isEnable);
            }
        }

        @Override
        public void onUnreadCount(MessageUnReadNumBean n) {
            if (LiveBase.this.bottomActionManager != null) {
                // When every chat is read the dot clears at once. Otherwise the unread query
                // decides, and its answer is applied on the main thread.
                if (n.isChatAllRead) {
                    LiveBase.this.bottomActionManager.setUnreadDot(false);
                } else {
                    PushDataManager.getInstance().queryChatUnread(hasUnread -> postUnreadState(hasUnread));
                }
            }
        }

        @Override
        public void onFollowChanged(boolean isSuccess, UserBean bean) {
            // The follow result is handled first. A successful follow of this anchor with errno 0
            // then adds the fans group notice. An H5 page that registered "followRecv" gets the
            // uid and isFollowed whatever the result.
            LiveBase.this.onFollowResult(isSuccess, bean);
            if (isSuccess && LiveBase.this.anchorBean != null && bean != null && bean.errno == 0 && TextUtils.equals(LiveBase.this.anchorBean.getUid(), bean.mUserId)) {
                LiveBase.this.showFansGroupNotice(LiveBase.this.anchorBean.avatar);
            }
            if (LiveBase.this.h5WatchGroup != null && bean != null && LiveBase.this.h5WatchGroup.hasCallback("followRecv")) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("uid", bean.mUserId);
                    obj.put("isFollowed", isSuccess);
                    LiveBase.this.h5WatchGroup.callJs("followRecv", JSBridgeUtil.buildResult(0, "", obj));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPushDialog(PushActiveDialogBean b) {
            LiveBase.this.maybeShowPushDialog(b);
        }

        @Override
        public void onGiftTime(long time) {
            LiveBase.this.updateGiftTime(time);
        }

        @Override
        public void onUserInfo(UserBean bean) {
            LiveBase.this.onUserUpdate(bean);
        }


        @Override
        public void onGiftListBean(GiftHalfBean bean) {
            LivingLog.log("GiftListBean", "普通直播间");
            if (bean != null) {
                // With no liveState, the platform is taken as 1. Only a gift list whose type
                // matches the current platform updates the gift button.
                if (bean.type == (LiveBase.this.liveState == null ? 1 : LiveBase.this.liveState.getGiftPlatform())) {
                    LivingLog.log("GiftListBean", "普通直播间--更新礼物按钮");
                    if (LiveBase.this.bottomActionManager != null) {
                        LiveBase.this.bottomActionManager.refreshGiftHalfState(bean);
                    }
                }
            }
        }

        @Override
        public void onLianmai(PushLianmaiBean bean) {
        }

        @Override
        public void onHostFocusNumber(long number) {
            LiveBase.this.setHostFocusNumber(number);
        }

        @Override
        public void onPkInfo(LinkPkGetPkInfoBean data) {
        }

        @Override
        public void onPushMessage(BasePushMessage message) {
            if (!(message instanceof PushVirtualReceiveNotify)) {
                return;
            }
            PushVirtualReceiveNotify notify = (PushVirtualReceiveNotify) message;
            LiveBase.this.onVirtualReceive(notify);
        }

        @Override
        public void onLiveStateCode(Integer code) {
            // Codes map to the state listener: 7001 and 7002 to onLinkCode true and false, 7501
            // and 7502 to onPlayCode true and false, 11001 to onRoomCode false, and 11002 and
            // 11003 to onRoomCode true. Other codes are ignored.
            switch (code) {
                case 7001:
                    if (LiveBase.this.playView.liveStateListener != null) {
                        LiveBase.this.playView.liveStateListener.onLinkCode(true);
                    }

                    break;
                case 7002:
                    if (LiveBase.this.playView.liveStateListener != null) {
                        LiveBase.this.playView.liveStateListener.onLinkCode(false);
                    }

                    break;
                case 7501:
                    if (LiveBase.this.playView.liveStateListener != null) {
                        LiveBase.this.playView.liveStateListener.onPlayCode(true);
                    }

                    break;
                case 7502:
                    if (LiveBase.this.playView.liveStateListener != null) {
                        LiveBase.this.playView.liveStateListener.onPlayCode(false);
                    }

                    break;
                case 11001:
                    if (LiveBase.this.playView.liveStateListener != null) {
                        LiveBase.this.playView.liveStateListener.onRoomCode(false);
                    }

                    break;
                case 11002:
                case 11003:
                    if (LiveBase.this.playView.liveStateListener != null) {
                        LiveBase.this.playView.liveStateListener.onRoomCode(true);
                    }

                    break;
                default:
            }
        }

        @Override
        public void onPushSimu(PushSimuBean bean) {
            // Shown through showSimuPush, which skips it while the screen is cleared or a
            // recording runs.
            LiveBase.this.showSimuPush(bean);
        }

        @Override
        public void onLashouPush(LashouPushActivityBean bean) {
            LiveBase.this.subscriptControl.updatePushActivity(bean);
        }
    };

    protected boolean modeFlag;
    private String lastRoomId = "";

    /**
     * Set on chatManager in resetListeners and on chat369Manager in setRootLayout. The interface
     * methods forward to the handlers below.
     */
    private ChatManager.OnItemCommentClickListener commentClickListener = new ChatManager.OnItemCommentClickListener() {
        // The chat list's own names for the clicks below.
        @Override
        public void onRequestFinish() {
            // A finished request ends in onLiveDestroy, then onDestroyLive, then onRoomDestroy,
            // which is an empty hook in this class.
            onLiveDestroy();
        }

        @Override
        public void onItemTextClick(BaseChatText item) {
            onTextClick(item);
        }

        @Override
        public void onLiveDestroy() {
            onDestroyLive();
        }

        @Override
        public void onLivePause() {
            onPauseLive2();
        }

        @Override
        public void onFansGroupClick() {
            // The fans group dialog opens for the feed's author; it needs both playView and
            // liveFeed.
            FansGroupDialogFragment.show(playView.getHostActivity(), liveFeed.author);
        }

        @Override
        public void onTextClick(BaseChatText baseChatText) {
            // Copies a tapped chat text into the input box and opens the keyboard with focus.
            // Without an input view or play view nothing happens, and signed-out viewers go to
            // login.
            if (editInputView == null || playView == null) {
                return;
            }
            if (!UserUtilsLite.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(playView.getHostActivity());
                return;
            }
            // Where real names are required and the room's realNameVerType is 0, an unverified
            // viewer gets the real-name page instead of the input.
            if (PreferenceManager.isRealNameRequired() && liveState.realNameVerType == 0) {
                if (!UserUtilsLite.isRealNameVerified()) {
                    playView.openRealNameUnapply();
                    return;
                }
            }
            if (playView.isLandscape()) {
                DisplayUtils.setFullscreen(playView.getHostActivity(), false);
            }
            editInputView.setInputText(baseChatText.text);
            editInputView.showKeyboardInput();
            editInputView.requestInputFocus();
            editInputView.setLandscape(playView.isLandscape());
        }

        @Override
        public void onHotWordClick() {
            if (hotWordsListener != null) {
                hotWordsListener.requestHotWords();
            }
        }

        @Override
        public void onItemClick(BaseChatText baseChatText) {
            if(baseChatText == null) {
                return;
            }
            switch (baseChatText.type) {
                // Join tips of types 29 and 199 need login and then call onJoinTipClick, which
                // shares the room.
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
                        // For a share-join entry, ShareComeClick 1 opens the sharer's card and 2
                        // the clicked user's card. Any other value shares the room after a login
                        // check.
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
                            String originUid = (liveFeed != null && liveFeed.author != null && liveFeed.author.uid != null) ? liveFeed.author.uid : "";
                            playView.shareAfterProtection(false, roomId, originUid);
                        }
                    }
                    break;
                // Type -104 is the local mention tip built by sendMentionTip, which opens nothing.
                case -104:
                    break;
                default:
                    if (baseChatText.mAuthorBean == null) {
                        return;
                    }
                    if (baseChatText instanceof ChatJoinQuit) {
                        ChatJoinQuit join = (ChatJoinQuit) baseChatText;
                        // An entry from a virtual invasion tapped at position 2 opens a card for
                        // the user described in its settings JSON, not for the chat author.
                        boolean isInvade = TextUtils.equals(join.NewJoinFrom, "virtual_invade") ||
                                TextUtils.equals(join.joinFrom, "virtual_invade");
                        if (isInvade && join.clickPosition == 2) {
                            try {
                                // The settings JSON gives uid, name and avatar, and member and
                                // equipments JSON when they are not empty. A parse failure is
                                // printed and nothing opens.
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
                                if (!TextUtils.isEmpty(member))
                                    author.member = JSONUtils.fromJson(MemberInfo.class, member);
                                if (!TextUtils.isEmpty(equipments))
                                    author.equipments = JSONUtils.fromJson(EquipmentsBean.class, equipments);

                                MiniCardEvent.Companion.setSource("弹幕区");
                                showProfileCard(uid, "", name,"", author, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                    // Any other chat with an author opens the author's mini card with the chat
                    // area as the source.
                    MiniCardEvent.Companion.setSource("弹幕区");
                    showMiniCard(baseChatText.mAuthorBean.getUid(), baseChatText.mAuthorBean.getDisplayUid(),
                            baseChatText.mAuthorBean.getVerifiedName(), "", baseChatText.mAuthorBean);
                    break;
            }
        }
    };

    private WatchShareGroupListener shareGroupListener = new WatchShareGroupListener() {
        @Override
        public boolean isAnchor() {
            // Set on shareGroup in resetListeners. The viewer counts as the anchor when the
            // signed-in uid matches the anchor's uid.
            return LiveBase.this.anchorBean != null && TextUtils.equals(LiveBase.this.anchorBean.getUid(), UserUtilsLite.getUserId());
        }

        @Override
        public void onShareFinished() {
        }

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

    /**
     * Set on hostFocusView in resetListeners. A follow tap in landscape is only counted here. An
     * avatar tap opens the anchor's profile through showAuthorProfile.
     */
    private HostFocusView.OnHostFocusClickListener hostFocusClickListener = new HostFocusView.OnHostFocusClickListener() {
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
            // Set on the user list adapter in resetListeners. Each item view holds its AuchorBean
            // as the view tag, and a view without a tag is ignored.
            if (v.getTag() == null) {
                return;
            }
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
            // Set on chatManager in resetListeners. Gift action animations play only outside
            // landscape video and while the vote surface is visible.
            if (liveState != null && liveState.videoLand) {
                return;
            }
            if (voteSurface != null && voteSurface.visible) {
                giftGroup.addGift(GiftUtil.generateFullScreenAnimChatBean(act));
            }
        }

        @Override
        public void onChatMsg(ChatMsg chatMsg) {
            // A chat message updates the guard pendant's text for its author, except for authors
            // who are online as mystery users.
            if (guardManager != null && chatMsg != null) {
                if (chatMsg.mAuthorBean != null && !TextUtils.isEmpty(chatMsg.mAuthorBean.getUid())) {
                    if(!chatMsg.mAuthorBean.isMysteryOnline())
                    guardManager.updateContent(chatMsg.mAuthorBean.getUid(), chatMsg.text);
                }
            }
        }
    };

    /**
     * Replays the entry stored in joinQuit. handleEnterRoom posts it 1000 ms later while the
     * room's views are not ready.
     */
    private Runnable joinQuitRunnable = new Runnable() {
        @Override
        public void run() {
            handleEnterRoom(joinQuit);
        }
    };

    /**
     * Given to each RoomBottomNoticeDialog; the author and relate id fall back to empty strings.
     */
    private RoomBottomNoticeDialog.BottomNoticeCallback noticeCallback = new RoomBottomNoticeDialog.BottomNoticeCallback() {
        @Nullable
        @Override
        public Activity getActivity() {
            if (playView == null) return null;
            return playView.getHostActivity();
        }

        @NotNull
        @Override
        public String getAuthorUid() {
            if (anchorBean == null) return "";
            return anchorBean.uid;
        }

        @Nullable
        @Override
        public String getRelateId() {
            if (liveFeed == null) return "";
            return liveFeed.relateid;
        }
    };

    private final String bannerText;

    /**
     * Asks for the fast gift of the current anchor and room, with the party room id or an empty
     * one. Nothing is sent without an anchor or a fast gift manager.
     */
    private void refreshExternalGifts()  {
        if(anchorBean == null || fastGiftManager  == null ) {
            return ;
        }
        String proomId = liveState == null ? "" : liveState.getProomId();
        fastGiftManager.requestFastGift(anchorBean.uid, roomId,proomId, new FastGiftManager.FastGiftRequestCallback() {
            @Override
            public boolean isSameRoom(String id) {
                // Compared with roomId when the reply comes, so a reply for a room that was left
                // can be told apart.
                return TextUtils.equals(roomId, id);
            }

            @Override
            public void onSuccess(@Nullable FastGift fastGiftBean) {
                // A null result leaves the bottom bar's fast gift unchanged.
                if(bottomActionManager != null && fastGiftBean != null) {
                    bottomActionManager.setFastGift(fastGiftBean);
                }
            }
        });
    }

    /**
     * Called by releaseRoom. Each flag set in playUiHideControl is cleared and its view shown
     * again, except that views gated on buffEnabled stay hidden while the screen is cleared.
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
                    subscriptControl.setVisibility(true);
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
        // The bottom, chat, banner, entrance, PK, sticker, buttons and link flags have no view of
        // their own here. Clearing any of them leads to one onViewReady call.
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
        // onStatusChanged gets status 0 after every restore.
        onStatusChanged(0);
    }

    /**
     * Viewer-side answers given to the subscript control, the bottom bar and the room parts.
     * Preview and anchor are never reported, and each other flag is false when liveState is null.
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

        @Override
        public boolean isNormalLive() {
            // A live counts as normal unless its feed is a meta live; with no state or feed it
            // counts as normal.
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
     * Set on giftGroup in resetListeners. The start of an animation sets the play view's liveData
     * to true.
     */
    protected GiftBroadAnimAware broadAnimAware = new GiftBroadAnimAware() {
        @Override
        public void onAnimEnd() {
            // With the left big animation the flag clears at each end. Otherwise it clears only
            // when the gift group has no animation left, so overlapping animations keep it set.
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

    public LiveBase() {
        bannerText = "";
        sourceName = "";
        LiveFeed feed;
        // The mode is built before any room is set: liveFeed is null and buffEnabled false, so
        // only the screen orientation can vary. The countdown manager is also reset.
        LiveMode mode = new LiveMode(DisplayUtils.isScreenLandscape(),
                false
                , buffEnabled
                , false
                , false
                , (feed = liveFeed) != null && feed.isSpecial(), false);
        AudienceFileter.setLiveMode(mode);
        CountDownManager.getInstance().reset();
    }

    /**
     * Shows the screenshot tip image for five seconds through hideCoverRunnable; coverImage must
     * be bound.
     */
    private void showScreenShot() {
        coverImage.setVisibility(View.VISIBLE);
        coverImage.setImageResource(R.drawable.screenshot_tip);
        coverImage.postDelayed(hideCoverRunnable, 5000);
    }

    /**
     * Applies an H5 "hideViews" object. Each key present sets its flag in playUiHideControl and
     * updates its view; absent keys keep their old state. A view shows only when it is not hidden
     * and the screen is not cleared.
     */
    private void updateViewVisibility(JSONObject data) {
        if (data == null || playUiHideControl == null)
            return;
        LogManager.getInstance().i("dy_layout", "play hideViews liveid=" + this.roomId + ", data=" + data);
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
                this.subscriptControl.setVisibility(!playUiHideControl.isActivityHidden() && !buffEnabled);
        }
        if (data.has("msgs")) {
            playUiHideControl.setMessagesHidden(data.optBoolean("msgs"));
            if (this.gradualLayout != null) {
                this.gradualLayout.setVisibility((!playUiHideControl.isMessagesHidden() && !buffEnabled) ? View.VISIBLE : View.INVISIBLE);
                if (hotWordView != null && (playUiHideControl.isMessagesHidden() || buffEnabled)) {
                    hotWordView.hideHotWords();
                }
            }
        }
        // Button keys only record their flags. When any of them was present, onViewReady runs once
        // to draw the buttons again.
        if (data.has("msgBtn")) {
            playUiHideControl.setMessageButtonHidden(data.optBoolean("msgBtn"));
            showButtons = true;
        }
        if (data.has("fastGiftBtn")) {
            playUiHideControl.setFastGiftButtonHidden(data.optBoolean("fastGiftBtn"));
            showButtons = true;
        }
        // Hiding the outlay gift button also stops and clears the running external gift sequence.
        // The bottom bar gets the new state either way.
        if (data.has("outlayGiftBtn")) {
            boolean hide = data.optBoolean("outlayGiftBtn");
            playUiHideControl.setOutlayGiftButtonHidden(hide);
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
        // This key works the other way round: true or no value means shown. For example
        // {"outlayActivityBtn": false} hides it.
        if (data.has("outlayActivityBtn")) {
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
        if (showButtons) {
            this.onViewReady();
        }
        // A hidden gift effect also releases the gift views. Effects are enabled only when not
        // hidden and the screen is not cleared.
        if (data.has("giftEffect")) {
            playUiHideControl.setGiftEffectHidden(data.optBoolean("giftEffect"));
            if (this.giftGroup != null) {
                if (!playUiHideControl.isGiftEffectHidden() && !buffEnabled) {
                    this.giftGroup.setGiftEffectEnabled(true);
                } else {
                    this.giftGroup.setGiftEffectEnabled(false);
                    this.giftGroup.releaseGiftViews();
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
                this.guardManager.setHidden(playUiHideControl.isGuardPendantHidden());
            }
            if (playUiHideControl.isGuardPendantHidden()) {
                if (this.guardManager != null) {
                    this.guardManager.setHidden(true);
                }
            }
        }
        if (data.has("moreLiveBtn")) {
            playUiHideControl.setMoreLiveButtonHidden(data.optBoolean("moreLiveBtn"));
            if (this.playView != null && this.playView.moreLiveButton != null) {
                // The more-live button changes only in a portrait, non-party, non-PK room whose
                // screen is not cleared. With no liveState only the clear check applies.
                if ((this.liveState == null || !this.liveState.watchLand && !this.isPartyRoom() && !this.liveState.isPK() && !this.liveState.isMultiPk) && !buffEnabled)
                    this.playView.moreLiveButton.setVisibility(playUiHideControl.isMoreLiveButtonHidden() ? View.INVISIBLE : View.VISIBLE);
            }
        }
        if (data.has("pRoomStationView")) {
            playUiHideControl.setPRoomStationViewHidden(data.optBoolean("pRoomStationView"));
            if (playView != null && playView.proomTaiView != null)
                playView.proomTaiView.setVisibility(!playUiHideControl.isPRoomStationViewHidden() ? View.VISIBLE : View.INVISIBLE);
        }
        if (data.has("sticker")) {
            playUiHideControl.setStickerHidden(data.optBoolean("sticker"));
            if (playView != null && playView.stickerManager != null)
                playView.stickerManager.setContainerVisible(!playUiHideControl.isStickerHidden());
        }
        if (data.has("bottomButtons")) {
            playUiHideControl.setBottomButtonsHidden(data.optBoolean("bottomButtons"));
            if (playView != null && playView.bottomView != null)
                playView.bottomView.setButtonsVisible(!playUiHideControl.isBottomButtonsHidden());
        }
    }

    private void showGongmuTip(ChatGongmu gongmu) {
        // Gongmu and simu tips are skipped while the screen is cleared or a recording runs. The
        // lazy holder is attached to the play view before showing.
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

    private boolean isSupportedTag(String tag) {
        // The tag is only logged; the result is the play view's sync-pull compat state. When it is
        // true, type 154 stream chats are ignored and stream changes come from the "stream" sync
        // value in applyPkSync.
        LivingLog.debug("updateSyncpullCompat", tag + playView.isSyncPullCompat());
        if (playView.isSyncPullCompat()) return true;
        return false;
    }

    private boolean canShowPk() {
        // True during a multi PK; handleMessage then skips the automatic guess steps.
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

    private void handleActiveDialog(PushActiveDialogBean bean) {
        // Outside do-not-disturb, only a URL scheme is shown, as an H5 dialog with the anchor and
        // relate id. While disturbing, the bean gets those ids and is saved for later. Needs
        // anchorBean and liveFeed.
        boolean disturb = DialogDisturbWatcher.getInstance().isDisturbing();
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
            DialogDisturbWatcher.getInstance().saveDialogBean(bean);
        }
    }

    private void showFansGroupRemind(ChatFansGroupRemind remind) {
        // Not shown in a party room or when the host is not a FragmentActivity. The fragment tag
        // keeps a second dialog from opening, and commitAllowingStateLoss lets the add run after
        // the host saved its state.
        Context context = playView.getHostActivity();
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

    private void showGuessDialog(boolean show, final boolean register, boolean isShowGuess) {
        // isShowGuess false requires the title to be visible. chatEnabled, set by
        // dismissGuessDialog, and being in a party room block the dialog.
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
        // register marks the play view's guess as registered and resumes the watch guide when the
        // dialog is dismissed.
        if (register && playView != null) {
            playView.guessRegistered = true;
        }
        if (guessDialog != null && guessDialog.isShowing()) {
            return;
        }
        // show true always builds a fresh dialog. false reuses the existing one and builds one
        // only if none exists.
        if (show) {
            createGuessDialog();
        } else {
            if (guessDialog == null) {
                createGuessDialog();
            }
        }
        guessDialog.setPublicRoom(liveState.isPRoom);
        guessDialog.setCanceledOnTouchOutside(false);
        guessDialog.setStateListener(new LiveGusseDialog.StateGetListener() {
            // A running link or PK counts as connecting while the dialog decides whether to
            // switch rooms.
            @Override
            public boolean isConnecting() {
                return LiveBase.this.playView != null && LiveBase.this.playView.stateGetter != null
                        && LiveBase.this.playView.stateGetter.isRunning();
            }

            @Override
            public boolean isPRoomActive() {
                if (LiveBase.this instanceof LivePRoomBase || playView.pRoomController != null) {
                    return playView.pRoomController.isActive();
                }
                return false;
            }

            @Override
            public void onDismiss() {
                if (register) {
                    try {
                        if (playView != null && playView.watchesGuideView != null) {
                            playView.watchesGuideView.resumeGuide();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        guessDialog.show();
        if (playView != null && playView.watchesGuideView != null) {
            playView.watchesGuideView.pauseGuide();
        }
        // After showing, the pending automatic guess message is removed and the play view marks a
        // guess dialog as shown.
        resetDefaults();
    }

    private void showBottomNotice(final ChatRoomBottomNoticeBean bean) {
        // Needs a host activity that is not finishing. RoomBottomNoticeDialog.create may return
        // null, and then nothing shows.
        if (playView == null || bean == null) return;
        Activity activity = playView.getHostActivity();
        if (activity == null || activity.isFinishing()) return;
        Dialog dialog = RoomBottomNoticeDialog.create(activity, bean, noticeCallback);
        if (dialog == null) return;
        dialog.show();
    }

    private void sendMentionTip(String noticeString, UserBean bean) {
        if (TextUtils.isEmpty(noticeString) || !noticeString.equals(UserUtilsLite.getUserId()) || bean == null) {
            return;
        }
        if ((TextUtils.isEmpty(bean.mUserId)) || anchorBean == null || TextUtils.isEmpty(anchorBean.uid)
                || !anchorBean.uid.equals(bean.mUserId)) {
            return;
        }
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
        if (VipMemberManager.getInstance().isMysteryManOpen(UserUtils.getVipMember()) && UserUtils.isMysteryManOn()) {
            nickname = "神秘人";
        }
        if (!TextUtils.isEmpty(nickname)) {
            chatText.type = -104;
            chatText.text = "@" + nickname + " " + "您被我点名啦," + randomText;
            sendChatText(chatText);
        }
    }

    private void sendLiveTitleTip(String liveTitle) {
        // The feed title is added to chat as a local tip when the room's data is set; an empty
        // title adds nothing.
        if (TextUtils.isEmpty(liveTitle)) {
            return;
        }
        ChatLocalTips bean = ChatLocalTips.createLiveTitleTip(liveTitle);
        sendChatText(bean);
    }

    private void openChatInput(boolean showEmoji) {
        // showEmoji false hides the outside hot words first. Private rooms refuse chat with a
        // toast. Otherwise the play view opens the input with the relate id and the anchor's
        // display uid or uid and name.
        OutlayHotWordView hotWordView = this.hotWordView;
        if (hotWordView != null) {
            if (!showEmoji) {
                hotWordView.hideHotWords();
            }
        }
        if (liveFeed != null) {
            if (liveFeed.isPrivacy()) {
                ToastUtils.showShort(AppEnvLite.getContext(), R.string.live_privacy_chat_tip);
                return;
            }
        }
        if (playView != null) {
            String uid = anchorBean != null ? anchorBean.getDisplayUidOrUid() : "";
            String bid = liveFeed != null ? liveFeed.relateid : "";
            String name = anchorBean != null ? anchorBean.getVerifiedName() : "";
            playView.showInputPanel(bid, uid, name, showEmoji, false, "");
        }
    }

    private void updateGuessLikeShow() {
        // Called by updateData and skipped in landscape. The channel's name and the viewer decide,
        // through LiveGuessLikeShowManager, whether the entry may show.
        if (liveState != null && liveState.watchLand) {
            return;
        }
        DispatchChannelInfo channelInfo = playView.getChannelInfo();
        if (channelInfo != null) {
            playView.moreLiveButton.setBackgroundResource(R.drawable.more_live_button_bg);
        }
        String uid = UserUtilsLite.getUserId();
        LiveGuessLikeShowManager likeShowManager = LiveGuessLikeShowManager.INSTANCE;
        boolean isShow = likeShowManager.canShow(channelInfo != null ? channelInfo.getName() : null, uid);
        if (!isShow) {
            return;
        }
        // In a P-room, party rooms and feeds that fail isServerStValid are skipped.
        if (isPRoom()) {
            if (isPartyRoom()) {
                return;
            }
            if (liveFeed == null || !liveFeed.isServerStValid()) {
                return;
            }
        }
        // The entry is shown and recorded only when channel info exists. Message 102366 is
        // scheduled 1000 ms later in either case.
        if (channelInfo != null) {
            playView.showGuessLikeEntry();
            likeShowManager.recordShow(channelInfo.getName(), uid);
        }
        handler.removeMessages(102366);
        handler.sendEmptyMessageDelayed(102366, 1000L);
    }

    private void applyBuffPriceSync(MultiSyncData multiSyncData) {
        // The "buff_price" value is matched to the anchor id, not the room id. The new buff gets
        // the sync time and whether the room is not a party room.
        String anchorId = anchorBean != null ? anchorBean.getUid() : "";
        SyncValue bufferPriceSyncValue = multiSyncData.getSyncValue("buff_price");
        if (bufferPriceSyncValue == null || !bufferPriceSyncValue.sameSync(anchorId)) {
            return;
        }
        HostSyncPullBean.BuffPrice price = bufferPriceSyncValue.getBean(HostSyncPullBean.BuffPrice.class);
        if (price != null && buffGiftManager != null) {
            buffGiftManager.onNewBuff(price, multiSyncData.getTime(), !isPRoom());
        }
    }

    protected boolean stateFlag;
    private long timeMark = 0L;
    private String cachedName = "";
    private String cachedText = "";
    private String cachedExtra = "";

    /**
     * Applies one sync pull to the current room. Most keys are honoured only when
     * SyncValue.sameSync(roomId) matches, so data for another room is ignored.
     */
    private void applyPkSync(MultiSyncData syncData) {
        handleSyncData(syncData);
        // Subscript data is synced against the room id by the subscript control itself.
        subscriptControl.syncWithRelateId(syncData, roomId);
        SyncValue value = syncData.getSyncValue("room_notice");
        if (value != null && value.sameSync(roomId)) {
            LiveAnnouncement announcement = value.getBean(LiveAnnouncement.class);
            showAnnouncement(announcement);
        }
        // The "imageOccupy" value may already hold a plugin bean, or raw JSON that is parsed into
        // one.
        SyncValue guardValue = syncData.getSyncValue("imageOccupy");
        if (guardValue != null && guardValue.sameSync(roomId)) {
            VirtualPKInfo.Plugin plugin = null;
            if (guardValue.getBean() instanceof VirtualPKInfo.Plugin) {
                plugin = (VirtualPKInfo.Plugin) guardValue.getBean();
            } else {
                plugin = JSONUtils.fromJson(VirtualPKInfo.Plugin.class, guardValue.getData().toString());
            }
            if (plugin != null) {
                plugin.time = syncData.getTime();
                // server times are in seconds, converted to local elapsed time
                plugin.guardEndTime = (plugin.endTime - plugin.time) * 1000L + SystemClock.elapsedRealtime();
                if (plugin.expedition != null && plugin.expedition.numList != null) {
                    Iterator<VirtualPKInfo.ExpeditionTime> it = plugin.expedition.numList.iterator();
                    while (it.hasNext()) {
                        VirtualPKInfo.ExpeditionTime item = it.next();
                        // Each invasion time is moved onto the same clock. Time 1000 with a sync
                        // time of 940 becomes elapsedRealtime plus 60000 ms, which a change of the
                        // wall clock does not move.
                        item.localInvadeTime = (item.time - plugin.time) * 1000L + SystemClock.elapsedRealtime();
                    }
                }
                // The landscape video subclass LiveLandVideoLand shows the pendant in landscape,
                // every other room in portrait. Showing the plugin needs anchorBean.
                if (guardManager != null) {
                    if (this instanceof LiveLandVideoLand) {
                        guardManager.setPortrait(false);
                    } else {
                        guardManager.setPortrait(true);
                    }
                    guardManager.showPlugin(false, plugin, anchorBean.getUid(), false, guardClickListener);
                }
            }
        }

        SyncValue tuhaoValue = syncData.getSyncValue("link_member_setting");
        // Link member settings go to the host activity, then each non-null entry's audio_forbid is
        // set for its uid.
        if (tuhaoValue != null && tuhaoValue.sameSync(roomId)) {
            LinkMemberSetting value2 = tuhaoValue.getBean(LinkMemberSetting.class);
            if (value2 != null && value2.setting != null) {
                List<MemberSettingInfo> list = value2.setting;
                ((WatchesListActivity) playView.getHostActivity()).updateMemberSettings(list);
                int LENGTH = list.size();
                for (int i = 0; i < LENGTH; i++) {
                    if (list.get(i) != null) {
                        ((WatchesListActivity) playView.getHostActivity()).setAudioForbid(list.get(i).uid, list.get(i).audio_forbid);
                    }
                }
            }
        }
        SyncValue tuhaoValue2 = syncData.getSyncValue("live_sticker");
        if (tuhaoValue2 != null && tuhaoValue2.sameSync(roomId)) {
            StickerSyncData value2 = tuhaoValue2.getBean(StickerSyncData.class);
            if (value2 != null) {
                LogManager.getInstance().info("sticker_new", "SyncPull data:"+value2);
                if (stickerManager != null) {
                    stickerManager.updateStickers(value2);
                }
            }
        }

        SyncValue programValue = syncData.getSyncValue("anchor_program_list");
        // Programs and the contribute rank are skipped in an audio live.
        if (!AudioLiveStateGetter.getInstance().isAudioLive() && programValue != null && programValue.sameSync(roomId)) {
            ProgramSyncData value2 = programValue.getBean(ProgramSyncData.class);
            if (value2 != null) {
                if (stickerManager != null) {
                    stickerManager.updateProgram(value2, roomId);
                }
            }
        }

        SyncValue contributeValue = syncData.getSyncValue("liveContributeRank");
        if (!AudioLiveStateGetter.getInstance().isAudioLive() && contributeValue != null && contributeValue.sameSync(roomId)) {
            ContributeRankSyncData value2 = contributeValue.getBean(ContributeRankSyncData.class);
            if (value2 != null) {
                LiveContributeRankManager.getInstance().setRankList(value2.list);
            }
        }

        SyncValue streamValue = syncData.getSyncValue("stream");
        // The "stream" value is applied without a sameSync check. Any non-empty stream switches
        // the playing stream with its type and relay.
        if (streamValue != null) {
            StreamBean value2 = streamValue.getBean(StreamBean.class);
            if (value2 != null) {
                if (playView.liveStateListener != null && !TextUtils.isEmpty(value2.stream)) {
                    playView.liveStateListener.switchStream(value2.type, value2.stream, value2.relay);
                }
            }
        }
        
        SyncValue emperorWorshipValue = syncData.getSyncValue("emperor_worship");
        // The worship map is keyed by user id. Only an entry for the signed-in viewer is passed
        // on, as the emperor's user id.
        if (emperorWorshipValue != null && emperorWorshipValue.sameSync(roomId)) {
            EmperorWorshipSyncData value2 = emperorWorshipValue.getBean(EmperorWorshipSyncData.class);
            LogManager.getInstance().info("emperorWorship", "SyncPull data:" + value2);
            if (value2 != null && value2.containsKey(UserUtilsLite.getUserId())) {
                String emperorUserId = (String) value2.get(UserUtilsLite.getUserId());
                if (playView != null) {
                    playView.onEmperorWorship(emperorUserId);
                    LogManager.getInstance().info("emperorWorship", "syncEmperorWorshipTxt:" + emperorUserId);
                }
            }
        }
    }

    private void showGuessDialog() {
        LiveChannelDataLoader.ChannelLoadHelper helper = null;
        if (playView != null && playView.getHostActivity() instanceof LiveChannelDataLoader.ChannelLoadHelper) {
            helper = (LiveChannelDataLoader.ChannelLoadHelper) playView.getHostActivity();
        }
        DispatchChannelInfo dispatchChannelInfo = playView.getChannelInfo();
        guessDialog = new LiveGusseDialog(playView.getHostActivity(), roomId, dispatchChannelInfo, helper);

        guessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeMessages(100);
            }
        });
    }

    private void forwardToActivity(String message) {
        if (playView != null && playView.getHostActivity() instanceof WatchesListActivity) {
            ((WatchesListActivity) playView.getHostActivity()).onLiveMessage(message);
        }
    }

    public CopyOnWriteArrayList<MemberBean> parseMemberList(JSONArray array) {
        // Parses each element as a MemberBean and drops those that do not parse. Any exception,
        // such as from an element that is not an object, is logged and null is returned instead of
        // a list.
        try {
            int length = array.length();
            CopyOnWriteArrayList<MemberBean> list = new CopyOnWriteArrayList<>();
            for (int i = 0; i < length; i++) {
                MemberBean bean = JSONUtils.fromJson(MemberBean.class, array.optJSONObject(i).toString());
                if (bean != null) {
                    list.add(bean);
                }
            }
            return list;
        } catch (Exception e) {
            LogManager.getInstance().error("LiveBase", e);
            return null;
        }
    }

    public void setBottomActionEnabled(boolean enabled) {
        if(bottomActionManager != null){
            bottomActionManager.setActionEnabled(enabled);
        }
    }

    public void handleRedPacketData(String action, JSONObject json) {
        // The action always goes to the red packet group. With a "world_redpacket" field the bean
        // is shown and checked with its has_redpacket; without it, the check runs with 0 for a
        // feed with a relate id. Exceptions are logged.
        if (redPacketGroup != null) {
            redPacketGroup.updateAction(action);
        }
        if (json != null && json.has("world_redpacket")) {
            try {
                String jsonStr = json.optString("world_redpacket");
                GetPocketWorldRedPKGBean bean = JSONUtils.fromJson(GetPocketWorldRedPKGBean.class, jsonStr);
                redPacketGroup.showWorldRedPacket(bean);
                if (bean != null) {
                    if (liveFeed != null && redPacketGroup != null) {
                        redPacketGroup.checkRedPacket(bean.has_redpacket, action, liveFeed.relateid);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        } else {
            if (liveFeed != null && !TextUtils.isEmpty(liveFeed.relateid)) {
                if (redPacketGroup != null) {
                    redPacketGroup.checkRedPacket(0, action, liveFeed.relateid);
                }
            }
        }
    }

    /**
     * Per-room teardown when the viewer leaves a room. The widget references stay bound, so
     * initData can set up the next room on them; release drops them.
     */
    public void releaseRoom() {
        LivingLog.debug("LiveBase", "releaseRoom - " + getClass().getSimpleName());
        if (handler != null) {
            handler.removeMessages(102367);
        }
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        // The H5 video views go back to the right layout and hidden views return before the parts
        // are released.
        switchLayoutMode(0);
        restoreHiddenViews();
        if (buffGiftManager != null) {
            buffGiftManager.destroy();
        }
        if (coverImage != null) {
            coverImage.removeCallbacks(hideCoverRunnable);
        }
        if(liveState != null) {
            liveState.releaseRoom();
        }
        if (this.snaper != null) {
            this.snaper.release();
        }
        if (recorderGroup != null) {
            recorderGroup.release();
        }
        if (this.chipGiftContainer != null) {
            this.chipGiftContainer.release();
        }
        if (this.hostFocusView != null) {
            this.hostFocusView.release();
            this.hostFocusView.setVisibility(View.INVISIBLE);
        }
        if (this.userListAdapter != null && liveState != null) {
            this.userListAdapter.reset();
        }
        if (popularityAnimView != null) {
            popularityAnimView.setVisibility(View.INVISIBLE);
            popularityAnimView.clear();
        }
        if (this.flyManager != null) {
            this.flyManager.clear();
        }
        if (this.giftGroup != null) {
            this.giftGroup.destroy();
            this.giftGroup.resetBigGift();
        }
        if (this.tuhaoEnterView != null) {
            this.tuhaoEnterView.clear();
        }
        if (playView.noticeProvider != null) {
            playView.noticeProvider.clear();
        }
        if (voteSurface != null) {
            voteSurface.release();
            voteSurface.setVisibility(View.GONE);
        }
        if (playView.upvoteOtherSurface != null) {
            playView.upvoteOtherSurface.stop();
        }
        if (h5WatchGroup != null) {
            h5WatchGroup.release();
        }
        if (redPacketGroup != null) {
            redPacketGroup.release();
        }
        if (subscriptControl != null) {
            subscriptControl.release(roomId);
        }
        if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }
        if (guessDialog != null) {
            guessDialog.dismiss();
        }
        if (giftView != null) {
            giftView.release();
        }
        if (profileGroup != null) {
            profileGroup.destroy();
        }
        if (guardManager != null) {
            guardManager.destroy();
        }
        if (bottomActionManager != null) {
            bottomActionManager.release();
            bottomActionManager.setPanelShowing(false);
        }
        if (externalGiftManager != null) {
            externalGiftManager.releaseDialog();
        }
        if (addTagDialog != null && addTagDialog.isShowing()) {
            addTagDialog.dismiss();
        }
        // The room identity is cleared only after every part is released, so the release calls
        // still see the old room.
        anchorBean = null;
        LogManagerLite.getInstance().info("LiveBase", "releaseRoom mAuthorBean = " + anchorBean);
        LivingLog.trace("LiveBase", "mAuthorBean = null", new Exception("applyJoinLog"));

        liveFeed = null;
        roomId = null;
        // The sync support is reset but stays registered; only release unregisters it.
        syncPullSupport.reset();
        ScreenShotListenManager.getInstance().stopListen();
        guessDialog = null;
        handler.removeMessages(102366);
        if (hotWordView != null) {
            hotWordView.release();
        }
        if (hotWordGuessManager != null) {
            hotWordGuessManager.reset();
        }
    }

    @Override
    public void onShareClick() {
        EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "live_play_user");
        if (liveState.watchLand) {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_share");
        }

        // The share runs only when redPacketGroup exists and consumeShare returns false. A
        // consumed click shares nothing here.
        if (redPacketGroup != null && !redPacketGroup.consumeShare()) {
            String uid = "";
            if (liveFeed != null && liveFeed.author != null && liveFeed.author.uid != null) {
                uid = liveFeed.author.uid;
            }
            playView.shareAfterProtection(false, roomId, uid);
        }
    }

    protected QHLiveCloudHostInEngine getCloudHostEngine() {
        // The multi PK group's host-in engine, or null without the group.
        if (multiPkGroup == null) {
            return null;
        }
        return multiPkGroup.getHostInEngine();
    }

    /**
     * Attaches this instance's listener fields to the widgets bound by setRootLayout. Calling it
     * again sets the same objects again.
     */
    public void resetListeners() {
        LivingLog.info("LiveBase", "reset");
        if (hostFocusView != null) {
            hostFocusView.setOnHostFocusClickListener(hostFocusClickListener);
            hostFocusView.refresh();
        }
        if (bottomActionManager != null) {
            bottomActionManager.setBottomAction(this);
            bottomActionManager.setWatchMoreClickListener(watchMoreListener);
        }

        if (chatManager != null) {
            chatManager.setOnItemCommentClickListener(commentClickListener);
            chatManager.setChatBeanListener(chatBeanListener);
        }
        if (popularityAnimView != null) {
            popularityAnimView.setOnClickListener(profileClickListener);
        }
        if(clickableView != null) {
            clickableView.setOnClickListener(focusClickListener);
        }
        if (statusImage != null) {
            statusImage.setOnClickListener(this);
        }
        if (titleText != null) {
            titleText.setOnClickListener(this);
        }

        // The title is hidden and the guess dialog closed in a cleared screen, in landscape, in a
        // party room or in a PK.
        if (liveState != null && (buffEnabled || liveState.watchLand || isPartyRoom() || liveState.isPK() || liveState.isMultiPk)) {
            titleText.setVisibility(View.INVISIBLE);
            if (guessDialog != null) {
                guessDialog.dismiss();
            }
        }
        // The fly manager starts inactive here.
        if (flyManager != null) {
            flyManager.setActive(false);
            flyManager.setOnFlyItemClickListener(flyItemClickListener);
        }

        if (noticeGroup != null) {
            noticeGroup.setWatchNoticeGroupListener(noticeGroupListener);
        }

        if (editInputView != null) {
            editInputView.setInvisibleCallBack(invisibleCallBack);
        }

        if (tuhaoEnterView != null) {
            tuhaoEnterView.setTuhaoEnterClickListener(tuhaoClickListener);
            tuhaoEnterView.setTargetSurface(playView.getCaptureSurface());
        }

        if (buffGiftManager != null) {
            buffGiftManager.setOnBuffGiftListener(buffGiftListener);
        }
        if (snaper != null) {
            snaper.setInvisibleCallBack(invisibleCallBack);
            snaper.setSnaperListener(snaperListener);
        }
        if (recorderGroup != null) {
            recorderGroup.setInvisibleCallBack(invisibleCallBack);
            recorderGroup.setListener(recorderListener);
        }
        if (h5WatchGroup != null) {
            h5WatchGroup.setStatusListener(h5StatusListener);
            h5WatchGroup.setWatchGroupListener(h5WatchListener);
        }
        if (shareGroup != null) {
            shareGroup.setListener(shareGroupListener);
            shareGroup.setCallback(invisibleCallBack);
        }
        if (redPacketGroup != null) {
            redPacketGroup.setOnRedPacketListener(redPacketListener);
        }
        if (playView != null) {
            playView.setOnClickListener(clickListener);
            playView.setNobleInvisibleCallBack(invisibleCallBack);
        }
        if (giftView != null) {
            giftView.setGiftCallBack(giftCallBack);
            giftView.setBackpackUseListener(backpackUseListener);
            giftView.setInvisibleCallBack(invisibleCallBack);
        }
        if (userListAdapter != null) {
            userListAdapter.setItemClickListener(tagClickListener);
        }
        // The subscript control's listener is set only inside the guard manager check.
        if (guardManager != null) {
            guardManager.prepare();
            subscriptControl.setLiveStateListener(stateListener);
        }
        if (bottomActionManager != null) {
            bottomActionManager.setLiveStateListener(stateListener);
        }
        if (noticeGroup != null && liveState != null) {
            noticeGroup.onLandscapeChanged(liveState.watchLand);
        }
        // Chip gift animations are permitted with no state, or when the screen is not cleared and
        // no recording runs.
        if (chipGiftContainer != null) {
            chipGiftContainer.setPermissionListener(new ChipGiftAnimationContainer.ChipGiftPermissionListener() {
                @Override
                public boolean isPermitted() {
                    return hasPermission();
                }

                @Override
                public boolean hasPermission() {
                    return liveState == null || (!buffEnabled && !liveState.recordState);
                }
            });
        }
        // Any live audio of the play view stops. The pendant and the gift broadcast awareness are
        // set at the end.
        if (playView != null) {
            playView.stopLiveAudio();
        }
        if (guardManager != null) {
            guardManager.refreshPendant();
        }
        if (giftGroup != null) {
            giftGroup.setBroadAnimAware(broadAnimAware);
        }
    }

    protected void showAnnouncement(LiveAnnouncement liveAnnouncement) {
        if (playView != null) {
            if (playView.noticeGroup != null) {
                playView.noticeGroup.showAnnouncement(liveAnnouncement);
            }
        }
    }

    public void refreshUserList() {
        // Refills the user list from liveState. The list scrolls to the first item after 500 ms
        // unless the adapter reports the user scrolled it; with no adapter or data it scrolls
        // whenever the list view exists.
        boolean scrollToTop = false;
        if (userListAdapter != null && liveState != null && liveState.mUserList != null) {
            scrollToTop = userListAdapter.isUserScrolled();
            userListAdapter.setData(liveState.mUserList, liveState.mNamingList);
        }
        if (!scrollToTop) {
            if (userListView != null) {
                userListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        userListView.scrollToPosition(0);
                    }
                }, 500);
            }
        }
    }

    protected void handleAnnouncementChat(BaseChat baseChat) {
        // An announcement chat updates the notice group. An update with text is also added to the
        // chat list.
        if (baseChat instanceof ChatLiveAnnouncement) {
            ChatLiveAnnouncement chat = (ChatLiveAnnouncement) baseChat;
            noticeGroup.showLiveAnnouncement(chat);
            if (chat.liveAnnouncement.type == LiveAnnouncement.TYPE_UPDATE && !TextUtils.isEmpty(chat.liveAnnouncement.notice)) {
                sendChatText(chat);
            }
        }
    }

    @Override
    public void onGiftButtonClick(String from) {
        // Counts the gift button tap and passes its source to onTitleUpdated, which subclasses
        // implement.
        EventAgentWrapper.onEvent(playView.getHostActivity(), "audience_gift_btn_click");
        onTitleUpdated(from);
    }

    public void revertLive() {
        // Resets the snaper, recorder and lazy views, closes the fans group dialog and drops the
        // gift group's callback.
        LivingLog.logDebug("LiveBase", "revert - " + this.getClass().getSimpleName());
        if (snaper != null) {
            snaper.reset();
        }
        if (recorderGroup != null) {
            recorderGroup.reset(true);
        }
        if (lazyViewHolder != null) {
            lazyViewHolder.reset();
        }
        if (playView != null && playView.getHostActivity() instanceof FragmentActivity) {
            FansGroupDialogFragment.dismiss(playView.getHostActivity());
        }
        if(giftGroup != null){
            giftGroup.setCallback(null);
        }
        // The guess dialog is closed unless message 100 is pending to close it; in landscape it is
        // closed either way.
        boolean autoPlay = liveState != null && liveState.watchLand;
        if(guessDialog!=null && (!handler.hasMessages(100)||autoPlay))
            guessDialog.dismiss();
    }

    @Override
    public void sendMessage(String msg) {
        // The share menu opens unless the room is private and the viewer is not authorized. A
        // private room without privacy info is allowed.
        boolean privacyAllow = true;//用户是否有权限查看该直播
        if(liveFeed != null && liveFeed.isPrivacy() && liveFeed.privacy_info != null) {
            privacyAllow = liveFeed.privacy_info.isAuthorized();
        }
        if(privacyAllow) {
            String auchorUid = anchorBean != null ? anchorBean.getDisplayUidOrUid() : "";
            String relateId = liveFeed != null ? liveFeed.relateid : "";
            String auchorVerifyName = anchorBean != null ? anchorBean.getVerifiedName() : "";
            playView.shareWithMenu(msg, relateId, auchorUid, auchorVerifyName);
        }
    }

    @Override
    public void onWatchMoreShow() {
        LivingLog.logInfo(WatchMoreWanView.Companion.getTag(), "\u5f39\u7a97\u5f39\u8d77");
        h5WatchGroup.onWatchMoreShow();
    }

    @Override
    public void dismissMode() {
        if (modeListener != null) {
            modeListener.onModeChanged(false);
        }
    }

    protected boolean uiHidden;

    /**
     * true hides the overlay and stops scrolling between rooms; false shows it again. uiHidden
     * keeps the last value.
     */
    protected void setUiHidden(boolean hidden) {
        uiHidden = hidden;
        if (hidden) {
            if (playView.scrollController != null) {
                playView.scrollController.setScrollEnabled(false);
            }
            if (guardManager != null) {
                guardManager.setHidden(true);
            }
            if (bottomActionManager != null) {
                bottomActionManager.setVisible(false);
            }
            if (gradualLayout != null) {
                gradualLayout.setVisibility(View.INVISIBLE);
            }
            if(hotWordView!=null) {
                hotWordView.hide();
            }
            if (hostFocusView != null) {
                hostFocusView.setVisibility(View.INVISIBLE);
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
            if (tuhaoEnterView != null) {
                tuhaoEnterView.setShowEnabled(false);
            }
            if (voteSurface != null) {
                voteSurface.setVisibility(View.INVISIBLE);
            }
            if (giftGroup != null) {
                giftGroup.setVisible(false);
                giftGroup.hidePanel();
            }
            if(subscriptControl!=null){
                subscriptControl.setVisibility(false);
            }
            if(h5WatchGroup!=null){
                h5WatchGroup.setHidden(true);
            }
            if(flyManager!=null){
                flyManager.setVisible(false);
            }
            if(playView.h5NativeView!=null) {
                playView.h5NativeView.setVisibility(View.GONE);
            }

        } else {
            // While the screen is cleared, the views that clearing hides stay hidden. Each one
            // also respects its H5 hide flag.
            if (!buffEnabled) {
                if (gradualLayout != null) {
                    if(playUiHideControl == null || !playUiHideControl.isGradualHidden()) {
                        gradualLayout.setVisibility(View.VISIBLE);
                    }
                }
                if (guardManager != null) {
                    guardManager.setHidden(false);
                }
                // The title returns only outside landscape, party rooms and PK, and when H5 has
                // not hidden it.
                if (titleText != null&&(playUiHideControl==null|| !playUiHideControl.isTitleHidden())) {
                    if (liveState == null || !(liveState.watchLand||isPartyRoom()||liveState.isPK()||liveState.isMultiPk))
                        titleText.setVisibility(View.VISIBLE);
                }
                if (userListView != null) {
                    if(playUiHideControl == null || !playUiHideControl.isUserListHidden()) {
                        userListView.setVisibility(View.VISIBLE);
                    }
                }
                if (popularityAnimView != null) {
                    if(playUiHideControl==null || !playUiHideControl.isPopularityHidden()) {
                        popularityAnimView.setVisibility(View.VISIBLE);
                    }
                }
                if (tuhaoEnterView != null) {
                    tuhaoEnterView.setShowEnabled(true);
                }

                if (voteSurface != null) {
                    if(playUiHideControl == null || !playUiHideControl.isVoteHidden()) {
                        voteSurface.setVisibility(View.VISIBLE);
                    }
                }
                if (giftGroup != null) {
                    if(playUiHideControl == null || !playUiHideControl.isGiftHidden()) {
                        giftGroup.setVisible(true);
                    }
                }
                // The subscript shows again outside PK unless its hide flag is set.
                if(liveState == null || !liveState.isPK()){
                    boolean pkHidden = playUiHideControl != null && playUiHideControl.isSubscriptHidden();
                    subscriptControl.setVisibility(!pkHidden);
                }
            }
            if (playView.scrollController != null) {
                playView.scrollController.setScrollEnabled(true);
            }
            if (bottomActionManager != null) {
                bottomActionManager.setVisible(true);
            }
            if (hostFocusView != null) {
                if(playUiHideControl == null || !playUiHideControl.isFocusHidden()) {
                    hostFocusView.setVisibility(View.VISIBLE);
                }
            }
            if (h5WatchGroup != null) {
                h5WatchGroup.setHidden(buffEnabled);
            }
            if(flyManager!=null){
                flyManager.setVisible(!buffEnabled);
            }
            if(playView.h5NativeView != null){
                playView.h5NativeView.setVisibility(View.VISIBLE);
            }
        }

        // The red packet group, the bottom bar and the sticker container follow the change in both
        // directions.
        if(redPacketGroup!=null) {
            redPacketGroup.onUiHiddenChanged(hidden);
        }
        if (bottomActionManager != null) {
            bottomActionManager.onUiHiddenChanged(hidden);
        }
        if(stickerManager!=null) {
            stickerManager.setContainerVisible(!hidden);
        }
    }

    protected void handleVirtualFightGift(ChatGift chat,int type,boolean winner) {
        // Applies a virtual fight gift to the guard manager: type 0 starts a fight, type 1 shows
        // its result, and type 2 shows the previous plugin. Sender checks compare with both uid
        // and display uid. Needs a guard manager and an anchor.
        if(guardManager != null && anchorBean != null) {
            guardManager.onVirtualFightState(type,winner);
            // At the start, only the sender sees the countdown of the fight's duration.
            if(type == 0) {
                if(TextUtils.equals(chat.mGiftBean.relativeInfo.virtualFight.plugin.senderUid, UserUtilsLite.getUserId())
                || TextUtils.equals(chat.mGiftBean.relativeInfo.virtualFight.plugin.senderUid, UserUtilsLite.getDisplayUid())) {
                    guardManager.startFightCountdown(chat.mGiftBean.relativeInfo.virtualFight.duration);
                }
            } else if(type == 1){
                // At the result the PK progress is reset and the new plugin shown with true. The
                // sender also sees the result message.
                updatePkProgress(null);
                if (this instanceof LiveLandVideoLand) {
                    guardManager.setPortrait(false);
                } else {
                    guardManager.setPortrait(true);
                }
                guardManager.showPlugin(false, chat.mGiftBean.relativeInfo.virtualFight.plugin, anchorBean.getUid(),true,guardClickListener);
                if(TextUtils.equals(chat.mGiftBean.relativeInfo.virtualFight.plugin.senderUid, UserUtilsLite.getUserId()) ||
                        TextUtils.equals(chat.mGiftBean.relativeInfo.virtualFight.plugin.senderUid, UserUtilsLite.getDisplayUid())) {
                    guardManager.showResultMessage(chat.mGiftBean.relativeInfo.virtualFight.resultMsg);
                }
            } else if(type == 2) {
                // Type 2 shows the pre-fight plugin with false when one is given.
                if(chat.mGiftBean.relativeInfo.virtualFight.prePlugin != null) {
                    if (this instanceof LiveLandVideoLand) {
                        guardManager.setPortrait(false);
                    } else {
                        guardManager.setPortrait(true);
                    }
                    guardManager.showPlugin(false, chat.mGiftBean.relativeInfo.virtualFight.prePlugin, anchorBean.getUid(),false,guardClickListener);
                }
            }
        }
    }

    protected void forwardChatToH5(BaseChat chat){
        if(h5WatchGroup!=null) {
            h5WatchGroup.onChatMessage(chat);
        }
    }

    public void resetPlayState() {
        // Resets the scroll state, shows the bottom bar and resets the big gift queue.
        if (playView != null) {
            playView.resetScrollState();
        }
        if (bottomActionManager != null) {
            bottomActionManager.setVisible(true);
        }
        if(giftGroup != null){
            giftGroup.resetBigGift();
        }
    }

    public void applyInteractionState(boolean micStatus) {
        // The viewer's mic status goes to the gift rows and the chat list.
        if (giftGroup != null) {
            giftGroup.setMicStatus(micStatus);
        }
        if (chatManager != null) {
            chatManager.setMicStatus(micStatus);
        }
    }

    public void setProfileUid(String uid) {
        // Stores the uid in cachedTag and passes it to the profile group when the group exists.
        cachedTag = uid;
        if (profileGroup != null) {
            profileGroup.setUid(uid);
        }
    }

    protected void handleSyncData(MultiSyncData data){
        // The "room_h5" and "h5_wan" sync values reach the H5 group only when they match this
        // room; h5_wan also needs a parsed bean.
        if(h5WatchGroup!=null) {
            SyncValue roomH5SyncValue = data.getSyncValue("room_h5");
            if (roomH5SyncValue != null && roomH5SyncValue.sameSync(roomId)) {
                RoomH5Bean roomH5Bean = roomH5SyncValue.getBean(RoomH5Bean.class);
                h5WatchGroup.onRoomH5Bean(roomH5Bean);
            }
            SyncValue h5WanSyncValue = data.getSyncValue("h5_wan");
            if (h5WanSyncValue != null && h5WanSyncValue.sameSync(roomId)) {
                H5WanBean h5WanBean = h5WanSyncValue.getBean(H5WanBean.class);
                if (h5WanBean != null) {
                    h5WatchGroup.onLinkSyncPull(h5WanBean);
                }
            }
        }
    }

    public void switchLayoutMode(int mode) {
        // Moves the H5 video views to the right layout (mode 0) or the left layout (mode 1). Other
        // modes, a mode equal to bottomOffset, or a missing view change nothing.
        try {
            if (mode != bottomOffset) {
                if (playView != null&&playView.rightLayout!=null
                        && playView.h5VideoTextureView!=null
                        && playView.h5VideoTextureViewSecond!=null
                        && playView.linearLayout!=null
                        && playView.leftLayout !=null){
                    if (mode == 0){
                        // The index argument is ViewGroup.LayoutParams.MATCH_PARENT, which is -1,
                        // so each view is appended. h5VideoTextureView goes last and draws above
                        // the others.
                        playView.leftLayout.removeAllViews();
                        playView.rightLayout.addView(playView.h5VideoTextureViewSecond, ViewGroup.LayoutParams.MATCH_PARENT,
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        playView.rightLayout.addView(playView.linearLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        playView.rightLayout.addView(playView.h5VideoTextureView, ViewGroup.LayoutParams.MATCH_PARENT,
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        bottomOffset = mode;
                    } else if (mode == 1) {
                        playView.rightLayout.removeAllViews();
                        playView.leftLayout.addView(playView.h5VideoTextureViewSecond, ViewGroup.LayoutParams.MATCH_PARENT,
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        playView.leftLayout.addView(playView.linearLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        playView.leftLayout.addView(playView.h5VideoTextureView, ViewGroup.LayoutParams.MATCH_PARENT,
                                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        bottomOffset = mode;
                    }
                }
            }
        } catch (Exception e) {
            // An exception, such as addView on a view that still has a parent, is logged, and
            // bottomOffset keeps its old value.
            LogManager.getInstance().i("cxy_20240321", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onInputAction() {
        // Starts the recorder only when it is active and no audio live is active; each refusal
        // shows a toast. The current popup closes first.
        if (playView.isRecorderActive()) {
            if (playView.popupManager != null) {
                playView.popupManager.dismissCurrent();
            }
            if (!AudioLiveStateGetter.getInstance().isActive()){
                playView.recorderGroup.startRecord();
            }else{
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.audio_live_recorder_conflict));
            }
        }else{
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.recorder_not_available));
        }
    }

    protected void handleWorldRedPacket(WorldRedPacketItemBean packetItem){
        // Adds a world red packet notice to the play view's notice provider, which must exist.
        playView.noticeProvider.add(NoticeProvider.createWorldRedPacketNotice(packetItem));
        LogManager.getInstance().d("notice,play handle worldpacket");
    }

    protected void enableScroll(){
        // Re-enables scrolling between rooms; H5 calls this too.
        if (playView.scrollController != null) {
            playView.scrollController.setScrollEnabled(true);
        }
    }

    protected boolean statusFlag;
    private volatile boolean loading = false;

    /**
     * Sets up a new room. Room setup runs only for a valid bean; the noble badge, screenshot
     * listener, event bus, H5 group state and disturb block below run in every case.
     */
    public void initData(LiveStateBean stateBean) {
        if (stateBean != null && stateBean.isValid()) {
            LivingLog.debug("LiveBase", "initData - " + getClass().getSimpleName());
            LivingLog.info("LiveBase", "initData");
            // The state and its change listener are set before any part is bound, since the parts'
            // callbacks read liveState.
            this.liveState = stateBean;
            liveState.setOnLiveDataChangeListener(liveDataChangeListener);
            this.roomId = liveState.mRelateId;
            anchorBean = liveState.mAuthorBean;
            LogManagerLite.getInstance().i("LiveBase", "initData mAuthorBean = " + anchorBean);
            LivingLog.debugWithStack("LiveBase", "mAuthorBean = " + anchorBean, new Exception("applyJoinLog"));
            hostFocusView.reset();
            liveFeed = liveState.mLiveFeed;
            liveState.isSpecial = stateBean.mLiveFeed.isSpecial();
            if (userListAdapter != null) {
                userListAdapter.setAuthorAndRoom(anchorBean.getUid(), roomId);
            }
            if (titleText != null && liveState != null && (liveState.watchLand || isPartyRoom() || liveState.isPK() || liveState.isMultiPk)) {
                titleText.setVisibility(View.INVISIBLE);
                if (guessDialog != null) {
                    guessDialog.dismiss();
                }
            }
            SnackBarHelper.getInstance().setRoomId(roomId);
            if (anchorBean != null) {
                WatchHistoryManager.getInstance().addWatchHistory(roomId, anchorBean.uid, liveFeed.title);
            }
            if (chatManager != null) {
                chatManager.setRoomInfo(anchorBean, liveFeed.relateid);
                sendLiveTitleTip(liveFeed.title);
                if (gradualLayout != null && gradualLayout.getRecyclerView() != null) {
                    gradualLayout.getRecyclerView().scrollToPosition(0);
                }
            }

            if (userListAdapter != null) {
                userListAdapter.setData(liveState.mUserList, liveState.mNamingList);
            }
            // A scroll lock stored for this anchor and room keeps the viewer from scrolling away.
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
                bottomActionManager.updateBuffState(liveState.isPK(), liveState.isShowBuff());
                bottomActionManager.setBottomAction(this);
            }
            // isAuthor is true when the signed-in user is this room's anchor.
            isAuthor = anchorBean != null && TextUtils.equals(anchorBean.getUid(), UserUtilsLite.getUserId());
            bindFeedData(roomId, liveFeed, anchorBean);
            refreshFollowState();
            syncPullSupport.setRoomId(roomId);
            // Registered only once per instance; release clears the flag, so the next initData
            // registers again.
            if (!syncPullRegistered) {
                syncPullRegistered = true;
                syncPullSupport.register();
            }
            showGuide();
            // The gift filter request carries the platform, plus public_room_id and room_id from
            // getPageTag when they are not empty.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("platform", liveState.getGiftPlatform());
            if (!TextUtils.isEmpty(liveState.getProomId())) {
                params.put("public_room_id", liveState.getProomId());
            }
            if (!TextUtils.isEmpty(getPageTag())) {
                params.put("room_id", getPageTag());
            }
            HostSpecifiedGiftListFilter.INSTANCE.requestGiftFilterList(anchorBean == null ? "" : anchorBean.getUid(), params);
            LivingLog.verbose("LiveBase", " initData getExternalGift_");
            refreshExternalGifts();
            if (hotWordGuessManager != null) {
                hotWordGuessManager.setGuessCallback(guessCallback);
            }
        }
        // These run even for an invalid bean; the event bus registration is skipped when already
        // registered.
        updateNobleBadge();
        ScreenShotListenManager.getInstance().startListen();
        ScreenShotListenManager.getInstance().addListener(this);
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        if (h5WatchGroup != null) {
            h5WatchGroup.setHidden(false);
            if (stateBean != null) {
                h5WatchGroup.userList = stateBean.mUserList;
            } else {
                h5WatchGroup.userList = null;
            }
        }
        DialogDisturbWatcher.getInstance().setBlocked(false);
        // A meta live turns screen clearing off.
        if (liveState != null && liveState.mLiveFeed != null && liveState.mLiveFeed.isMeta()) {
            applyScreenClear(false);
        }
    }

    public void setRootLayout(View rootLayout) {
        LivingLog.debug("LiveBase", "setRootLayout - " + getClass().getSimpleName());
        // Binds the PlayView and its parts. Only the first call does anything; later calls keep
        // the first view.
        if (playView == null) {
            playView = (PlayView) rootLayout;
            hostFocusView = playView.hostFocusView;
            this.profileGroup = playView.profileGroup;
            // A uid given to setProfileUid before binding becomes the profile group's source tag.
            if (!TextUtils.isEmpty(cachedTag)) {
                this.profileGroup.setSourceTag(cachedTag);
            }
            this.rootLayout = playView.barrageLayout;
            this.gradualLayout = playView.gradualLayout;
            this.hotWordView = playView.hotWordView;
            this.hotWordGuessManager = playView.hotWordGuessManager;
            if (hotWordGuessManager != null) {
                hotWordGuessManager.setInvisibleCallBack(invisibleCallBack);
            }
            this.chatManager = playView.chatManager;
            this.chat369Manager = playView.customChat369Manager;
            chat369Manager.setOnItemCommentClickListener(commentClickListener);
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
            // The ensure calls create the fly manager, gift group, vote surface, share group and
            // snaper if needed, before their references are copied.
            playView.ensureFlyManager();
            this.flyManager = playView.flyManager;
            this.noticeGroup = playView.noticeGroup;
            playView.ensureGiftGroup();
            this.giftGroup = playView.giftGroup;
            this.giftView = playView.giftView;
            this.guardManager = playView.guardManager;
            this.guardManager.setOnGuardManagerListener(guardManagerListener);
            this.lazyViewHolder = playView.lazySimuViewHolder;
            this.editInputView = playView.editInputView;

            if (editInputView != null) {
                editInputView.setShowHideListener(showHideListener);
                editInputView.setHotWordsListener(hotWordsListener);
            }
            this.tuhaoEnterView = playView.tuhaoEnterView;
            this.buffGiftManager = playView.buffGiftManager;
            playView.ensureVoteSurface();
            voteSurface = playView.voteSurface;
            if (!PreferenceManager.isUpvoteOtherDisabled()) {
                playView.showUpvoteOther();
            }
            this.subscriptControl = playView.subscriptControl;
            this.recorderGroup = playView.recorderGroup;
            this.h5WatchGroup = playView.h5WatchGroup;
            this.stickerManager = playView.stickerManager;
            playView.ensureShareGroup(playView.getHostActivity(), false);
            this.shareGroup = playView.shareGroup;
            // The H5 plugin starts only when it is open, and the gift view then gets the H5 group.
            if (H5PluginManager.isPluginOpen()) {
                playView.initH5Plugin();
                if (giftView != null) {
                    giftView.setH5WatchGroup(h5WatchGroup);
                }
            }
            playView.ensureSnaper();
            this.snaper = playView.snaper;
            // findRoomParts reads the play view's top layout and child views, so it runs after
            // binding.
            findRoomParts();
            this.redPacketGroup = playView.redPacketGroup;
            this.coverImage = playView.insetsImageView;
            this.chipGiftContainer = playView.chipGiftContainer;
            this.multiPkGroup = playView.multiPkGroup;
            this.playUiHideControl = playView.uiHideControl;
            this.multiViewModel = playView.multiViewModel;
            h5SyncPullObserver = playView.syncPullObserver;
            h5SyncPullObserver.setH5SyncPullListener(h5SyncPullListener);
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
                // Both button callbacks end in onButtonClick, an empty hook in this class.
                playView.setButtonClickCallback(new PlayView.ButtonClickCallback() {
                    @Override
                    public void onButtonClick() {
                        onClick();
                    }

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
        // Does nothing before the cover image is bound.
        if (coverImage == null) {
            return;
        }
        // The invisible flag is cleared, then set again only when low access is open and on. In
        // that case the badge shows and hides after 5000 ms.
        NobleInvisibleHelper.setNobleInvisible(false);
        if (VipMemberManager.getInstance().isLowAccessOpen(UserUtils.getVipMember())) {
            boolean noble = UserUtils.isLowAccessOn();
            NobleInvisibleHelper.setNobleInvisible(noble);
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
        // The mystery badge shows only when noble invisibility is off and mystery mode is open and
        // on.
        if (!NobleInvisibleHelper.isNobleInvisible()) {
            if (VipMemberManager.getInstance().isMysteryManOpen(UserUtils.getVipMember())) {
                if (UserUtils.isMysteryManOn()) {
                    coverImage.setVisibility(View.VISIBLE);
                    coverImage.setImageResource(R.drawable.b4);
                    coverImage.postDelayed(hideCoverRunnable, 5000);
                }
            }
        }

    }

    protected void maybeShowPushDialog(PushActiveDialogBean bean) {
        // Skipped for party room feeds and while the app is in the background; needs liveFeed.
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
        // Enables or disables both the notice provider and the notice group.
        if (playView != null && playView.noticeProvider != null) {
            playView.noticeProvider.setEnabled(enabled);
        }
        if (this.noticeGroup != null) {
            this.noticeGroup.setEnabled(enabled);
        }
    }

    public void dismissWatchesGuide() {
        if (playView != null && playView.watchesGuideView != null) {
            // In a party room the watch guide stays.
            if (liveState != null && liveState.isPRoom) {
                return;
            }
            playView.watchesGuideView.dismissGuide();
        }
    }

    public void showWatchDialog(DialogShowListener listener) {
        // The follow dialog is checked only in portrait; without liveState nothing happens.
        if (liveState != null && !liveState.watchLand) {
            playView.checkLiveFollowDialog(roomId, anchorBean, listener);
        }
    }

    public void onPauseLive2() {
        // Going to the background: the play view enters its background state, the bottom bar
        // learns no panel is up, and big gifts pause.
        if (playView != null) {
            playView.enterBackgroundState();
        }
        if (bottomActionManager != null) {
            bottomActionManager.setPanelShowing(false);
        }
        if (giftGroup != null) {
            giftGroup.pauseBigGift();
        }
    }

    public void onMultiSync(MultiSyncData data) {
        // A sync pull is applied to the room's parts, then to the buff price; null data is
        // ignored.
        if (data == null) {
            return;
        }
        applyPkSync(data);
        applyBuffPriceSync(data);
    }

    public void setBottomActionsVisible(boolean visible) {
        // A meta live always hides the bottom bar.
        if (bottomActionManager != null) {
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
            // larger numbers. If parsing fails, GiftConstant.INCOME_DEFAULT_DAY is used.
            long today = NumberUtils.parseLongOr(TimeUtils.format(day.datetime, "yyyyMMdd"), GiftConstant.INCOME_DEFAULT_DAY);
            liveState.updateIncome(today, day.income_p_seven_days);
        }
    }

    public void reportJoinRoom() {
        // Posts the room entry with rid and uid. join_from prefers new_join_from from the state's
        // map, which also gives distance; ar_type is added when present. The request runs
        // asynchronously and its result is not read.
        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.LASHOU.ENTER_ROOM, null);
        request.addPostParameter("rid", roomId);
        request.addPostParameter("uid", UserUtilsLite.getUserId());
        if (liveState != null && liveState.treeMap != null) {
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
            if (!TextUtils.isEmpty(ar_type)) {
                request.addPostParameter("ar_type", ar_type);
            }
        }
        HttpClient.executeAsync(request);
    }

    @Override
    public void onCloseLive() {
        // The close button calls the listener with false, while an H5 close request passes true.
        if (playView.closeLiveListener != null) {
            playView.closeLiveListener.onCloseClick(false);
        }
    }

    protected void bindFeedData(String relateId, LiveFeed feed, AuchorBean author) {
        // Binds the feed to each part: watches, host focus, guard, input, profile, notice, snaper,
        // buff, gift, recorder, red packet and chip gift. A null feed does nothing.
        LivingLog.debug("LiveBase", "adapterData - " + getClass().getSimpleName());
        if (feed == null) {
            return;
        }
        liveState.updateWatches(feed.watches);
        // Party room feeds skip the host focus view. Elsewhere it shows unless the UI hide control
        // hides it; the author must be non-null here and for the input step.
        if (hostFocusView != null && !feed.isPRoom) {
            hostFocusView.bindFeed(feed);
            hostFocusView.setFollowed(author.followed);
            boolean isHide = playUiHideControl != null && playUiHideControl.isHidden();
            if (!isHide) {
                hostFocusView.setVisibility(View.VISIBLE);
            }
        }
        if (guardManager != null) {
            guardManager.setLiveId(relateId);
            guardManager.setTjdot(feed.tjdot);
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
            profileGroup.setLiveFeed(feed);
        }
        updateFeed(feed.type, relateId);
        updateFansGroupAuthor(author);
        if (noticeGroup != null) {
            noticeGroup.setRelateId(relateId);
            noticeGroup.setAuthorUid(author == null ? "" : author.getUid());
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
            chipGiftContainer.setRoomId(relateId);
            chipGiftContainer.setAuthorId(author == null ? "" : author.getUid());
        }
        // In the Xpack build a public room shows the clickable view and popularity in place of the
        // action button; other rooms show the button.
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

    protected JSONObject forwardToH5Observer(JSONObject data) throws JSONException {
        // Sync data goes to the H5 observer unless a party room is active, in which case null is
        // returned.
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
            playView.dismissPopup();
        }

    }

    protected void bindFeedExtras(LiveFeed liveFeed, AuchorBean authorBean) {
        // Gives the gift panel its fixed panel type 697, the "live" platform with the feed's
        // relate id, the author, and the 3D and virtual gift support.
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
        // Sends the fast gift to the anchor in this room; needs the anchor, the feed and the
        // manager.
        AuchorBean authorBean = anchorBean;
        if (authorBean != null && liveFeed != null && fastGiftManager != null) {
            fastGiftManager.sendGift(playView.getHostActivity(), item, authorBean.getUid(), liveFeed.relateid);
        }
    }

    public void sendChatText(BaseChatText baseChat) {
        // All local chat entries reach the list through this method; nothing happens without a
        // chat manager.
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
        // Adds a fans group notice with the given string as avatar (callers pass the anchor's
        // avatar) as type -106, and shows the host focus view.
        FansGroupNoticeChat chat = new FansGroupNoticeChat();
        chat.setAvatar(uid);
        chat.type = -106;
        hostFocusView.setVisibility(View.VISIBLE);
        sendChatText(chat);
    }

    public void showAddTagDialog(DialogShowListener listener) {
        // One add-tag dialog at a time: the old one is closed before a new one is built for the
        // anchor and room.
        if (addTagDialog != null) {
            addTagDialog.dismiss();
        }
        if (playView != null && playView.getHostActivity() != null && anchorBean != null) {
            addTagDialog = new AddTagDialog(playView.getHostActivity(), anchorBean.getUid(), roomId, listener);
            addTagDialog.show();
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    protected void showProfile3(AuchorBean author) {
        // Opens the card of a user named by H5. In a multi PK the member's live id goes along.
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

    protected JSONObject handleH5Command(JSONObject syncData) {
        // Applies each key of an H5 command. Unknown keys are skipped, and null is returned every
        // time.
        Iterator<String> iterator = syncData.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if ("hideViews".equals(key)) {
                JSONObject jSONObject = syncData.optJSONObject(key);
                updateViewVisibility(jSONObject);
            } else if ("setGameStatus".equals(key)) {
                onStatusChanged(syncData.optInt(key));
            } else if ("showGift".equals(key)) {
                // A signed-out showGift request goes to login and returns at once, so keys after
                // it are not applied.
                if (!UserUtilsLite.isLogin()) {
                    if (this.playView != null && this.playView.getHostActivity() != null) {
                        ActivityJumpUtils.jumpLoginActivity(this.playView.getHostActivity());
                    }
                    return null;
                }
                LogManager.getInstance().i("H5ShowGift", syncData.toString());
                JSONObject data = syncData.optJSONObject(key);
                // type defaults to 1 and uid to null. onCustomEvent, a hook here, gets them with
                // the "pk" object.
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
                    String clickUser = data.optString("user");
                    if (!TextUtils.isEmpty(clickUser)) {
                        AuchorBean author = JSONUtils.fromJson(AuchorBean.class, clickUser);
                        if (author != null) {
                            showProfile3(author);
                        }
                    }
                }
            } else if ("showMediaOptionsView".equals(key)) {
                // showMediaOptionsView true opens the media options and false closes them.
                boolean show = syncData.optBoolean(key);
                if (show) {
                    multiPkGroup.showMediaOptions(this.playView.getHostActivity());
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

    @Override
    public void handleMessage(Message msg) {
        // Runs the handler's messages on the main looper; a null message is ignored.
        if (msg != null) {
            switch (msg.what) {
                // closes the guess dialog unless the user is operating it
                case 100:
                    if (guessDialog != null && !guessDialog.isTouchActive()) {
                        Utils.dismissDialog(guessDialog);
                    }
                    return;
                // The automatic guess step, once per play view and never in a multi PK. It marks
                // the guess as shown, reports it, and schedules message 100 to close the dialog
                // 5000 ms later.
                case 102366:
                    if (playView.autoGuessShown || canShowPk()) {
                        return;
                    }
                    playView.autoGuessShown = true;
                    LiveGuessManagerKt.reportGuessShow(AppEnvLite.getContext(), "auto");
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 5000);
                    PreferenceManager.setGuessShown(true);
                    return;
                // The scheduled recommendation is skipped when a guess dialog was already shown or
                // in a multi PK. Otherwise it shows the dialog and closes it 7000 ms later.
                case 102367:
                    if (playView != null && playView.guessDialogShown || canShowPk()) {
                        return;
                    }
                    LiveGuessManagerKt.reportGuessShow(AppEnvLite.getContext(), "auto");
                    showRecommend();
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 7000);
                    PreferenceManager.setGuessShown(true);
                    return;
                case 103:
                    // Closes the host focus tip; the fans group sign remind sends this message.
                    hostFocusView.dismissTip();
                    handler.removeMessages(103);
                    return;
                default:
                    return;
            }
        }
    }

    protected void dispatchNotice(BaseChat baseChat) {
        // Adds a chat to the notice provider when one exists.
        Provider<Object, Notice> provider = playView.noticeProvider;
        if (provider != null) {
            provider.add(baseChat);
        }

    }

    public void showProfileCard(final String uid, final String displayUid, final String verifiedName, final String liveId, final AuchorBean authorBean, final boolean fromAuthorIcon) {
        // Opens a user card, but only once an anchor with a uid is set. The feed's author gets the
        // author card with the feed's location, and others get the user card.
        if (profileGroup != null && anchorBean != null && !TextUtils.isEmpty(anchorBean.uid)) {
            boolean isFeedAuthor = false;
            if (uid != null && liveFeed != null && uid.equals(liveFeed.getAuthorId())) {
                isFeedAuthor = true;
            }
            if (isFeedAuthor) {
                String location = liveFeed != null ? liveFeed.location : "";
                profileGroup.showAuthorCard(uid, displayUid, verifiedName, authorBean, liveId, isFeedAuthor, location);
            } else {
                profileGroup.showUserCard(uid, displayUid, verifiedName, authorBean, liveId);
            }
        }
    }

    protected JSONObject forwardToMultiPk(JSONObject data) throws JSONException {
        // Forwards H5 data to the multi PK group unless a party room is active; null is returned
        // every time.
        if (!ProomStateGetter.getInstance().isProomActive() && multiPkGroup != null) {
            multiPkGroup.onH5Data(data);
        }
        return null;
    }

    public void showProfileCardWithPermission(String displayUid, String nickname, String headIcon, AuchorBean feedAuthor, String scene, PRoomPermission permission, String voteValue, String liveState, String roomId, boolean isProomFinderHost) {
        // The permission card; its last argument is true outside party rooms.
        if (profileGroup != null && anchorBean != null && !TextUtils.isEmpty(anchorBean.uid)) {
            profileGroup.showProfileWithPermission(displayUid, nickname, headIcon, feedAuthor, scene, permission, voteValue, liveState, roomId, isProomFinderHost, !isPartyRoom());
        }
    }

    public void scheduleGuessCheck() {
        // Schedules message 102367 one second later, replacing one that is already pending.
        handler.removeMessages(102367);
        handler.sendEmptyMessageDelayed(102367, 1000);
    }

    @Override
    public void onEnlargeClick() {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "view_enlarge");
        if (isLandscapeSupported()) {
            playView.switchLandscape(true);
        }
    }

    public void checkNobleInvisible() {
        // The first of the callbacks that lead here ends noble invisibility: the flag is cleared,
        // the screenshot tip shown and the room entry reported. While the flag is off nothing
        // happens.
        if (!NobleInvisibleHelper.isNobleInvisible()) {
            return;
        }
        NobleInvisibleHelper.setNobleInvisible(false);
        showScreenShot();
        reportJoinRoom();
    }

    protected boolean blockIfMultiPk() {
        // In a multi PK a toast appears and true is returned; needs liveState.
        if (liveState.isMultiPk) {
            ToastUtils.showToast(AppEnvLite.getContext(), R.string.multi_pk_unsupported);
            return true;
        }
        return false;
    }

    public void dismissGuessDialog() {
        // chatEnabled stays true afterwards, since nothing in this class sets it back, so
        // showGuessDialog returns early from then on.
        chatEnabled = true;
        if (guessDialog != null) {
            Utils.dismissDialog(guessDialog);
            guessDialog = null;
        }
    }

    public void applyScreenClear(boolean activated) {
        // Sets buffEnabled, then hides the overlay (true) or restores it (false). Restored views
        // respect their H5 hide flags and the room type.
        LivingLog.debug("LiveBase", "clearScreen - " + getClass().getSimpleName());
        LogManager.getInstance().d("clear screen");
        this.buffEnabled = activated;
        if (activated) {
            if (this.gradualLayout != null) {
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
                subscriptControl.setVisibility(false);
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
                giftGroup.setVisible(false);
                giftGroup.clearCaches();
            }
            if (playView.chipGiftContainer != null) {
                playView.chipGiftContainer.clearAll();
            }
            if (lazyViewHolder != null) {
                lazyViewHolder.removeAllViews();
            }
            if (playView != null) {
                playView.clearScreenViews();
            }
            if (playView.h5NativeView != null) {
                playView.h5NativeView.setVisibility(View.GONE);
            }
        } else {
            if ((gradualLayout != null) && (playUiHideControl == null || !playUiHideControl.isGradualHidden())) {
                gradualLayout.setVisibility(View.VISIBLE);
            }
            if (hostFocusView != null) {
                hostFocusView.setContentVisible(true);
            }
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
                boolean h = playUiHideControl != null && playUiHideControl.isSubscriptHidden();
                boolean i = (liveState != null && liveState.isPK());

                if (!h && !i) {
                    this.subscriptControl.setVisibility(true);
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
                giftGroup.setVisible(true);
            }
            if (playView.h5NativeView != null) {
                playView.h5NativeView.setVisibility(View.VISIBLE);
            }
        }
        // Shared parts follow the flag either way: send-together button, snaper, red packet, fly
        // screen, recorder, notices, gifts, bottom bar, living back, stickers and hot words.
        if (playView.sendTogetherButton != null) {
            playView.sendTogetherButton.setClearScreen(buffEnabled);
        }
        if (snaper != null) {
            snaper.setClearScreen(activated);
        }
        if (redPacketGroup != null) {
            redPacketGroup.setClearMode(buffEnabled);
        }
        if (flyManager != null) {
            flyManager.setVisible(!activated);
        }
        if (recorderGroup != null) {
            recorderGroup.setClearScreen(activated);
        }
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
            stickerManager.setContainerVisible(!activated);
        }
        if (hotWordView != null) {
            hotWordView.onClearScreen(activated);
        }
        // Un-clearing also shows the top and headline parts.
        if (!activated) {
            showComponents(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The guess button opens a new dialog that closes on an outside touch; the enlarge button
        // goes to onEnlargeClick.
        int id = v.getId();
        if (id == R.id.btn_guess) {
            if (guessDialog != null && guessDialog.isShowing()) {
                return;
            }
            LiveGuessManagerKt.reportGuessShow(AppEnvLite.getContext(), "click");
            LiveChannelDataLoader.ChannelLoadHelper channelLoadHelper;
            // The host serves as the channel loader only when it implements ChannelLoadHelper.
            if (this.playView == null || !(this.playView.getHostActivity() instanceof LiveChannelDataLoader.ChannelLoadHelper)) {
                channelLoadHelper = null;
            } else {
                channelLoadHelper = (LiveChannelDataLoader.ChannelLoadHelper) this.playView.getHostActivity();
            }
            DispatchChannelInfo dci = this.playView.getChannelInfo();
            guessDialog = new LiveGusseDialog(this.playView.getHostActivity(), roomId, dci, channelLoadHelper);
            guessDialog.setPublicRoom(liveState.isPRoom);
            guessDialog.setCanceledOnTouchOutside(true);
            guessDialog.setStateListener(new LiveGusseDialog.StateGetListener() {
            // A running link or PK counts as connecting while the dialog decides whether to
            // switch rooms.
            @Override
            public boolean isConnecting() {
                return LiveBase.this.playView != null && LiveBase.this.playView.stateGetter != null
                        && LiveBase.this.playView.stateGetter.isRunning();
            }


                @Override
                public boolean isActive() {
                    // Reports inactive when no state getter exists outside the party room (LivePRoomBase).
                    if (!(LiveBase.this instanceof LivePRoomBase) && LiveBase.this.playView.stateGetter == null) {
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
            // A manual open cancels the automatic guess step and the pending close.
            handler.removeMessages(102366);
            handler.removeMessages(100);
            if (!PreferenceManager.isGuessShown()) {
                PreferenceManager.setGuessShown(true);
            }
        } else if (id == R.id.btn_enlarge) {
            onEnlargeClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage message) {
        // Push messages of type 363 reload the fast gift.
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

    protected void onUserUpdate(UserBean user) {
        // A user update for the anchor hides the follow button. onUnfollowed then runs
        // onFollowResult with false for that user.
        if (anchorBean != null && TextUtils.equals(anchorBean.getUid(), user.mUserId) && hostFocusView != null) {
            hostFocusView.showFollowButton(false);
        }
        onUnfollowed(user);
    }

    private String lastTag = "";
    private String lastSource = "";
    private String lastExtra = "";
    private final String sourceName;

    @Override
    public void showInputPanel(boolean isShowFastGift) {
        // Opens the chat input. Where real-name checks are on and the room's realNameVerType is 0,
        // an unverified viewer gets the real-name page.
        if (UserUtilsLite.isLogin()) {
            //实名认证
            if (PreferenceManager.isRealNameVerifyEnabled()) {
                if (liveState.realNameVerType == 0 && !UserUtilsLite.isRealNameVerified()) {
                    playView.openRealNameUnapply();
                    return;
                }
            }

            String clickMethod = "聊天框";

            if (liveState.watchLand) {
                DisplayUtils.setFullScreen(playView.getHostActivity(), false);
            }

            if (editInputView != null) {
                editInputView.setInputVisible(true);
                // true opens the emoji panel and reports 快捷表情 as the method; false opens the
                // keyboard with 聊天框.
                if (isShowFastGift) {
                    editInputView.setLandscape(playView.isLandscape()); editInputView.showEmojiPanel();
                    clickMethod = "快捷表情";
                } else {
                    editInputView.setLandscape(playView.isLandscape()); editInputView.showKeyboardInput();
                }
                onChatInputClick(clickMethod);
                WatchRoomPopupManager pm = playView.popupManager;
                if (pm != null) {
                    pm.dismissCurrent();
                }
            }
            // The bottom bar hides while the input is open. With fly cards left, the fly comment
            // counts as shown.
            if (bottomActionManager != null) {
                bottomActionManager.setVisible(false);
            }
            if (UserUtils.getFlyCardCount() > 0) {
                PreferenceManager.setFlyCommentShown(true);
            }
            if (bottomActionManager != null) {
                bottomActionManager.refreshChatTip();
            }

        } else {
            ActivityJumpUtils.jumpLoginActivity(playView.getHostActivity());
        }
        // The landscape chat event is counted even for a signed-out viewer.
        if (liveState.watchLand) {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_chat");
        }
    }

    public void updateData(LiveStateBean stateBean) {
        // Refreshes the room from a new valid bean without initData's one-time setup; the feed
        // must not be null.
        if (stateBean == null || !stateBean.isValid()) {
            return;
        }
        LivingLog.debug("LiveBase", "updateData - " + this.getClass().getSimpleName());
        liveState = stateBean;
        liveState.setOnLiveDataChangeListener(liveDataChangeListener);
        roomId = stateBean.mRelateId;
        anchorBean = stateBean.mAuthorBean;
        LogManagerLite.getInstance().i("LiveBase",  "updateData mAuthorBean = " + anchorBean);
        LivingLog.debugWithStack("LiveBase", "mAuthorBean = " + anchorBean, new Exception("applyJoinLog"));
        liveFeed = stateBean.mLiveFeed;
        isAuthor = anchorBean != null && TextUtils.equals(anchorBean.getUid(), UserUtilsLite.getUserId());
        syncPullSupport.setRoomId(roomId);

        // The special and party room flags are copied from the feed onto the state.
        liveState.isSpecial = liveFeed.isSpecial();
        liveState.setPartyRoom(liveFeed.isPartyRoom());

        refreshUserList();

        if (h5WatchGroup != null) {
            h5WatchGroup.updateRoomInfo(UserUtils.getToken(), anchorBean, roomId, liveFeed.publicroom);
        }

        bindFeedData(roomId, liveFeed, anchorBean);

        // A share red packet shows only when the feed has one with its info.
        if (liveFeed.hasShareRedpacket()) {
            if (liveFeed.share_redpacket_info != null) {
                if (redPacketGroup != null) {
                    redPacketGroup.showShareRedPacket(liveFeed.share_redpacket_info);
                }
            }
        }
        updateGuessLikeShow();

    }

    @Override
    public void refreshExternalGiftSequence() {
        // Requests the external gift sequence for the anchor, platform, room and party room; any
        // missing part skips it.
        if (externalGiftManager == null || playView == null || liveState == null || anchorBean == null) {
            return;
        }
        String proomId = liveState.getProomId();
        externalGiftManager.requestGiftSequence(playView.getHostActivity(), anchorBean.uid, liveState.getGiftPlatform(), roomId, proomId);
    }

    public void release() {
        // Full teardown. onDestroy runs first while the parts are bound, then the sync support
        // unregisters, handler messages and the event bus are cleared, and the state is destroyed.
        LivingLog.debug("LiveBase", "destroy");
        onDestroy();
        syncPullSupport.unregister();
        syncPullRegistered = false;
        if (handler != null) {
            handler.removeCallbacks(joinQuitRunnable);
            handler.removeMessages(102367);
            handler.removeMessages(100);
        }
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        if (liveState != null) {
            liveState.destroy();
        }
        if (coverImage != null) {
            coverImage.removeCallbacks(hideCoverRunnable);
        }

        // After this, handlers find null parts and skip. setRootLayout does not rebind, since
        // playView stays set.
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
        // Only balance type 250 is handled. Price "2" spends fly cards, floored at 0: 3 cards
        // minus 5 gives 0. Any other price takes the fly comment price off the wallet balance.
        if (balanceType == 250) {
            if (TextUtils.equals("2", batteryPrice)) {
                int balance = UserUtils.getFlyCardCount();
                if (balance > 0) {
                    int price = FlyCommentManager.getInstance().getRequiredCardCount();
                    balance -= price;
                    if (balance < 0) {
                        balance = 0;
                    }
                    UserUtils.setFlyCardCount(balance);
                    if (playView != null && playView.editInputView != null) {
                        playView.editInputView.refreshFlyCardCount();
                    }
                }

            } else {
                WalletManager.setBalance(UserUtilsLite.getUserId(),
                        WalletManager.getBalance(UserUtilsLite.getUserId()) - FlyCommentManager.getInstance().getPrice(),
                        isPRoom());
            }
        }
    }

    public void appendDispatchList(List<LiveFeed> more, boolean isOpenlive, boolean isLastPage) {
        // Appends more feeds to the channel and to the open guess dialog; the last-page flag goes
        // to the dialog.
        DispatchChannelInfo channelInfo = playView.getChannelInfo();
        if (channelInfo != null) {
            channelInfo.appendLiveList(more, isOpenlive);
        }
        if (guessDialog != null && channelInfo != null) {
            guessDialog.appendFeeds(channelInfo.getDispatchFeeds(), channelInfo.getMore(), isLastPage);
        }
    }

    protected void onFollowResult(boolean hasFollow, UserBean user) {
        // A failed follow of this anchor shows its error message, or a default toast, and stops.
        if (hasFollow) {
            if (anchorBean != null && TextUtils.equals(anchorBean.getUid(), user.mUserId)) {
                if (user.errno != 0) {
                    if (TextUtils.isEmpty(user.errmsg)) {
                        ToastUtils.showToast(BaseApplication.getContext(), com.bralefen.im.R.string.follow_failed);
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
                    boolean isVip = VipMemberManager.getInstance().hasPrivilege(UserUtils.getVipMember()) && UserUtils.isVipEnabled();
                    // Non-VIP viewers are offered the fans group 5000 ms after following. The
                    // loading flag keeps a second offer from being scheduled until the first has
                    // run.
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

            // Any successful follow shows a toast and marks the user followed in the gift panel,
            // red packet and PK groups.
            ToastUtils.showToast(playView.getHostActivity(), com.bralefen.im.R.string.follow_success);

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
            // An unfollow clears the anchor's follow state and marks the user unfollowed in the
            // gift and PK groups.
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

    public void onGiftReceived2(ChatGift gift) {
        // Entry for each received gift: the subclass's onGiftReceived sees it first, then income,
        // effect and buff handling follow.
        if (gift == null)
            return;

        if (gift.type == 29) {
            // Type 29 gifts are dropped in rooms with more than 10000 watchers when less than 300000 ms
            // (five minutes) have passed since lastGiftTime was last set.
            if (liveState.getWatches() > 10000 && System.currentTimeMillis() - lastGiftTime < 300000) {
                return;
            }
            lastGiftTime = System.currentTimeMillis();
        }

        onGiftReceived(gift);

        // Income and effects need a sender, receiver and gift bean. Gifts add income and play
        // their effect; sun gifts only play it.
        if (gift.mAuthorBean != null && gift.mReceiver != null && gift.mGiftBean != null) {
            if (gift.mGiftBean.isGift()) {
                updateGiftIncome(gift);
                onGiftEffect(gift);
            } else if (gift.mGiftBean.isSunGift()) {
                onGiftEffect(gift);
            }

            // A buff gift taken by the buff manager refreshes the panel's buff and the pendant.
            if (buffGiftManager != null && buffGiftManager.handleBuffGift(gift, !isPRoom())) {
                if (giftView != null) {
                    giftView.refreshBuff(false);
                }
                if (guardManager != null) {
                    guardManager.refreshPendant();
                }
            }
        }
    }

    protected void reportFinderEvent(int type) {
        // Reports a finder event with the host's feed id and source tag, 0 and empty for other
        // hosts. Without event data nothing is sent.
        long feedId = 0;
        String tag = "";
        if (playView != null && playView.getHostActivity() instanceof WatchesListActivity) {
            feedId = ((WatchesListActivity) playView.getHostActivity()).getFeedId();
            tag = ((WatchesListActivity) playView.getHostActivity()).getSourceTag();
        }
        LiveRoomCommonEventData data = playView.getLiveRoomEventData();
        if (data != null) {
            FinderEventsManager.reportLiveRoomEvent(data, type, feedId, tag);
        }
    }

    protected void updateGiftIncome(ChatGift gift) {
        // Gifts to the anchor add to the day's income, keyed by the creation date formatted as
        // yyyyMMdd and parsed to a number. GiftConstant.INCOME_DEFAULT_DAY is used when parsing fails.
        if (anchorBean != null && TextUtils.equals(anchorBean.uid, gift.mReceiver.getUid())) {
            String curDate = TimeUtils.format(gift.creatime, "yyyyMMdd");
            long curDayIncome = NumberUtils.parseLongOr(curDate, GiftConstant.INCOME_DEFAULT_DAY);
            if (liveState != null) {
                liveState.updateIncome(curDayIncome, gift.getIncome());
            }
        } else if (TextUtils.equals(UserUtilsLite.getUserId(), gift.mReceiver.getUid())) {
            // A gift to the viewer sets their balance to receiverBalance and posts a successful
            // ChargeResult with that amount.
            WalletManager.setBalance(UserUtilsLite.getUserId(), gift.receiverBalance, isPRoom());
            ChargeResult event = new ChargeResult();
            event.success = true;
            event.amount = gift.receiverBalance;
            EventBusManager.getInstance().getBus().post(event);
        }
    }

    public void handleEnterRoom(IJoinQuit item) {
        // Handles entry effects (type 10) and the user list's knight group (type 1401); other
        // types are ignored.
        int type = item.getType();
        switch (type) {
            case 10:
                AuchorBean info = item.getAuchorBean();
                if (info == null) {
                    return;
                }
                // Entry effects are skipped in a party room, while the H5 activity area shows, and
                // while the comment area is blocked.
                if (ProomHelper.isInProom()) {
                    return;
                }
                if (H5ActivityAreaBlock.visible) {
                    return;
                }
                if (CommentAreaBlockManager.isBlocked) {
                    return;
                }
                // The viewer's own entry gets vehicle_enable from a mount or voice mount id. Until
                // the room's views are ready, it is kept and retried after 1000 ms, and each retry
                // does the same until they are ready.
                if (UserUtils.isSelf(info)) {
                    info.vehicle_enable = (info.equipments != null && info.equipments.activity != null
                            && ((info.equipments.activity.mounts != null && !TextUtils.isEmpty(info.equipments.activity.mounts.id))
                            || (info.equipments.activity.mounts_voice != null && !TextUtils.isEmpty(info.equipments.activity.mounts_voice.id))));
                    if (!LiveRoomViewsState.INSTANCE.getReadyFlag().get() && handler != null) {
                        joinQuit = item;
                        handler.removeCallbacks(joinQuitRunnable);
                        handler.postDelayed(joinQuitRunnable, 1000);
                        LogManager.getInstance().i(LiveRoomViewsState.INSTANCE.getLogTag(), "自己进场，js未回调，等");
                        return;
                    }
                } else {
                    // Other users' entries are dropped until the views are ready.
                    if (!LiveRoomViewsState.INSTANCE.getReadyFlag().get()) {
                        LogManager.getInstance().i(LiveRoomViewsState.INSTANCE.getLogTag(), "他人进场，js未回调，扔");
                        return;
                    }
                }
                if (tuhaoEnterView == null) {
                    return;
                }
                // Mount entries, tuhao medals above 1 for non-official users, and bosses get the
                // tuhao entry. A boss with no club info or a club level below 4, such as 3, loses
                // the boss flag first.
                if (info.isMountEnterEquipmentEnable() || (info.getTuHaoMedal() > 1 && !info.isOfficial()) || info.isBoss) {
                    info.newbiew = false;
                    info.isNewNoble = false;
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
                    // Invites and new nobles get their own entries. A newbie entry shows only for
                    // the viewer.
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
                // Shows the knight group in the user list when the chat carries one to display,
                // otherwise clears it.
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
        // Copies the H5 gift capability of one member, keyed by uid: a non-empty title, and pos
        // when present.
        if (info == null || anchorBean == null) {
            return;
        }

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
        // Adds each chat to the list after routing some types to the fly screen.
        switch (chatText.type) {
            // Type 9 chats with a gift level or gift comment go to the fly screen.
            case 9:
                if (chatText instanceof ChatMsg) {
                    ChatMsg msg = (ChatMsg) chatText;
                    if (msg.giftLevel > 0 || msg.giftComment > 0) {
                        if (flyManager != null) {
                            flyManager.addGiftMsg(msg);
                        }
                    }
                }
                break;
            // Type 36 chats fly when the author's level reaches the threshold. A higher level for
            // the viewer is stored and onStartLive is called.
            case 36:
                if (chatText.type == 36) {
                    if (chatText.mAuthorBean != null) {
                        if (chatText.mAuthorBean.level >= PreferenceManager.getFlyLevelThreshold()) {
                            if (flyManager != null) {
                                flyManager.addChatText(chatText);
                            }
                        }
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
            // Fans group level chats go to the fly screen.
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

        sendChatText(chatText);
    }

    protected void forwardJsonData(JSONObject json) {
        // Sync JSON goes to the H5 observer and the PK controller unless the viewer is in a party
        // room.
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
        if (watchMoreListener != null) {
            watchMoreListener.onWatchMoreClick();
        }
    }

    public void dispatchOtherChat(BaseChat chat) {
        // Routes chats that are not plain messages by type; unknown types are ignored.
        if (chat instanceof ChatPk || chat instanceof ChatLink) {
            LogManager.getInstance().i("pk_new", "LiveBase>dispatchOther>chat-pktype:" + chat.type);
        }
        switch (chat.type) {
            // At the live's end the snaper and share group are told, the anchor's charm is copied
            // from a status chat, and the finish view shows.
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
            // Pause and resume mark the feed and tell the state listener.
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
            // Kick-out: the room is released, the host finished and a toast shown. The minimized
            // watch is told to close with state 0.
            case 37:
                release();
                this.playView.getHostActivity().finish();
                if (chat instanceof ChatKickOut) {
                    ToastUtils.showToast(AppEnvLite.getContext(), ((ChatKickOut) chat).text);
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.kicked_out_tip));
                }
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
                    if (this.anchorBean != null && TextUtils.equals(this.anchorBean.getUid(), pay.mReceiver.getUid())) {
                        // The creation time is formatted as yyyyMMdd and read as a number, giving
                        // an eight-digit day key that grows with the date. If parsing fails,
                        // GiftConstant.INCOME_DEFAULT_DAY is used.
                        long curDay = NumberUtils.parseLongOr(TimeUtils.format(pay.creatime, "yyyyMMdd"), GiftConstant.INCOME_DEFAULT_DAY);
                        // the sender's own payment is not counted again here
                        if (this.liveState != null && !UserUtilsLite.getUserId().equals(pay.mSender.getUid())) {
                            this.liveState.updateIncome(curDay, pay.receiver_income_p_seven_days);
                        }
                    }
                }
                return;
            // World gifts become notices outside party rooms and need a sender, receiver and gift.
            case 68:
                if (!isPartyRoom()) {
                    if ((chat instanceof ChatGiftWorld)) {
                        ChatGiftWorld world = (ChatGiftWorld) chat;
                        if (!(world.mAuthorBean == null || world.mReceiver == null || world.mGiftBean == null)) {
                            if (this.playView.noticeProvider != null) {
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
                    if (this.giftGroup != null && this.giftGroup.checkDelayReceiver(delay.receiverid, UserUtilsLite.getUserId(), true)) {
                        ToastUtils.showToast(AppEnvLite.getContext(), chat.text);
                    }
                }
                return;
            // Shared videos fly only outside landscape, with the anchor as receiver.
            case 84:
                BaseStateBean baseStateBean = this.liveState;
                if (baseStateBean == null || !baseStateBean.watchLand) {
                    if (chat instanceof ChatShareVideo) {
                        ChatShareVideo shareVideo = (ChatShareVideo) chat;
                        if (this.flyManager != null) {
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
                    this.h5WatchGroup.onChatMessage(chat);
                    return;
                }
                return;
            case 105:
                forwardChatToH5(chat);
                return;
            // Gift income counts only for gifts to this anchor.
            case 110:
                if ((chat instanceof ChatGift)) {
                    ChatGift giftChat = (ChatGift) chat;
                    if (giftChat.mReceiver != null && giftChat.mGiftBean != null && giftChat.mGiftBean.isGift()) {
                        if (this.anchorBean == null || !TextUtils.equals(this.anchorBean.uid, giftChat.mReceiver.uid)) {
                            return;
                        }
                        long curDay = NumberUtils.parseLongOr(TimeUtils.format(giftChat.creatime, "yyyyMMdd"), GiftConstant.INCOME_DEFAULT_DAY);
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
            // Types 131 and 399 with a room effect play it instead of the notice. Type 123 in a
            // party room is dropped.
            case 123:
            case 131:
            case 399:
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
            // Chip gifts are stamped with the anchor and room before the container plays them.
            case 144:
                if ((chat instanceof ChatChipGift)) {
                    ChatChipGift chipGift = (ChatChipGift) chat;
                    ChipGiftBean chipGiftBean = chipGift.chipGiftBean;
                    if (this.anchorBean != null) {
                        chipGiftBean.uid = this.anchorBean.uid;
                    }
                    chipGiftBean.roomid = this.roomId;
                    this.playView.chipGiftContainer.receiveChipGift(chipGiftBean);
                    return;
                }
                return;
            // Stream chats are ignored while sync-pull compat is on.
            case 154:
                if (isSupportedTag("ChatState.ChatType.TYPE_STREAM-- currentCompatState==")) {
                    return;
                }
                if ((chat instanceof ChatStream)) {
                    ChatStream stream = (ChatStream) chat;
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
            // Subscript chats go to the subscript control.
            case 265:
            case 269:
            case 270:
                this.subscriptControl.handleChateBean(chat);
                return;
            case 275:
                if ((chat instanceof ChatRenqiRedPacket)) {
                    this.redPacketGroup.handleChat(chat);
                    return;
                }
                return;
            case 278:
                if (chat instanceof ChatFansGroupRemind) {
                    ChatFansGroupRemind remind = (ChatFansGroupRemind) chat;
                    if (!(remind.anchor == null || this.anchorBean == null || !remind.anchor.equals(this.anchorBean.getUid()))) {
                        showFansGroupRemind(remind);
                        return;
                    }
                    return;
                }
                return;
            case 279:
                if ((chat instanceof ChatFollowMsg)) {
                    if (((ChatFollowMsg) chat).isFollowed()) {
                        this.hostFocusView.setFollowed(true);
                    }
                    this.hostFocusView.refresh();
                    return;
                }
                return;
            // The fans group sign remind for this anchor closes the host focus tip. It then opens
            // the dialog, refreshes an open one, or queues it while dialogs are held back.
            case 280:
                if (chat instanceof ChatFansGroupSignRemind) {
                    ChatFansGroupSignRemind remind = (ChatFansGroupSignRemind) chat;
                    if (!(remind.anchor == null || this.anchorBean == null || !remind.anchor.equals(this.anchorBean.getUid()))) {
                        FragmentActivity activity = this.playView.getHostActivity();
                        if ((activity instanceof FragmentActivity) && !isPRoom()) {
                            FragmentManager fm = activity.getSupportFragmentManager();
                            Fragment f = fm.findFragmentByTag("FansGroupDialogFragment");
                            this.handler.sendEmptyMessage(103);
                            if (f == null) {
                                // while dialogs are held back, queue the fans group dialog instead of showing it
                                if (DialogDisturbWatcher.getInstance().isDisturbing()) {
                                    // The queued bean uses type 888888 and an end time in seconds:
                                    // now plus the remind's expire, or 300 without disturb info.
                                    PushActiveDialogBean bean = new PushActiveDialogBean();
                                    bean.mAuthorId = remind.anchor;
                                    bean.mType = 888888;
                                    if (remind.disturb != null) {
                                        bean.mode = remind.disturb.mode;
                                        bean.endtime = (System.currentTimeMillis() / 1000) + remind.disturb.expire;
                                    } else {
                                        bean.endtime = (System.currentTimeMillis() / 1000) + 300;
                                    }
                                    DialogDisturbWatcher.getInstance().saveDialogBean(bean);
                                    return;
                                }
                                FansGroupDialogFragment.show(activity, remind.anchor);
                                return;
                            } else if (f instanceof FansGroupDialogFragment) {
                                ((FansGroupDialogFragment) f).refresh();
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
                    this.userListAdapter.setData(this.liveState.mUserList, this.liveState.mNamingList);
                    return;
                }
                return;
            case 290:
                if (chat instanceof ChatUpdateHeat) {
                    if (this.popularityAnimView != null) {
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
                if (((ChatProgramNotice) chat).msgType == 3) {
                    ToastUtils.showToast(AppEnvLite.getContext(), chat.text);
                    return;
                }
                return;
            // A scroll lock change reads the stored lock for the anchor and the chat's room.
            case 1402:
                if (this.anchorBean != null) {
                    if (PreferenceManager.isScrollLocked(this.anchorBean.uid, chat.roomId)) {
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
            // Error 1614 closes the room the same way as a kick-out, showing the server's message.
            case 10001:
                if (chat.errno == 1614) {
                    release();
                    if (!TextUtils.isEmpty(chat.errmsg)) {
                        ToastUtils.showToast(AppEnvLite.getContext(), chat.errmsg);
                    }
                    this.playView.getHostActivity().finish();
                    MinisizeWatchInfo watchInfo2 = new MinisizeWatchInfo();
                    watchInfo2.setState(0);
                    EventBusManager.getInstance().getBus().post(watchInfo2);
                    return;
                }
                return;
        }
    }

    protected void setHostFocusNumber(long number) {
        // Shows the follow count as text.
        HostFocusView hostFocusView2 = this.hostFocusView;
        if (hostFocusView2 != null) {
            hostFocusView2.setFocusNumber(number + "");
        }
    }

    public void leaveLiveRoom() {
        // Leaving in portrait, outside party rooms and active public rooms, shows the guess dialog
        // and cancels the automatic steps.
        if (this.liveState != null && !this.liveState.watchLand && !isPartyRoom() && !ProomStateGetter.isProomActive()) {
            updateUi(false);
            this.handler.removeMessages(102366);
            this.handler.removeMessages(100);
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
        if (this.playView.upvoteOtherSurface != null) {
            this.playView.upvoteOtherSurface.receiveUpvote(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LiveRoomViewsEvent liveRoomViewsEvent) {
        // The top is a fraction of the screen height: 0.25 on a 1920 px screen gives a 480 px
        // margin.
        int top1 = (int) (liveRoomViewsEvent.getTop() * DisplayUtils.getScreenHeight());
        LivingLog.log("LiveRoomViewsEvent", " liveRoomViewsEvent:" + liveRoomViewsEvent + ",marginTop:" + top1);
        if (TextUtils.equals(liveRoomViewsEvent.getType(), "giftChannel")) {
            if (this.giftGroup != null) {
                this.giftGroup.setGiftChannelMargin(top1);
            }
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
        // Layer moves named "h5" pick the H5 video layout.
        if (TextUtils.equals(event.getName(), "h5")) {
            switchLayoutMode(event.getIndex());
        }
    }

    private String link;
    protected boolean started;
    protected boolean stopped;

    private volatile boolean requesting = false;

    protected boolean initialized = false;
    private String savedName = "";
    private String savedId = "";

    private Runnable enterRoomRunnable = new Runnable() {
        @Override
        public void run() {
            handleEnterRoom(joinQuit);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NativeViewInfo content) {
        // H5 native view info binds to the play view's native view.
        if (content == null) {
            return;
        }
        if (playView != null && playView.h5NativeView != null) {
            playView.h5NativeView.bindViewInfo(content);
        }
    }

    private void onReset() {
    }

    public String getAuthorUid() {
        // Empty when no anchor is set.
        return anchorBean == null ? "" : anchorBean.getUid();
    }

    public void onStateChanged(boolean isStart, boolean isResume, boolean success) {
    }

    public abstract void onStopLive();

    public View getOverlayView() {
        return null;
    }

    public String getPageTag() {
        // The room id by default; sent as room_id in the gift filter request.
        return roomId;
    }

    public void onSpecialEvent(int code, String callbackUrl) {
    }

    protected void onViewReady() {
    }

    boolean isAutoScrolling() {
        return false;
    }

    public void setModeListener(ModeListener listener) {
        modeListener = listener;
    }

    public void onLayoutChanged(int mode, int ratio) {
    }

    public boolean isPartyRoom() {
        // Read from liveFeed, not from liveState.
        return liveFeed != null && liveFeed.isPartyRoom();
    }

    public void onSwitchRoom() {
    }

    protected boolean shouldIntercept() {
        return false;
    }

    protected void onButtonClick() {
    }

    protected void onLeaveRoom() {
    }

    public void onNetworkChanged(boolean available) {
    }

    protected void onAfterCreate() {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    void sendSocialEvent(String type, String eventId, JSONObject jsonObject) {
        // Sends a social event through the multi view model.
        multiViewModel.dispatch(type, eventId, jsonObject);
    }

    public void updateUi(boolean isList) {
        // Shows the guess dialog with a newly built dialog. isList false needs the title to be
        // visible.
        showGuessDialog(true, false, isList);
    }

    protected void onRoomDestroy() {
    }

    protected void showAuthorCard(AuchorBean author, boolean isP, String containId) {
        showProfileCard(author.getUid(), author.getDisplayUid(), author.getVerifiedName(), containId, author, isP);
    }

    protected void onStatusChanged(int event) {
    }

    protected void onCustomEvent(int event, String message, JSONObject data) {
    }

    public void showAuthorProfile(AuchorBean author) {
        // Opens the anchor's profile through setAuthorAndPermission with no permission.
        setAuthorAndPermission(author, null);
    }

    protected JSONObject buildPayload(String extra, JSONObject content) {
        return null;
    }

    protected abstract void onGiftReceived(ChatGift gift);

    public void onCountdownText(String message, long timeout) {
    }

    protected void onVirtualReceive(PushVirtualReceiveNotify push) {
    }

    protected abstract void onPrepareLive();

    @Override
    @NotNull
    public WatchMoreWanView getWatchMoreView() {
        // The H5 group's watch-more view; needs h5WatchGroup.
        return h5WatchGroup.getWatchMoreWanView();
    }

    public void onEnterBackground() {
    }

    public void onExitBackground() {
    }

    @Override
    public void onCountdown(long countDown) {
        // Countdown ticks go to onTimeTick, an empty hook in this class.
        onTimeTick(countDown);
    }

    public void onCloseOverlay() {
    }

    protected void onPrepareViews() {
    }

    protected abstract void onStartLive();
    public abstract void onTitleUpdated(String title);

    protected void onReleaseViews() {
    }

    protected abstract void handleBottomAction();

    protected void onTimeTick(long countDown) {
    }

    public void onLiveStateUpdated(LiveStateBean state) {
    }

    public void onFirstFrame() {
    }

    @Override
    public void onBottomAction() {
        // Bottom bar actions go to handleBottomAction.
        handleBottomAction();
    }

    protected void onServerMessage(JSONObject json) {
    }

    public void onRoomReset() {
    }

    // ---- Members the room's listeners above call under these names. ----

    private static void setPendingNickname(LiveBase room, String nickname) {
        // Static setters and getters used by the red packet listener.
        room.pendingNickname = nickname;
    }

    private static void setPendingNote(LiveBase room, String note) {
        room.pendingNote = note;
    }

    private static void setPendingUserName(LiveBase room, String userName) {
        room.pendingUserName = userName;
    }

    private static String getPendingNickname(LiveBase room) {
        return room.pendingNickname;
    }

    private static String getPendingNote(LiveBase room) {
        return room.pendingNote;
    }

    private static String getPendingUserName(LiveBase room) {
        return room.pendingUserName;
    }

    private static void setLoading(LiveBase room, boolean loading) {
        // Cleared by the delayed follow task in onFollowResult.
        room.loading = loading;
    }

    /**
     * Five seconds after a follow, a viewer who still follows this room's anchor (the same signed-in
     * user) is offered the anchor's fans group.
     */
    private static void applyUser(LiveBase room, String uid, UserBean user) {
        if (room.anchorBean == null || user == null || !TextUtils.equals(uid, UserUtilsLite.getUserId())) {
            return;
        }
        if (room.hostFocusView != null && room.hostFocusView.isFollowed()) {
            room.showFansGroupNotice(room.anchorBean.avatar);
        }
    }

    /** Stopping a recording (or a snapshot) brings the room's UI back. */
    private static void applyState(LiveBase room, boolean stop) {
        if (room.playView != null && stop) {
            room.playView.stopRecording();
        }
        room.setUiHidden(false);
    }

    /** A voice (team) room is an audio live. */
    private static boolean checkTeamState(LiveBase room) {
        return AudioLiveStateGetter.getInstance().isAudioLive();
    }

    /** The room has ended: its popups and dialogs close. */
    private static void dismissOverlays(LiveBase room) {
        room.dismissGuessDialog();
        if (room.playView != null) {
            room.playView.dismissPopup();
            room.playView.dismissBottomPanels();
        }
    }

    protected boolean isFollowingAuthor() {
        // Read from the host focus view; false without one.
        return hostFocusView != null && hostFocusView.isFollowed();
    }

    protected void onCloseLive2() {
        onCloseLive();
    }

    protected void onDestroyLive() {
        onRoomDestroy();
    }

    /** A join tip asks the viewer to share the room. */
    protected void onJoinTipClick() {
        onShareClick();
    }

    protected void onPrivateLetterClick() {
        showMessage();
    }

    protected void openGiftPanel() {
        showGiftPanel();
    }

    protected void shareScreenShot(boolean isPlayback) {
        // Shows the screenshot tip when the cover image is bound.
        if (coverImage != null) {
            showScreenShot();
        }
    }

    protected void onChatInputClick(String method) {
        openChatInput(false);
    }

    /** The "guess you like" dialog of this room, with the host's channel loader when it has one. */
    private void createGuessDialog() {
        LiveChannelDataLoader.ChannelLoadHelper channelLoadHelper = null;
        if (playView.getHostActivity() instanceof LiveChannelDataLoader.ChannelLoadHelper) {
            channelLoadHelper = (LiveChannelDataLoader.ChannelLoadHelper) playView.getHostActivity();
        }
        guessDialog = new LiveGusseDialog(playView.getHostActivity(), roomId, playView.getChannelInfo(), channelLoadHelper);
    }

    /** A shown guess dialog cancels the pending automatic one. */
    private void resetDefaults() {
        handler.removeMessages(102366);
        if (playView != null) {
            playView.guessDialogShown = true;
        }
    }

    protected void setAuthorAndPermission(AuchorBean author, PRoomPermission permission) {
        showPRoomProfile(author, permission);
    }

    /** A member of the gift panel's list: their card, with the room they are live in. */
    protected void sendEnterRoom(AuchorBean author, boolean showAddTag, String liveId) {
        showProfileCard(author.uid, author.getDisplayUid(), author.getVerifiedName(), liveId, author, showAddTag);
    }
    // ---- The room's parts and hooks that a party room (LivePRoomBase) shows, hides or overrides. ----

    /** Whether the signed-in user is this room's anchor (set with the room's data). */
    protected boolean isAuthor;
    /**
     * Room parts created in findRoomParts; only topGroup has a view.
     */
    protected LiveRoomPart topGroup;
    protected LiveRoomPart rankGroup;
    protected LiveRoomPart bottomTipsGroup;
    protected LiveRoomPart followGuide;
    protected LiveRoomPart commentGroup;
    protected LiveRoomPart wishGroup;
    protected LiveRoomPart lotteryView;
    protected LiveRoomPart headlineGroup;
    protected LiveRoomPart fansGroup;
    protected LiveRoomPart activityGroup;
    protected LiveRoomPart bottomGroup;
    protected LiveRoomPart pkGroup;
    protected LiveRoomPart pendantView;
    protected LiveRoomPart medalGroup;
    protected LiveRoomPart luckyGroup;
    protected View bannerView;
    protected View topBarView;
    protected View sofaView;
    protected View closeView;
    /** The chat list's layout (its top margin places the gift rows above the seats). */
    protected View chatLayout;

    /** The room's sync pulls (room notice, link mic, ...) come in through onSyncPull. */
    private final SyncPullSupport syncPullSupport = new SyncPullSupport(new SyncPullSupport.SyncSupportListener() {
        @Override
        public void onSyncPull(String key, SyncPullBean bean) {
            LiveBase.this.onSyncPull(key, bean);
        }
    }, null);
    /**
     * Set by the first register in initData and cleared by release.
     */
    private boolean syncPullRegistered;

    /** The overlay's parts, each over the overlay's view of it (none where the overlay has none). */
    private void findRoomParts() {
        topBarView = playView.topLayout;
        closeView = playView.closeButton;
        chatLayout = playView.gradualLayout;
        sofaView = playView.findViewById(R.id.guard_sofa_container);
        topGroup = new LiveRoomPart(playView.topInfoView);
        commentGroup = new LiveRoomPart(null);
        rankGroup = new LiveRoomPart(null);
        bottomTipsGroup = new LiveRoomPart(null);
        followGuide = new LiveRoomPart(null);
        wishGroup = new LiveRoomPart(null);
        lotteryView = new LiveRoomPart(null);
        headlineGroup = new LiveRoomPart(null);
        fansGroup = new LiveRoomPart(null);
        activityGroup = new LiveRoomPart(null);
        bottomGroup = new LiveRoomPart(null);
        pkGroup = new LiveRoomPart(null);
        pendantView = new LiveRoomPart(null);
        medalGroup = new LiveRoomPart(null);
        luckyGroup = new LiveRoomPart(null);
    }

    /** The room's own layout is set up: its parts report to the room's state listener. */
    public void setupLayout() {
        // Only the top, bottom tips and bottom parts get the state listener. Before findRoomParts
        // has run nothing happens.
        if (topGroup == null) {
            return;
        }
        topGroup.setLiveStateListener(stateListener);
        bottomTipsGroup.setLiveStateListener(stateListener);
        bottomGroup.setLiveStateListener(stateListener);
    }

    /** Undoes a room's layout: the parts report to the room again and the bottom ones show. */
    public void resetLayout() {
        if (topGroup == null) {
            return;
        }
        topGroup.setLiveStateListener(stateListener);
        bottomTipsGroup.setLiveStateListener(stateListener);
        bottomGroup.setLiveStateListener(stateListener);
        // Also shows the bottom tips and bottom parts.
        bottomTipsGroup.setGroupVisibility(View.VISIBLE);
        bottomGroup.setVisible(true);
    }

    /** The overlay's parts come back (after a cleared screen). */
    public void showComponents(boolean componentVisibility) {
        if (topGroup != null) {
            topGroup.setVisible(componentVisibility);
        }
        if (headlineGroup != null) {
            headlineGroup.setVisible(componentVisibility);
        }
    }

    /** A gift panel opened or closed: the bottom bar knows a panel is up. */
    protected void onPanelShown(boolean visible) {
        if (bottomActionManager != null) {
            bottomActionManager.setPanelShowing(visible);
        }
    }

    /** The gift panel of the room, opened on the room's own gift entries. */
    public void showGiftPanel() {
        onGiftButtonClick("notice");
    }

    /** The card of a user tapped in the room. */
    public void showMiniCard(String userId, String displayId, String verifyName, String sourceText, AuchorBean anchor) {
        showMiniCard(userId, displayId, verifyName, sourceText, anchor, null, "", "", "");
    }

    /** A card with what the viewer may do to the person in a party room (no permission: the plain card). */
    public void showMiniCard(String userId, String displayId, String verifyName, String sourceText, AuchorBean anchor,
                             PRoomPermission permission, String scene, String proomId, String liveId) {
        // With no permission the plain card opens with liveId. Otherwise the permission card opens
        // with sourceText as vote value, and proomId and liveId as live state and room id.
        if (permission == null) {
            showProfileCard(userId, displayId, verifyName, liveId, anchor, false);
        } else {
            showProfileCardWithPermission(displayId, verifyName, "", anchor, scene, permission, sourceText, proomId, liveId, false);
        }
    }

    /** The follow state shown for the room's anchor, refreshed with the room's data. */
    public void refreshFollowState() {
        // Party room feeds skip the follow state.
        if (hostFocusView != null && anchorBean != null && liveFeed != null && !liveFeed.isPRoom) {
            hostFocusView.setFollowed(anchorBean.followed);
        }
    }

    /** A user was unfollowed. */
    protected void onUnfollowed(UserBean userBean) {
        onFollowResult(false, userBean);
    }

    /** The feed the room's comments go to. */
    public void updateFeed(int feedType, String feedId) {
        if (commentGroup != null) {
            commentGroup.setFeed(feedType, feedId);
        }
    }

    /** The anchor whose fans group the room offers. */
    public void updateFansGroupAuthor(AuchorBean defaultAuchor) {
        if (fansGroup != null) {
            fansGroup.setAuthor(defaultAuchor);
        }
    }

    /** A room sync pull: a room notice shows as the room's announcement. */
    public void onSyncPull(String type, SyncPullBean bean) {
        // Only a sync pull with a room notice reaches onSyncPullNotice.
        if (bean != null && bean.msg != null && bean.msg.room_notice != null) {
            onSyncPullNotice(type, bean);
        }
    }

    protected void onSyncPullNotice(String type, SyncPullBean syncBean) {
        showAnnouncement(syncBean.msg.room_notice);
    }

    /** The room's collect state changed (the room was collected or uncollected). */
    public void onCollectStateChanged(boolean follow) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProomCollectEventBusBean event) {
        if (event != null) {
            onCollectStateChanged(event.isCollect());
        }
    }

    /** The room's settings (the more dialog's settings entry). */
    protected void showSettingDialog() {
        playView.openWatchSettings();
    }

    /** The avatar frames and other equipment of the viewer. */
    protected void clickAvatorFrame() {
        playView.openEquipment(roomId);
    }

    /**
     * The native link button: the link state is sent again from the anchor's charm_linked value,
     * the buff flag and the feed's all-link flag. It needs both anchor and feed.
     */
    protected void onLinkButtonClick() {
        try {
            // Any exception is ignored.
            if (anchorBean != null && liveFeed != null) {
                onStateChanged(anchorBean.charm_linked, buffEnabled, liveFeed.allLink());
            }
        } catch (Exception e) {
        }
    }

    /** Whether the room turns to landscape on the enlarge button. */
    protected boolean isLandscapeSupported() {
        return true;
    }

    /** The room's watch guides, scheduled when its data is bound. */
    public void showGuide() {
        if (playView != null) {
            // Schedules the play view's watch guides; initData calls this.
            playView.scheduleWatchGuides();
        }
    }

    /** The automatic "guess you like" recommendation. */
    protected void showRecommend() {
        showGuessDialog(false, true, false);
    }

    /** A received gift's effect plays in the gift rows. */
    protected void onGiftEffect(ChatGift gift) {
        // The gift group is created if needed before the gift is added.
        playView.ensureGiftGroup();
        if (giftGroup != null) {
            giftGroup.addGift(gift);
        }
    }

    /** A short tip to the viewer. */
    protected void showTip(String tip) {
        ToastUtils.showToast(AppEnvLite.getContext(), tip);
    }

    /** The room's popups and dialogs close. */
    protected void dismissDialogs() {
        dismissOverlays(this);
    }

    /** The bottom bar's normal buttons show or hide. */
    protected void setNormalMenuVisible(boolean visible) {
        if (bottomActionManager != null) {
            bottomActionManager.setVisible(visible);
        }
    }

    /** The red dot of a pending link request, on the overlay's corner. */
    public void showLinkRedDot(boolean show) {
        if (playView != null && playView.rightCornerImage != null) {
            playView.rightCornerImage.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The viewer is on the mic or off it: gifts and chat follow. */
    public void setLinkMicMode(boolean linking) {
        applyInteractionState(linking);
    }

    /** The room's chat shows or not; the bottom bar's chat entry follows. */
    protected void setChatVisible(boolean visible) {
        if (bottomActionManager != null) {
            bottomActionManager.setChatVisible(visible);
        }
    }

    /** Called first in release(), while the room's parts are still set. */
    public void onDestroy() {
    }

    /** The room's state, for the watch screen's mode dispatch (the play view reads it there). */
    @Override
    public BaseStateBean getState() {
        // Null before initData.
        return liveState;
    }
}
