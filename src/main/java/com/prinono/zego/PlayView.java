/*
 * Runs the overlay drawn over a live room on the watch screen. It is a keyboard-aware layout that
 * inflates its own content off the main thread, then wires chat, gift display, the bottom action
 * bar, H5 panels, red packets, PK and party-room parts to each other and to the host through
 * OnLiveStateListener. The constructor builds the groups and listeners that need no views.
 * inflateAsync, then onLayoutInflated, runs initViews and initGameViews, so members that hold
 * views stay null until inflation ends, and most methods check them. The host calls onEnterRoom
 * and onLeaveRoom as the viewer moves between rooms, and release when the page goes away. Touches
 * pass through a GestureDetector that turns horizontal flings into previous/next swipes and double
 * taps into upvotes, while a WeakHandler on the main looper fires timed guides by message code.
 */
package com.prinono.zego;

import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.live.tips.ProomLinkTips;
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicGroup;
import com.bralefen.detail.refactor.livefeature.proom.ProomWatchGroup;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.engine.glide.GlideImageLoader;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.R;
import com.bralefen.XpackConfig;
import com.bralefen.agoragame.AgoraGameListener;
import android.support.v4.view.AsyncLayoutInflater;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.DragListener;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.base.watchroom.WatchRoomDialogWatcher;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.LiveContributeRankManager;
import com.bralefen.bean.Relay;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.chat.ChatContributeRankInfo;
import com.bralefen.bean.chat.ChatCustomChat;
import com.bralefen.bean.chat.ChatEmperorDragonBegin;
import com.bralefen.bean.chat.ChatEmperorDragonEnd;
import com.bralefen.bean.chat.ChatEmperorExit;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.chat.KnightGroupBusBeanGetter;
import com.bralefen.bean.event.AllowSlideUpDownEvent;
import com.bralefen.bean.event.PlayViewDestroy;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.bossclub.BossClubManager;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.cloudcontrolblock.info.CloudControlBlockInfo;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.Comment.PackageManager;
import com.bralefen.detail.Comment.block.CommentAreaBlockDialog;
import com.bralefen.detail.Comment.block.CommentAreaBlockManager;
import com.bralefen.detail.DispatchChannelInfo;
import com.bralefen.detail.LargeSizeResManager;
import com.bralefen.detail.LiveRoomGuideHelper;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.backpack.BackpackActivityCloseManager;
import com.bralefen.detail.disablefeature.PlayDisableFeatures;
import com.bralefen.detail.emperor.EmperorWorshipData;
import com.bralefen.detail.emperor.EmperorWorshipManager;
import com.bralefen.detail.equipment.MyEquipmentFragment;
import com.bralefen.detail.floatwindow.WatchesLiveFloatWindowHelper;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.fly.FlyView;
import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.GetLinkMembersListener;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.sendTogether.GiftSendTogetherBtnView;
import com.bralefen.detail.livingback.LivingBackFragment;
import com.bralefen.detail.poptips.WatchActivityFlagPopupTips;
import com.bralefen.detail.poptips.WatchCommentPinkPopupTips;
import com.bralefen.detail.poptips.WatchMorePopupTips;
import com.bralefen.detail.poptips.WatchRoomPopupManager;
import com.bralefen.detail.poptips.WatchSixinPopupTips;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.dialog.IRightTopMoreBtnListener;
import com.bralefen.detail.refactor.dialog.LiveChatDialogManager;
import com.bralefen.detail.refactor.dialog.RightTopMoreDialog;
import com.bralefen.detail.refactor.livefeature.LiveBaseHook;
import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceManager;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.actionbar.TaskEventBean;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftWrapper;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.profile.ProfileListener;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.QRCodeUtil;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.detail.view.H5NativeView;
import com.bralefen.detail.view.PRoomTaiView;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dialog.CustomCheckDialog;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.GuideFocusDialog;
import com.bralefen.districtrank.view.LiveHostRankView.LiveHostRankCallback;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.feeds.helper.OneProtectionHelper;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.finder.event.LiveRoomCommonEventData;
import com.bralefen.finish.LiveFinishManager;
import com.bralefen.finish.WatchFinishView;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.notice.Notice;
import com.bralefen.gift.notice.NoticeProvider;
import com.bralefen.gift.schedule.Provider;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventCenter;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.guard.GuardManager;
import com.bralefen.h5.PlayGameCallBack;
import com.bralefen.h5plugin.H5CommentGameListener;
import com.bralefen.h5plugin.H5Listener;
import com.bralefen.h5plugin.H5PlayVideoManager;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.h5plugin.bean.JSBridgeBean;
import com.bralefen.h5plugin.bean.PlayVideoData;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.imchat.ui.chatview.KeyBoardLayout;
import com.bralefen.immerse.MarginWindowInsets;
import com.bralefen.immerse.MarginWindowInsetsKt;
import com.bralefen.immerse.PaddingWindowInsets;
import com.bralefen.knightgroup.KnightGroupStatistics;
import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.activities.KnightGroupBelongsActivity;
import com.bralefen.knightgroup.activities.KnightGroupListActivity;
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.live.LiveFollowDialog;
import com.bralefen.live.StartLiveRemindDialog;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.live.audience.rank.ContributeRankView;
import com.bralefen.live.audio.AudioLiveStateGetter;
import com.bralefen.live.audio.LiveAudioFragment;
import com.bralefen.live.layout.LiveLayoutBase;
import com.bralefen.live.layout.LiveLayoutDatas;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.view.CustomChat369Manager;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.live.view.sticker.v2.ProgramTimerManager;
import com.bralefen.main.activedialog.FinishDialogBean;
import com.bralefen.main.activedialog.manager.DialogShowListener;
import com.bralefen.main.message.chatlist.MessagePopupManager;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.main.nearby.AccostSquareDialogActivity;
import com.bralefen.main.newtitlesign.NewTitleSignTipView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.StartLiveNotificationActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.newuser.info.NewUserCountDownBean;
import com.bralefen.pag.PagManager;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.pk.MultiViewModel;
import com.bralefen.pk.bean.MemberBean;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.proom.link.ProomLinkGroup;
import com.bralefen.proom.virtualview.event.UserListOffsetEvent;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.resources.utils.Resource;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.snackbar.ActivityUtils;
import com.bralefen.snackbar.bar.SnackBarHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bribenor.FaceUBaseSurface;
import com.bralefen.video_render.gift.GiftRenderPlayList;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IVideoAudioVolumeListener;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.views.RenderTextureView;
import com.bralefen.video_render.widget.LiveWidget;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;
import com.bralefen.views.DragFrameLayout;
import com.bralefen.views.UpvoteMySurface;
import com.bralefen.views.UpvoteOtherSurface;
import com.bralefen.views.VerticalViewPager;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.emojiedit.hotword.HotWordPresetsManager;
import com.bralefen.views.emojiedit.hotword.Hotword;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.emojiedit.hotword.RiddleInfo;
import com.bralefen.views.emojiedit.liveflyscreenview.FlyCommentManager;
import com.bralefen.views.gradual.DanmakuManager;
import com.bralefen.views.gradual.FixedDanmakuView;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.lazyholder.LazySimuViewHolder;
import com.bralefen.views.listener.IDanmuLinkControlListener;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.views.live.WatchesGuideView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.views.recyclerview.KnightGroupViewHolder;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.prinono.zego.subscript.WatchSubscriptFragment;
import com.prinono.zego.subscript.WatchSubscriptFragmentKt;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.prinono.zego.widgets.PopularityAnimView;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.qchat.conversation.ConversationChangedListener;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchatkit.agent.QChatKitAgent;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.libpag.PAGView;

/**
 * The class also serves gift rendering as its AnimCaptureCallback and BigGiftWrapperListener, and
 * the profile card as its ProfileListener. It receives its own delayed messages as the
 * WeakHandler.IHandler passed to the handler field. Most 3D, virtual and FaceU gift work is handed
 * on to liveStateListener, so a host that never sets that listener gets no gift effects from these
 * callbacks.
 */
public class PlayView extends KeyBoardLayout
        implements AnimCaptureCallback, LiveHostRankCallback,
        BigGiftWrapper.BigGiftWrapperListener,
        ProfileListener,
        WeakHandler.IHandler {
    /**
     * Owned by the host. This class only tells it whether it is shown, in setLivingBackVisible.
     */
    public LivingBackFragment livingBackFragment;
    /**
     * Created by ensureLiveAudioFragment, removed by releaseLiveAudio. The reference is kept after
     * removal, so a later ensure call checks isAdded to decide whether to replace it.
     */
    public LiveAudioFragment liveAudioFragment;
    public RedPacketGroup redPacketGroup;
    /**
     * While true, the fling detector ignores swipes and isBlockingPopupOpen reports a blocking
     * popup, which keeps guide images and timed guides away.
     */
    private boolean livingBackShown;
    public FrameLayout leftContents;
    private CustomCheckDialog flyScreenCheckDialog;
    /**
     * Set on each ACTION_DOWN over the upvote surface. Together with touchMoveTime it decides
     * whether a press has become a long press (more than 500 ms of movement after the down).
     */
    long touchDownTime;
    public FrameLayout rightContents;
    private CustomDialogNew notEnoughBalanceDialog;
    long touchMoveTime;
    public GiftView giftView;
    public ImageView rightCornerImage;
    /**
     * Set to true once a move comes more than 500 ms after the down. A later ACTION_UP then adds
     * no upvote, so holding and dragging does not pile up likes.
     */
    boolean isLongClick;
    public boolean stateFlag;
    public PlayStickerManager stickerManager;
    public boolean extraStateFlag;
    public RelativeLayout stickerContainer;
    /**
     * Last touch position seen by onTouchEvent, in view coordinates. A double tap places its first
     * upvote here, not at the raw screen position.
     */
    public float touchEndX;
    public TuhaoEnterView tuhaoEnterView;
    /**
     * The current room's id. getRequestId turns null into an empty string, and the bottom
     * listener, gift reports and the right-top dialog read it. setLiveId and onStartPlay replace
     * it.
     */
    private String liveId;
    public float touchEndY;
    public FlyManager flyManager;
    /**
     * The render surface set by setRenderSurface or updateScreenSurface. When dual texture views
     * are off it is what both getCaptureSurface and getTargetScreen return.
     */
    public TargetScreenSurface targetSurface;
    public RelativeLayout rootLayout;
    public GiftGroup giftGroup;
    /**
     * Set only when dual textures are enabled. It then becomes the target screen for widget
     * placement instead of targetSurface.
     */
    public RenderTextureView frontTextureView;
    private NobleInvisibleHelper.InvisibleCallBack nobleInvisibleCallBack;
    public TextView titleView;
    /**
     * Set only when dual textures are enabled. It then supplies the capture surface used for tuhao
     * entrances and snapshots.
     */
    public RenderTextureView backTextureView;
    public LiveWidget liveWidget;
    public ChipGiftAnimationContainer chipGiftContainer;
    public RelativeLayout topLayout;
    private LiveLayoutManager liveLayoutManager;
    /**
     * Made once from topLayout in initViews and reused by animateTopOffset. It is null until
     * inflation, so animateTopOffset must not run before the views exist.
     */
    private ViewPropertyAnimator topLayoutAnimator;
    private CommentAreaBlockDialog commentBlockDialog;
    public View topExtraView;
    private RightTopMoreDialog rightTopMoreDialog;
    public WatchShareGroup shareGroup;
    private MyEquipmentFragment equipmentFragment;
    public OnCloseLiveClickListener closeLiveListener;
    public PRoomTaiView proomTaiView;
    public TextView tipText;
    public BossClubManager bossClubManager;
    public WatchSnaper snaper;
    public HotWordPresetsManager hotWordPresetsManager;
    private DispatchChannelInfo channelInfo;
    public HotWordGuessManager hotWordGuessManager;
    /**
     * Told the current scroll controller as soon as it is set. Setting the listener before
     * setScrollController hands it null.
     */
    layoutManagerListener layoutListener;
    public OnLiveStateListener liveStateListener;
    private DragFrameLayout dragFrameLayout;
    public WatchRoomPopupManager popupManager;
    private WatchFinishView finishView;
    public ScrollController scrollController;
    public EmperorWorshipManager emperorWorshipManager;
    public GuardManager guardManager;
    public CustomChat369Manager customChat369Manager;
    public ChatManager chatManager;
    private H5PlayVideoManager h5PlayVideoManager;
    private ButtonClickCallback buttonClickCallback;
    public PackageManager packageManager;
    public RelativeLayout barrageLayout;
    public GradualLayout gradualLayout;
    public OutlayHotWordView hotWordView;
    public PlayBottomActionManager bottomActionManager;
    public PlayBottomView bottomView;
    public FixedDanmakuView fixedDanmakuView;
    public FastGiftManager fastGiftManager;
    public NewTitleSignTipView newTitleSignTipView;
    public DanmakuManager danmakuManager;
    public ExternalGiftSequenceManager giftSequenceManager;
    public ImageView blurBackground;
    public HostFocusView hostFocusView;
    public VoteSurface voteSurface;
    public GiftSendTogetherBtnView sendTogetherButton;
    public HorizontalUserListRecyclerView userListView;
    public UpvoteMySurface upvoteMySurface;
    private ViewGroup pagContainer;
    public UserListAdapter userListAdapter;
    public UpvoteOtherSurface upvoteOtherSurface;
    private PAGView pagView;
    public PopularityAnimView popularityView;
    public MessagePopupManager messagePopupManager;
    public ImageView liveGuideImage;
    public Button closeButton;
    public EditInputView editInputView;
    public View topInfoView;
    public ImageView layoutImageView;
    private H5CommentGameListener commentGameListener;
    public LiveLoadingView loadingView;
    public ActivityRotateHelper rotateHelper;
    /**
     * Runs on the main looper and carries four message codes into handleMessage: 104 resumes
     * stickers, 186 shows the watch guide, 201 the 8-second guide and 301 the 90-second guide. Any
     * other code throws, so new codes must get a branch there.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * When false the hot-word row cannot show, since the row's canShow callback asks for this flag
     * and for a non-personal room.
     */
    private boolean hotWordEnabled = true;
    public WatchNoticeGroup noticeGroup = new WatchNoticeGroup();
    public WatchProfileGroup profileGroup = new WatchProfileGroup(this);
    /**
     * Only passed through to gift-send reporting, as the room type of the current room.
     */
    private int liveTypeCode = 0;
    public LazySimuViewHolder lazySimuViewHolder = new LazySimuViewHolder();
    public WatchesGuideView watchesGuideView = new WatchesGuideView();
    /**
     * Built in the constructor over a supplier that looks the subscript fragment up each time it
     * is used. Callers may hold it before the fragment exists or after it is replaced.
     */
    public final WatchSubscriptControl subscriptControl;
    public final RedPacketSubscriptCallback redPacketSubscriptCallback;
    @NonNull
    public final BuffGiftManager buffGiftManager;
    public H5WatchGroup h5WatchGroup;
    /**
     * Decided on each ACTION_DOWN from the H5 hot area. A fling that started inside the area is
     * dropped once and the flag reset to true, so H5 content keeps its own horizontal drags.
     */
    private boolean touchOutsideH5;
    /**
     * Subtracted from the raw Y before the hot-area test in dispatchTouchEvent. Example: raw Y 500
     * with a 72 px status bar tests at 428.
     */
    private int statusBarHeight;
    public MultiPkGroup multiPkGroup;
    public boolean followBlocked;
    public Provider<Object, Notice> noticeProvider;
    public RecorderGroup recorderGroup;
    private LiveFollowDialog liveFollowDialog;
    private GuideFocusDialog guideFocusDialog;
    public ProomLinkGroup proomLinkGroup;
    /**
     * True while a link is awaited. The gift panel then leaves the chat and gift rows where they
     * are, and the timed guides become pink tips on the comment button instead of guide images.
     */
    private boolean awaitingLink;
    public GiftEventSubject giftEventSubject;
    public GiftEventSubject giftEventSubjectSecond;
    public PlayUIHideControl uiHideControl;
    public PlayDisableFeatures disableFeatures;
    public LiveChatDialogManager liveChatDialogManager;
    public MutableLiveData<Boolean> noticeVisibleData;
    public H5SyncPullObserver syncPullObserver;
    public boolean personalRoom;
    public boolean barrageMode;
    /**
     * Set by setGuideSuppressed. While true, the 8-second and 90-second guides return before
     * showing anything or counting a show.
     */
    private boolean guideSuppressed;
    public RenderTextureView h5VideoTextureView;
    public RenderTextureView h5VideoTextureViewSecond;
    public LinearLayout topLinearLayout;
    public RelativeLayout leftLayout;
    public RelativeLayout rightLayout;
    public H5NativeView h5NativeView;
    private View.OnTouchListener upvoteTouchListener;
    /**
     * True from showFinishView until removeFinishView. It counts as an open overlay and lets
     * updateFinishView refresh the finish card when a room is re-entered or fullscreen ends.
     */
    private boolean finishShown;
    private LeftGiftAnimView.OnAnimItemClickListener animItemClickListener;
    FlyView flyView;
    private ConversationChangedListener conversationListener;
    /**
     * Debounce gate for the close and landscape buttons. A click clears it, and enableClickDelayed
     * restores it after 400 ms, so double presses in that window are dropped.
     */
    private boolean clickEnabled;
    private View.OnClickListener clickListener;
    /**
     * Cleared while a drag layout, sticker or locked state holds the screen. The fling callback
     * then returns false, so no room swipe happens mid-drag.
     */
    private boolean flingEnabled;
    /**
     * Turned off when a first-charge guide is scheduled, so the plain gift guide from
     * showWatchGuide does not show over it. release turns it back on for the next room.
     */
    private boolean guideAllowed;
    private GiftEventObserver giftEventObserver;
    private GiftEventObserver giftEventObserverSecond;
    private H5Listener h5Listener;
    private final DragListener dragListener;
    private final PlayStickerManager.PlayStickerListener stickerListener;
    private GetLinkMembersListener linkMembersListener;
    public MultiViewModel multiViewModel;
    /**
     * Horizontal distance a fling must exceed to count as a swipe: 15% of the screen width, for
     * example 162 px on a 1080 px wide screen.
     */
    private int flingMinDistance;
    private GestureDetector gestureDetector;

    /**
     * Delegates to the two-argument constructor, which builds every group and listener, and needs
     * a FragmentActivity context for the ViewModel lookup.
     */
    public PlayView(Context context) {
        this(context, null);
    }

    /**
     * Shows the gift-button guide only when nothing is loading, guides are allowed, the gift
     * button is on screen and the ModeDispatch of the watch screen has no popup. Exceptions from
     * the popup check are printed and ignored, so the guide still shows.
     */
    private void showWatchGuide() {
        LiveLoadingView loadingView = this.loadingView;
        if (loadingView != null && loadingView.isLoading() || !guideAllowed) {
            return;
        }
        PlayBottomView bottomView = this.bottomView;
        // isShown is false when the button or any parent is hidden, so a hidden bottom bar skips
        // the guide entirely.
        if (bottomView != null && bottomView.getGiftButton() != null && this.bottomView.getGiftButton().isShown()) {
            try {
                if (getContext() != null && getContext() instanceof WatchesListActivity) {
                    ModeDispatch modeDispatch = ((WatchesListActivity) getContext()).modeDispatch;
                    if (modeDispatch != null && modeDispatch.isPopupShowing()) {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 引导指向礼物按钮的中心
            float x = this.bottomView.getGiftButton().getX() + this.bottomView.getGiftButton().getWidth() / 2
                    - Resource.INSTANCE.dp2px(110);
            // Worked example for x: a gift button at x 800 with width 100 gives a centre of 850
            // (integer division of the width). Subtracting 110 dp, which is 330 px at density 3,
            // puts the guide's left edge at 520.
            watchesGuideView.showGiftGuide(x, new WatchesGuideView.FirstChargeGuideListener() {
                @Override
                public void onComplete() {
                    // The guide is recorded as shown before the popup check below, so it counts as
                    // done even when a popup then prevents the bottom bar's guide flag from being
                    // cleared.
                    WatchesGuideView.setGuideShown();
                    try {
                        if (getContext() != null && getContext() instanceof WatchesListActivity) {
                            ModeDispatch modeDispatch = ((WatchesListActivity) getContext()).modeDispatch;
                            if (modeDispatch != null && modeDispatch.isPopupShowing()) {
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (PlayView.this.bottomView != null) {
                        PlayView.this.bottomView.setGuideShowing(false);
                    }
                }

                @Override
                public void onStart() {
                    // The bottom bar is told a guide is on screen while it plays; onComplete
                    // clears the flag again.
                    if (PlayView.this.bottomView != null) {
                        PlayView.this.bottomView.setGuideShowing(true);
                    }
                }
            });
        }
    }

    /**
     * Reads the state of the current mode from the ModeDispatch of the watch screen. It returns
     * null outside WatchesListActivity, when no mode is current, or when the state is not a
     * LiveStateBean. showSendTogether passes that null straight on.
     */
    private LiveStateBean getLiveStateBean() {
        if (getContext() != null && getContext() instanceof WatchesListActivity) {
            WatchesListActivity activity = (WatchesListActivity) getContext();
            ModeDispatch modeDispatch = activity.modeDispatch;
            if (modeDispatch != null && modeDispatch.getCurrentMode() != null
                    && activity.modeDispatch.getCurrentMode().getState() instanceof LiveStateBean) {
                return (LiveStateBean) activity.modeDispatch.getCurrentMode().getState();
            }
        }
        return null;
    }

    /**
     * A gift animation reached its capture moment: the room is snapped as a picture, without the
     * QR card.
     */
    @Override
    public void onCapture() {
        // ensureSnaper builds the snaper with the targetSurface current at its first call, so
        // later surface changes do not reach an existing snaper. The "gift" source tags the
        // snapshot for the snaper.
        ensureSnaper();
        snaper.snap(false, false, "gift");
    }

    /** The feed of the room on show, as the watch screen holds it. */
    @Override
    public LiveFeed getLiveFeed() {
        // Returns null when the host activity is not the watch list screen. The report and
        // room-info actions then fall back to an empty author uid.
        return getHostActivity() instanceof WatchesListActivity ? ((WatchesListActivity) getHostActivity()).getFeed() : null;
    }

    /** A profile card's live badge: the user's room opens. */
    @Override
    public void onJumpLiveClick(String livingJumpId, String firstTab, String secondTab) {
        // An empty jump id opens nothing. Otherwise a feed carrying only the related id is built,
        // and the jump helper opens that room with the two tab names.
        if (TextUtils.isEmpty(livingJumpId)) {
            return;
        }
        LiveFeed feed = new LiveFeed();
        feed.relateid = livingJumpId;
        ActivityJumpUtils.jumpLiveActivity(getContext(), feed, firstTab, secondTab, 0, null, false);
    }

    @NonNull
    @Override
    public String getRequestId() {
        // Never null: an unset room id becomes an empty string, which the NonNull contract needs.
        return liveId == null ? "" : liveId;
    }

    /** How long the viewer has been on the watch screen, in ms. */
    @Override
    public long getWatchTime() {
        // The enter time comes from the watch list screen. Any other host gives 0, and so does a
        // screen that has not recorded an entry.
        long enterTime = getHostActivity() instanceof WatchesListActivity
                ? ((WatchesListActivity) getHostActivity()).getEnterTime() : 0L;
        // Example: entered at 1,000,000 ms and now 1,090,000 ms gives 90,000 ms watched. A missing
        // enter time gives 0, not the whole clock value.
        return enterTime > 0 ? System.currentTimeMillis() - enterTime : 0L;
    }

    /** The room page holds no district rank view, so its callbacks change nothing here. */
    @Override
    public void onLocationChanged(String province, String city) {
    }

    @Override
    public void onLoadComplete() {
    }

    @Override
    public void onClose() {
    }

    /** The big gifts of this page play in a live room, or in a PK while one runs. */
    @Override
    public String getGiftScene() {
        return multiPkGroup != null && multiPkGroup.isActive() ? "pk" : "live";
    }

    /**
     * The page keeps no seat rects: a gift aimed at a user plays over the whole page, and the
     * info says no user rect was found.
     */
    @Override
    public GiftRenderPlayList.SeatRectInfo getSeatRectInfo(String uid) {
        // Each call builds a fresh info object. Seat rects are never looked up, so the gift always
        // plays over the page rect.
        GiftRenderPlayList.SeatRectInfo info = new GiftRenderPlayList.SeatRectInfo();
        info.userId = uid;
        // Before the first layout, getWidth and getHeight are 0, so the screen size stands in.
        // Example: an unlaid view on a 1080x2340 screen gets the rect (0,0,1080,2340).
        int width = getWidth() > 0 ? getWidth() : DisplayUtils.getScreenWidth();
        int height = getHeight() > 0 ? getHeight() : DisplayUtils.getScreenHeight();
        info.notFindUserRect = true;
        info.setRect(new Rect(0, 0, width, height), width, height);
        return info;
    }

    @Override
    public boolean isHideAllPkEffect() {
        return false;
    }

    /** No live widget of this page reports faces: -1, as for a missing widget. */
    @Override
    public int getGiftFaceInfo(String giftId, FaceUBaseSurface.FaceUFaceInfo[] infos, boolean hasFaceU, long nowPts) {
        return -1;
    }

    @Override
    public void setFaceFind(String faceUName, boolean find) {
    }

    /**
     * Clears any queued external gift sequence on the bottom bar. showMorePopup gives it as the
     * dismiss action of the more-popup tip.
     */
    private void stopGiftSequence() {
        if (giftSequenceManager != null) {
            giftSequenceManager.reset();
        }
    }

    /**
     * Loads an animated guide image through Glide. The image is shown (and the comment button
     * hidden) when the resource is ready, and hidden again when its animation ends. A failed load
     * calls neither, so the image stays as it was.
     */
    private void loadGuideImage(String url, ImageView imageView) {
        GlideImageLoader.Companion.getInstance()
                .loadAnimated(url, imageView, GlideImageLoader.ImageFitType.Default, -1, -1, Integer.MIN_VALUE,
                        Integer.MIN_VALUE, 1, Boolean.TRUE, new Animatable2Compat.AnimationCallback() {
                            @Override
                            public void onAnimationEnd(Drawable drawable) {
                                hideGuideImage();
                            }

                            @Override
                            public void onAnimationStart(Drawable drawable) {
                                super.onAnimationStart(drawable);
                            }
                        }, Boolean.FALSE, new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                    DataSource dataSource, boolean isFirstResource) {
                                showGuideImage();
                                // Returning false lets Glide go on and set the drawable on the
                                // target; true would stop the image from being displayed.
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                    Target<Drawable> target, boolean isFirstResource) {
                                // A failed load returns false, which lets Glide apply its own
                                // error handling to the target; showGuideImage is not called, so
                                // the comment button is left in place.
                                return false;
                            }
                        }, null);
    }

    /**
     * The fragment is looked up in the subscript container of the host activity's fragment manager
     * on every call. Null comes back when the container is empty or holds another fragment type.
     */
    private WatchSubscriptFragment getSubscriptFragment() {
        Fragment fragment = getHostActivity().getSupportFragmentManager().findFragmentById(R.id.subscript_container);
        if (fragment instanceof WatchSubscriptFragment) {
            return (WatchSubscriptFragment) fragment;
        }
        return null;
    }

    /**
     * Adds the private-message bubble over the bottom bar's sixin button. It skips when the
     * activity is finishing, a message popup is already up, the feature is off (unless the build
     * is Xpack), or another tip is active.
     */
    private void showSixinPopup() {
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            if (messagePopupManager != null && messagePopupManager.isShowing()) {
                return;
            }
            if (!XpackConfig.isXpack() && !MessagePopupManager.isEnabled()) {
                // Only a debug log; the bubble is not shown.
                LivingLog.debug("wangwu", "\u4e0d\u9700\u8981\u5c55\u793a\u79c1\u4fe1\u6c14\u6ce1");
                return;
            }
            if (bottomView != null && popupManager != null) {
                if (popupManager.isCurrentTipActive()) {
                    return;
                }
                // The dismiss callback is an empty static method, so closing the bubble has no
                // further effect here.
                popupManager.addTip(new WatchSixinPopupTips(bottomView.getSixinButton(), () -> onSixinTipsDismiss()));
            }
        }
    }

    /**
     * Shows the "more" bubble of the given type over the bottom close button. Type 200101, when
     * LiveBaseHook is enabled, shows the sixin bubble instead. The same type already up is left
     * alone, and the popup manager's frequency rule for "prefix + type" decides whether it may
     * show at all.
     */
    private void showMorePopup(int source, int type) {
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            if (messagePopupManager != null && messagePopupManager.isShowing()) {
                return;
            }
            if (type == 200101 && LiveBaseHook.isEnabled()) {
                showSixinPopup();
                return;
            }
            if (bottomView != null && popupManager != null) {
                if (popupManager.isCurrentTipActive() && popupManager.getCurrentTips() instanceof WatchMorePopupTips
                        && ((WatchMorePopupTips) popupManager.getCurrentTips()).getType() == type) {
                    return;
                }
                // The key joins the more-type prefix with the type number, so each type has its
                // own show count. The extra arguments (TRUE, 1) are the manager's own limits,
                // passed as given.
                if (!popupManager.canShowTip(WatchRoomPopupManager.Companion.getMoreTypeKeyPrefix() + type, Boolean.TRUE, 1)) {
                    return;
                }
                // A more-bubble of a different type is closed first, so only one more-bubble is up
                // at a time.
                if (popupManager.isCurrentTipActive() && popupManager.getCurrentTips() instanceof WatchMorePopupTips) {
                    popupManager.dismissCurrent();
                }
                // Personal-room state is read from ProomStateGetter at show time. Closing the
                // bubble resets the external gift sequence.
                popupManager.replaceMoreTips(new WatchMorePopupTips(bottomView.getCloseButton(), type, ProomStateGetter.isPersonalRoom(), () -> stopGiftSequence()));
            }
        }
    }

    /**
     * Moves the subscript container up while the hot-word row shows. Example: a base margin of 40
     * px plus 26 dp (78 px at density 3) gives 118 px; hiding the row restores 40 px.
     */
    private void updateSubscriptBottomMargin(boolean extra) {
        View view = findViewById(R.id.subscript_container);
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Only margin layout params can carry a bottom margin; any other params type leaves
            // the container untouched.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                params.bottomMargin = extra
                        ? getResources().getDimensionPixelOffset(R.dimen.subscript_bottom_margin) + DisplayUtils.dip2px(26.0F)
                        : getResources().getDimensionPixelOffset(R.dimen.subscript_bottom_margin);
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Closes the current tip only when it is a more-bubble that is active, so other kinds of tips
     * survive.
     */
    private void dismissMorePopup() {
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            if (popupManager != null && popupManager.getCurrentTips() instanceof WatchMorePopupTips && popupManager.isCurrentTipActive()) {
                popupManager.dismissCurrent();
            }
        }
    }

    /**
     * QR code info is set before the snap so the card drawn into the image carries this room,
     * author and viewer. The author id fills two slots of the info. The click is reported after
     * the snap is started.
     */
    private void doSnapshot(String liveId, String authorId, String imageUrl, boolean isVideo, boolean showQrCode,
            String source) {
        ensureSnaper();
        QRCodeUtil.getInstance()
                .setInfo(new QRCodeUtil.QRCodeInfo(liveId, authorId, authorId, UserUtilsLite.getUserId(), imageUrl,
                        "\u8bc6\u522b\u4e8c\u7ef4\u7801,\u4e0e\u4e3b\u64ad\u7545\u804a\uff01"));
        snaper.snap(isVideo, showQrCode, source);
        EventAgentWrapper.onSnapshotClick(getContext(), liveId, authorId);
    }

    /**
     * Passes the quick-chat text up to the watch list screen; other hosts ignore it.
     */
    private void notifyWatchesList(String content, String msg) {
        if (getHostActivity() instanceof WatchesListActivity) {
            ((WatchesListActivity) getHostActivity()).notifyWatchesList(content, msg);
        }
    }

    /**
     * Looked up once. Its capture surface is whatever getCaptureSurface returns at that moment
     * (back texture view or target surface), and later surface changes are not pushed to it.
     */
    private void ensureTuhaoView() {
        if (tuhaoEnterView == null) {
            tuhaoEnterView = (TuhaoEnterView) findViewById(R.id.tuhao_enter_view);
            tuhaoEnterView.setTargetSurface(getCaptureSurface());
        }
    }

    /**
     * Barrage mode hides the barrage (chat) layout, disables the gift panel and guard, hides gift
     * rows and stops tuhao entrances. Normal mode reverses each of these. The two toasts differ
     * only in text.
     */
    private void applyBarrageMode(boolean showToast) {
        if (barrageMode) {
            if (showToast) {
                ToastUtils.showToast(AppEnvLite.getContext(), "\u5df2\u5207\u6362\u4e3a\u89c2\u4f17\u53f0");
            }
            barrageLayout.setVisibility(GONE);
        } else {
            if (showToast) {
                ToastUtils.showToast(AppEnvLite.getContext(), "\u5df2\u5207\u6362\u4e3a\u5f39\u5e55");
            }
            barrageLayout.setVisibility(VISIBLE);
        }
        // setPanelEnabled calls giftGroup directly, so giftGroup must exist before this runs; the
        // visibility call below checks for null, but this one does not.
        setPanelEnabled(!barrageMode);
        if (giftGroup != null) {
            giftGroup.setVisible(!barrageMode);
        }
        if (tuhaoEnterView != null) {
            tuhaoEnterView.setShowEnabled(!barrageMode);
        }
    }

    /**
     * Switches the emperor-dragon entry of the audience list on or off. The avatar string is
     * passed as received, and null when the dragon ends.
     */
    private void updateUserListEntry(boolean isEmperorBegin, String usersImg) {
        if (userListAdapter != null) {
            userListAdapter.updateEmperorDragon(isEmperorBegin, usersImg);
        }
    }

    /**
     * True while the ModeDispatch of the watch screen shows a popup, or while the living-back view
     * is shown. Guide images and timed guides yield to either.
     */
    private boolean isBlockingPopupOpen() {
        Context context = getContext();
        ModeDispatch modeDispatch;
        boolean popupShowing;
        if (context != null && getContext() instanceof WatchesListActivity
                && (modeDispatch = ((WatchesListActivity) getContext()).modeDispatch) != null) {
            popupShowing = modeDispatch.isPopupShowing();
        } else {
            popupShowing = false;
        }
        return popupShowing || isLivingBackShown();
    }

    /**
     * Only refreshes an already shown finish card; a room entered without a finish card does
     * nothing here.
     */
    private void updateFinishView() {
        if (finishShown) {
            if (finishView != null) {
                finishView.refresh();
            }
        }
    }

    /**
     * Binds every view of the inflated layout and wires the groups built in the constructor.
     * rootLayout must already be set, since top, left and right layouts are found through it. The
     * steps run in order because later ones read fields set by earlier ones.
     */
    private void initViews() {
        // Registered first and undone in release. Each conversation change re-checks unread
        // messages for the bottom bar's dot.
        QChatKitAgent.registConversationChangedListener(conversationListener);
        blurBackground = (ImageView) findViewById(R.id.blur_background);
        stickerContainer = (RelativeLayout) findViewById(R.id.sticker_container);
        stickerManager = new PlayStickerManager(stickerContainer, stickerListener);
        ImageView cornerImage = (ImageView) findViewById(R.id.right_corner_image);
        rightCornerImage = cornerImage;
        // The corner image gets its margins from window insets, so it clears status and cut-out
        // areas.
        ViewCompat.setOnApplyWindowInsetsListener(cornerImage, MarginWindowInsetsKt.createMarginInsetsListener(cornerImage));

        //聊天
        gradualLayout = (GradualLayout) findViewById(R.id.gradual_layout);
        // Turns on the link buttons inside the chat area. The listener below routes each of them
        // to the H5 group or the party-room link group, whichever owns that action.
        gradualLayout.setEnableLink(true);
        gradualLayout.setDanmuLinkControlListener(new IDanmuLinkControlListener() {
            @Override
            public void onMicClick() {
                // The mic button gives no detail; the callback set by setButtonClickCallback
                // decides what it means.
                if (buttonClickCallback != null) {
                    buttonClickCallback.onButtonClick();
                }
            }

            @Override
            public void onApplyLinkClick() {
                if (h5WatchGroup != null) {
                    h5WatchGroup.showLinkApply();
                }
            }

            @Override
            public void onManagementClick() {
                FinderEventsManager.reportManagementClick("management_button");
                if (proomLinkGroup != null) {
                    proomLinkGroup.onAction("onClickMaixu");
                }
            }

            @Override
            public void onAddClick() {
                if (h5WatchGroup != null) {
                    h5WatchGroup.showLinkInvite();
                }
            }

            @Override
            public void onSwitchClick() {
                if (proomLinkGroup != null) {
                    proomLinkGroup.toggleLink();
                }
            }

            @Override
            public void onLinkManageClick() {
                if (h5WatchGroup != null) {
                    h5WatchGroup.showLinkManage();
                }
            }

            @Override
            public void onLinkListClick() {
                if (h5WatchGroup != null) {
                    h5WatchGroup.showLinkList();
                }
            }

            @Override
            public void onCuttingWheat() {
                FinderEventsManager.reportCutMicClick("management_wheat_cutting_button");
                if (proomLinkGroup != null) {
                    proomLinkGroup.cutMic();
                }
            }

            @Override
            public void onMuteChanged(boolean mute) {
            }

            @Override
            public void onDanmuClick() {
            }

            @Override
            public void onRoomChangeClick() {
            }

            @Override
            public void onSettingClick() {
                // Settings open on the watch list screen, and only there.
                openWatchSettings();
            }
        });
        hotWordView = (OutlayHotWordView) findViewById(R.id.outlay_hot_word_view);
        // Hot-word taps send the word as a chat message, report it as quick chat and hide the
        // guide image. Riddle taps open the guess dialog. Visibility changes move the subscript
        // box and tell the H5 page.
        hotWordView.setCallback(new OutlayHotWordView.OutlayHotWordCallback() {
            @Override
            public void onRiddleClick(RiddleInfo info) {
                if (hotWordGuessManager != null) {
                    hotWordGuessManager.updateRiddle(info);
                    hotWordGuessManager.showInvisibleDialog();
                }
            }

            @Override
            public void onVisibilityChanged(boolean show) {
                LivingLog.debug("lisi-hotword", "onVisibilityChanged show:" + show);
                if (h5WatchGroup != null) {
                    h5WatchGroup.onHotWordVisibilityChanged(show);
                }
                updateSubscriptBottomMargin(show);
            }

            @Override
            public void onHotWordClick(@Nullable Hotword hotword) {
                if (editInputView != null && hotword != null) {
                    editInputView.sendMessage(hotword.getWord());
                    notifyWatchesList("\u5feb\u6377\u804a\u5929", hotword.getWord());
                    hideGuideImage();
                }
            }

            @Override
            public void onRiddleClose() {
                if (hotWordGuessManager != null) {
                    hotWordGuessManager.reset();
                }
            }

            @Override
            public boolean canShow() {
                // Checked by the row before it shows: hot words are off in personal rooms and
                // whenever setHotWordEnabled(false) was called.
                return hotWordEnabled && !personalRoom;
            }
        });
        // Starts hidden; the row decides later, through canShow, when it may appear.
        hotWordView.hide();
        barrageLayout = (RelativeLayout) findViewById(R.id.barrage_layout);

        //道具弹幕
        fixedDanmakuView = (FixedDanmakuView) findViewById(R.id.fixed_danmaku_view);
        // Danmaku and chat managers are built over the views just found. Emperor-worship and 369
        // banners live inside the chat layout, so they share its position.
        danmakuManager = new DanmakuManager(getContext(), fixedDanmakuView);
        chatManager = new ChatManager(getContext(), gradualLayout, false);
        emperorWorshipManager = new EmperorWorshipManager(gradualLayout.getEmperorWorshipView());
        customChat369Manager = new CustomChat369Manager(gradualLayout.getCustomChat369View());
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);
        // The top bar takes window-inset margins, and its animator is kept so animateTopOffset can
        // move it without making a new one.
        ViewCompat.setOnApplyWindowInsetsListener(topLayout, new MarginWindowInsets());
        topLayoutAnimator = topLayout.animate();
        topExtraView = findViewById(R.id.top_extra_view);
        watchesGuideView.setViewStub((ViewStub) findViewById(R.id.watches_guide_stub));
        hostFocusView = (HostFocusView) findViewById(R.id.host_focus_view);
        hostFocusView.setMaxWidth(DisplayUtils.dip2px(70.0F));
        dragFrameLayout = (DragFrameLayout) findViewById(R.id.drag_frame_layout);
        // While the drag layout is being dragged, room swipes and pager scrolling are both off,
        // and they come back when the drag ends. The returned null stands for Unit, which the
        // Kotlin function type accepts here.
        dragFrameLayout.setDragTouchListener(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean dragging) {
                setFlingEnabled(!dragging);
                scrollController.setScrollEnabled(!dragging);
                return null;
            }
        });
        // The context is cast to Activity, so the view must be created in an activity context.
        guardManager = new GuardManager((Activity) getContext(), dragFrameLayout);
        topInfoView = findViewById(R.id.top_info_view);
        popularityView = (PopularityAnimView) findViewById(R.id.popularity_view);
        closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(clickListener);
        userListView = (HorizontalUserListRecyclerView) findViewById(R.id.user_list_view);
        // The audience list runs with change animations off and no spare view cache, so every
        // rebind draws fresh holders.
        UserListAdapter adapter = userListAdapter = new UserListAdapter(getContext());
        userListView.setAdapter(adapter);//观众头像列表
        ((SimpleItemAnimator) userListView.getItemAnimator()).setSupportsChangeAnimations(false);
        userListView.setItemViewCacheSize(0);
        titleView = (TextView) findViewById(R.id.title_text);
        giftView = (GiftView) findViewById(R.id.gift_view);
        // Gift panel events go to giftEventSubject, which the constructor has already subscribed
        // onGiftEvent to.
        giftView.setEventSubject(giftEventSubject);
        giftView.setLinkMembersListener(linkMembersListener);
        // The same link-members listener goes to the gift view and the backpack, so both list PK
        // members when sending.
        BackpackManager.setLinkMembersListener(linkMembersListener);
        bottomView = (PlayBottomView) findViewById(R.id.play_bottom_view);
        bottomView.setH5WatchGroup(h5WatchGroup);
        // uiHideControl hides the bottom bar's own view when the UI is cleared.
        uiHideControl.setHideView(bottomView.getHideControlView());
        bottomActionManager = new PlayBottomActionManager(bottomView, getHostActivity());
        // The bottom bar listener mostly clears popup tips when a panel opens, and shows an
        // activity-flag tip once per fast gift id.
        bottomActionManager.setListener(new IPlayBottomListener() {
            @Override
            public void onMoreClick() {
                if (popupManager != null) {
                    popupManager.clearAll();
                }
            }

            @Override
            public void onGiftPanelChanged(boolean show) {
                if (show) {
                    if (popupManager != null) {
                        popupManager.clearAll();
                    }
                }
            }

            @Override
            public void onFastGiftShown(@NonNull FastGift gift) {
                //弹出后台活动引导tip
                if (bottomView != null && bottomView.getActivityFlagAnchor() != null) {
                    if (popupManager != null) {
                        // The key joins the activity-flag prefix with the gift id, so each gift id
                        // is counted on its own; FALSE and 1 are the manager's limits as passed.
                        if (!popupManager.canShowTip(WatchRoomPopupManager.Companion.getActivityFlagKeyPrefix() + gift.id,
                                Boolean.FALSE, 1)) {
                            return;
                        }
                        popupManager.addTip(
                                new WatchActivityFlagPopupTips(bottomView.getActivityFlagAnchor(), gift, null));
                    }
                }
            }

            @Override
            public void onShareChanged(boolean show) {
                if (show) {
                    if (popupManager != null) {
                        popupManager.clearAll();
                    }
                }
            }

            @Override
            public boolean isPortrait() {
                // Portrait is judged from this view's size, not from configuration. Example:
                // 1080x2340 is portrait, while 2340x1080 is not.
                return PlayView.this.getWidth() < PlayView.this.getHeight();
            }

            @Override
            public void onMoreShowChanged(boolean show) {
                if (!show) {
                    dismissMorePopup();
                }
            }

            @Override
            public void onFastGiftClick() {
            }

            @Override
            @NotNull
            public Context getContext() {
                return PlayView.this.getContext();
            }

            @Override
            public String getSourceId() {
                return liveId;
            }

            @Override
            public boolean canShowPanel() {
                return true;
            }

            @Override
            public void onFastGiftClick(@NonNull FastGift gift) {
            }

            @Override
            public void onTaskSupportChanged(boolean supportTask) {
            }

            @Override
            public void onPlayBottomRefresh() {
            }

            @Override
            public void onPlayBottomDismiss() {
            }
        });
        fastGiftManager = FastGiftManager.Companion.getInstance();
        giftSequenceManager = new ExternalGiftSequenceManager();
        // Binds the sequence manager to the bottom bar with no second anchor.
        giftSequenceManager.bind(bottomView, null);
        // h5WatchGroup already exists from the constructor; here it gets the activity and this
        // overlay to place its panels in.
        h5WatchGroup.bindViews(getHostActivity(), this);
        h5WatchGroup.setWatchGroupCallback(new H5WatchGroup.H5WatchGroupCallback() {
            @Override
            public void onCloseClick() {
                //H5关闭按钮把点击事件交给直播间关闭按钮统一处理
                if (bottomView != null && bottomView.getCloseButton() != null) {
                    // The H5 close button goes through the bottom bar's close button, so the same
                    // close logic runs for both.
                    bottomView.getCloseButton().performClick();
                }
            }

            @Override
            public void onActionDone() {
                // The H5 panel opens over the room: the room's tips give way to it.
                if (popupManager != null) {
                    popupManager.clearAll();
                }
            }
        });
        h5WatchGroup.setH5Listener(h5Listener);
        // The flying-comment manager must exist before gift and notice groups use it.
        ensureFlyManager();
        profileGroup.setActivity(getHostActivity());
        bottomActionManager.setSendGiftView(bottomView.getGiftButton());
        layoutImageView = (ImageView) findViewById(R.id.layout_image_view);
        // Order matters: the vote surface is made before ensureGiftGroup, since the gift group is
        // built with voteSurface and keeps it.
        initNoticeGroup();
        recorderGroup.init(getHostActivity(), this);
        ensureVoteSurface();
        ensureGiftGroup();
        // Only with the H5 plugin on does the gift view report its popups to the H5 group.
        if (H5PluginManager.isPluginOpen()) {
            initH5Plugin();
            if (giftView != null) {
                giftView.setPopupObserver(h5WatchGroup);
            }
        }
        buffGiftManager.setContainer(findViewById(R.id.buff_gift_container));
        chipGiftContainer = (ChipGiftAnimationContainer) findViewById(R.id.chip_gift_container);
        // Chip gift animations fly toward the bottom bar's gift layout.
        chipGiftContainer.setAnchor(bottomView.giftLayout);
        packageManager = new PackageManager(getHostActivity(), false);
        redPacketGroup = new RedPacketGroup();
        // The red packet group gets the subscript callback wrapper, which finds the subscript
        // fragment only when called, so the fragment may come later.
        redPacketGroup.init(getHostActivity(), redPacketSubscriptCallback, packageManager, chipGiftContainer);
        tipText = (TextView) findViewById(R.id.tip_text);
        proomTaiView = (PRoomTaiView) findViewById(R.id.proom_tai_view);
        // Finds the party-room buttons and hands the countdown view and link group to the watch
        // group.
        findProomViews();
        leftContents = (FrameLayout) findViewById(R.id.left_contents);
        rightContents = (FrameLayout) findViewById(R.id.right_contents);
        bossClubManager = BossClubManager.INSTANCE;
        hotWordPresetsManager = HotWordPresetsManager.getInstance();
        hotWordGuessManager = HotWordGuessManager.getInstance();
        QRCodeUtil.getInstance().setViewStub((ViewStub) findViewById(R.id.qr_code_stub));
        // Found through rootLayout, the inflated content, not through this outer view; an unset
        // rootLayout would fail here.
        topLinearLayout = (LinearLayout) rootLayout.findViewById(R.id.top_linear_layout);
        leftLayout = (RelativeLayout) rootLayout.findViewById(R.id.left_layout);
        rightLayout = (RelativeLayout) rootLayout.findViewById(R.id.right_layout);
        //h5 播放视频
        h5VideoTextureView = (RenderTextureView) findViewById(R.id.h5_video_texture);
        // Both H5 video views are made visible and handed to one manager as its two target
        // surfaces.
        h5VideoTextureViewSecond = (RenderTextureView) findViewById(R.id.h5_video_texture_second);
        h5NativeView = (H5NativeView) findViewById(R.id.h5_native_view);
        h5NativeView.setListener(new H5NativeView.H5NativeViewListener() {
            @Override
            public void onViewClick(@NonNull String method, @NonNull String key) {
                if (h5WatchGroup != null) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("key", key);
                        // The answer goes back under the same method name as its callback, with
                        // code 0 and a body like {"key":"k1"} for a click on key "k1".
                        h5WatchGroup.sendToH5(method, method, JSBridgeUtil.buildResult(0, "", result));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        h5VideoTextureView.setVisibility(VISIBLE);
        h5VideoTextureViewSecond.setVisibility(VISIBLE);
        h5PlayVideoManager = new H5PlayVideoManager(h5VideoTextureView.getTargetSurface(),
                h5VideoTextureViewSecond.getTargetSurface());
        // A personal-room flag set before inflation is applied here, once the barrage layout and
        // gift views it touches exist.
        if (personalRoom) {
            setPersonalRoom(true);
        }
        // The contribution rank starts empty for each inflation.
        LiveContributeRankManager.getInstance().resetRank();
        sendTogetherButton = (GiftSendTogetherBtnView) findViewById(R.id.send_together_button);
        pagContainer = (ViewGroup) findViewById(R.id.pag_container);
    }

    /**
     * If the activity finished during the off-thread inflation, the inflated children are dropped
     * and nothing is attached, so the listener never hears onInflated.
     */
    private void onLayoutInflated(InitListener listener, View inflatedView, int resid, ViewGroup parent) {
        if (isActivityFinished()) {
            LivingLog.debug("asyncLayoutInflater", "ActivityFinish");
            ((ViewGroup) inflatedView).removeAllViews();
            return;
        }
        rootLayout = (RelativeLayout) inflatedView;
        // Attach, bind, notify, then show: the listener sees bound views before the content
        // becomes visible.
        addView(inflatedView);
        initViews();
        initGameViews();
        listener.onInflated();
        inflatedView.setVisibility(VISIBLE);
        // liveLayoutManager must be set before inflation finishes; its current layout is read
        // without a null check. The layout image view becomes the anchor of its data before the
        // layout is applied.
        LiveLayoutBase currentLayout = liveLayoutManager.getCurrentLayout();
        LiveLayoutDatas datas = currentLayout.getDatas();
        if (datas != null) {
            datas.setAnchorView(layoutImageView);
            currentLayout.setDatas(datas);
        }
        currentLayout.apply();
    }

    /**
     * Replaces the subscript fragment only when both ids are present and the view is attached to a
     * window. The old fragment is removed first, and the new one is committed at once so
     * getSubscriptFragment finds it straight after.
     */
    private void showSubscriptFragment(String liveId, String authorId, boolean isPrivate,
            @Nullable RenqiRedPacketInfo info) {
        if (liveId != null && authorId != null && isAttachedToWindow()) {
            FragmentManager supportFragmentManager = getHostActivity().getSupportFragmentManager();
            int containerId = R.id.subscript_container;
            removeFragment(supportFragmentManager, containerId);
            WatchSubscriptFragment fragment = WatchSubscriptFragment.newInstance(authorId, liveId, isPrivate);
            // The red-packet info is optional; null means the fragment shows no popularity red
            // packet.
            WatchSubscriptFragmentKt.setRenqiRedPacketInfo(fragment, info);
            supportFragmentManager.beginTransaction().add(containerId, fragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * Null when no subscript fragment is in place; WatchSubscriptControlImpl calls this on each
     * use.
     */
    private WatchSubscriptControl getSubscriptControl() {
        WatchSubscriptFragment fragment = getSubscriptFragment();
        if (fragment != null) {
            return fragment.getSubscriptControl();
        }
        return null;
    }

    private RedPacketSubscriptCallback getRedPacketCallback() {
        WatchSubscriptFragment fragment = getSubscriptFragment();
        if (fragment != null) {
            return fragment.getRedPacketCallback();
        }
        return null;
    }

    /**
     * The fragment is reset and removed, but the field keeps it. ensureLiveAudioFragment sees it
     * is no longer added and builds a new one.
     */
    private void releaseLiveAudio() {
        LivingLog.debug("LiveAudioFragment", "releaseLiveAudio");
        if (liveAudioFragment != null) {
            liveAudioFragment.resetState(false);
            getHostActivity().getSupportFragmentManager().beginTransaction().remove(liveAudioFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Reacts to events from the gift panel's subject. Red-packet popups lock or unlock portrait,
     * the landscape switch turns the screen, and show/hide of the gift view moves the chat and
     * gift rows and hides the other viewers' upvotes.
     */
    private void onGiftEvent(GiftEvent event) {
        switch (event.type) {
            case SHOW_RED_PACKET_POPUP_LOCK_PORTRAIT: {
                Object data = event.data;
                if (data instanceof Boolean) {
                    // Portrait is locked first. The orientation is then reset, unless the host
                    // reports a locked screen, which keeps its current turn.
                    lockPortrait((Boolean) data);
                    if (liveStateListener != null && liveStateListener.isScreenLocked()) {
                        break;
                    }
                    if (rotateHelper != null) {
                        rotateHelper.resetOrientation();
                    }
                }
                break;
            }
            case HIDE_RED_PACKET_POPUP_UNLOCK_PORTRAIT: {
                Object data = event.data;
                if (data instanceof Boolean) {
                    unlockPortrait((Boolean) data);
                }
                break;
            }
            case SWITCH_LAND_SCAPE_SCREEN: {
                Object data = event.data;
                if (data instanceof Boolean) {
                    switchLandscape((Boolean) data);
                }
                break;
            }
            case GIFT_VIEW_START_HIDE:
                LivingLog.debug("wangwu", "PlayView GiftEventObserver GIFT_VIEW_START_HIDE");
                // In landscape or while a link is awaited, the rows stay where they are.
                if (!isLandscape() && !awaitingLink) {
                    RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams) gradualLayout.getLayoutParams();
                    chatParams.topMargin = 0;
                    gradualLayout.setLayoutParams(chatParams);
                    // A half-screen gift view moved the gift rows by a translation, which is
                    // undone here; a full panel used the baseline instead.
                    if (giftView.isHalfScreen()) {
                        giftGroup.translateGiftViews(false, 0);
                        break;
                    }
                    giftGroup.updateBaseLine2(false, false, false, false);
                }
                break;
            case GIFT_VIEW_DISMISSED: {
                giftGroup.setGiftViewShowing(false);
                LivingLog.debug("wangwu", "PlayView GiftEventObserver GIFT_VIEW_DISMISSED");
                if (giftView != null) {
                    // Removes the same hashCode key added when the view showed, so watcher add and
                    // remove calls pair up.
                    WatchRoomDialogWatcher.getInstance().removeCase(giftView.hashCode());
                }
                // Disturb state 1 ends here and starts again in GIFT_VIEW_SHOWED.
                DialogDisturbWatcher.getInstance().updateDisturbState(1, false);
                if (upvoteOtherSurface != null) {
                    upvoteOtherSurface.setVisibility(VISIBLE);
                }
                break;
            }
            case GIFT_VIEW_SHOWED: {
                giftGroup.setGiftViewShowing(true);
                LivingLog.debug("wangwu", "PlayView GiftEventObserver GIFT_VIEW_SHOWED");
                if (giftView != null) {
                    WatchRoomDialogWatcher.getInstance().addCase(giftView.hashCode());
                }
                DialogDisturbWatcher.getInstance().updateDisturbState(1, true);
                if (!isLandscape() && !awaitingLink) {
                    if (giftView.isHalfScreen()) {
                        // Example: a half-screen gift view 800 px high moves the gift rows up by
                        // 400 px.
                        giftGroup.translateGiftViews(true, giftView.getHeight() / 2);
                    } else {
                        giftGroup.updateBaseLine2(false, false, false, true);
                    }
                    RelativeLayout.LayoutParams chatParams = (RelativeLayout.LayoutParams) gradualLayout.getLayoutParams();
                    // The chat layout is pushed down 60 dp while the panel is up, and returned to
                    // 0 when it starts hiding.
                    chatParams.topMargin = DisplayUtils.dip2px(60.0F);
                    gradualLayout.setLayoutParams(chatParams);
                }
                if (upvoteOtherSurface != null) {
                    // The other viewers' upvote surface is hidden under the gift panel and shown
                    // again on dismiss.
                    upvoteOtherSurface.setVisibility(GONE);
                }
                break;
            }
            default:
                break;
        }
    }

    private void dismissEquipmentFragment() {
        try {
            //销毁装备界面
            Fragment fragment = equipmentFragment;
            // dismiss after the fragment's state is saved throws IllegalStateException, so a
            // saved-state fragment is left in place.
            if (fragment != null && !fragment.isStateSaved()) {
                equipmentFragment.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the current fragment is still added. Otherwise it replaces the audio
     * container with a new fragment under a fixed tag; the commit may run later, while the field
     * is set at once.
     */
    private void ensureLiveAudioFragment() {
        LivingLog.debug("LiveAudioFragment", "ensureLiveAUdioFragment");
        Fragment fragment = liveAudioFragment;
        if (fragment != null && fragment.isAdded()) {
            return;
        }
        FragmentTransaction transaction = getHostActivity().getSupportFragmentManager().beginTransaction();
        LiveAudioFragment audioFragment = LiveAudioFragment.newInstance();
        transaction.replace(R.id.live_audio_container, audioFragment, "LiveAudioFragment");
        transaction.commitAllowingStateLoss();
        liveAudioFragment = audioFragment;
    }

    /**
     * The H5 page is answered only when it gave a callback name; the result wraps the bean's data
     * with code 0 and an empty message.
     */
    private void onShowLinkApplyCallback(JSBridgeBean jsBridgeBean) {
        if (h5WatchGroup != null && jsBridgeBean != null) {
            LivingLog.debug("PlayView", "getShowLinkApplyViewCallback jsBridgeBean = " + jsBridgeBean.toString());
            if (!TextUtils.isEmpty(jsBridgeBean.getCallback())) {
                h5WatchGroup.sendToH5(jsBridgeBean.getMethod(), jsBridgeBean.getCallback(),
                        JSBridgeUtil.buildResult(0, "", jsBridgeBean.getResult()));
            }
        }
    }

    /**
     * Same reply shape as the link-apply answer, for the mic-invitation view.
     */
    private void onShowLinkMicInvitationCallback(JSBridgeBean jsBridgeBean) {
        if (h5WatchGroup != null && jsBridgeBean != null) {
            LivingLog.debug("PlayView", "getShowLinkMicInvitationViewCallback jsBridgeBean = " + jsBridgeBean.toString());
            if (!TextUtils.isEmpty(jsBridgeBean.getCallback())) {
                h5WatchGroup.sendToH5(jsBridgeBean.getMethod(), jsBridgeBean.getCallback(),
                        JSBridgeUtil.buildResult(0, "", jsBridgeBean.getResult()));
            }
        }
    }

    /**
     * Upvoting is refused for the anchor, when upvotes are blocked by the comment-area block or by
     * the preference, while the gift view or send-together button shows, inside an H5 hot area, or
     * while loading. Every input is logged first.
     */
    private boolean forbidUpvote(float eventRawX, float eventRawY) {
        boolean isH5HotArea = h5WatchGroup != null && h5WatchGroup.isInHotArea(eventRawX, eventRawY);
        boolean isLoading = loadingView != null && loadingView.isLoading();
        LogManagerLite.getInstance().log("upvote",
                "forbidUpvote--isAnchor:" + ProomStateGetter.isAnchor()
                        + ",upvoteBlock:" + CommentAreaBlockManager.upvoteBlock
                        + ",upvoteBlock1:" + PreferenceManager.isUpvoteBlocked()
                        + ",isGiftViewShow:" + isGiftViewShown()
                        + ",isGiftSendTogetherShow:" + isSendTogetherShown()
                        + ",isH5HotArea:" + isH5HotArea + "(x=" + eventRawX + ",y = " + eventRawY + ")"
                        + ",isLoading:" + isLoading);
        return ProomStateGetter.isAnchor() || CommentAreaBlockManager.upvoteBlock || PreferenceManager.isUpvoteBlocked()
                || isGiftViewShown() || isSendTogetherShown() || isH5HotArea || isLoading;
    }

    /**
     * A click on a left gift row opens that sender's profile card; a null author opens nothing.
     */
    private void onAnimItemClick(View view, AuchorBean author) {
        if (author != null) {
            if (profileGroup != null) {
                profileGroup.showProfile(author.uid, author.display_uid, author.getVerifiedName(), author, "");
            }
        }
    }

    /**
     * The removal is committed allowing state loss, so it may run after the caller returns.
     */
    private void removeFragment(FragmentManager manager, int containerId) {
        Fragment fragment = manager.findFragmentById(containerId);
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Same placement and popup rules as the plain gift guide, but showing the first-charge offer
     * from the bean. It does not check guideAllowed, since onGiftExtraTitle turns that flag off to
     * make room for this guide.
     */
    private void showFirstChargeGuide(GiftExtraTitleBean bean) {
        if (loadingView != null && loadingView.isLoading()) {
            return;
        }
        try {
            if (getContext() != null && getContext() instanceof WatchesListActivity) {
                ModeDispatch modeDispatch = ((WatchesListActivity) getContext()).modeDispatch;
                if (modeDispatch != null && modeDispatch.isPopupShowing()) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bottomView != null && bottomView.getGiftButton() != null && bottomView.getGiftButton().isShown()) {
            // Worked example: button x 600, width 120 gives centre 660; minus 110 dp (330 px at
            // density 3) gives 330.
            float x = bottomView.getGiftButton().getX() + bottomView.getGiftButton().getWidth() / 2
                    - Resource.INSTANCE.dp2px(110);
            watchesGuideView.showFirstChargeGuide(x, bean, new WatchesGuideView.FirstChargeGuideListener() {
                @Override
                public void onComplete() {
                    WatchesGuideView.setGuideShown();
                    try {
                        if (getContext() != null && getContext() instanceof WatchesListActivity) {
                            ModeDispatch modeDispatch = ((WatchesListActivity) getContext()).modeDispatch;
                            if (modeDispatch != null && modeDispatch.isPopupShowing()) {
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bottomView != null) {
                        bottomView.setGuideShowing(false);
                    }
                }

                @Override
                public void onStart() {
                    if (bottomView != null) {
                        bottomView.setGuideShowing(true);
                    }
                }
            });
        }
    }

    /**
     * Only the first stream's volume counts. A volume of 1 or more starts the speaker animation;
     * 0, no streams, or a null array stops it.
     */
    private void onAudioVolume(IVideoAudioVolumeListener.AudioVolumeInfo[] streams) {
        if (liveAudioFragment == null) {
            return;
        }
        if (streams != null && streams.length > 0 && streams[0].volume >= 1) {
            Log.d("LiveAudioFragment", "onAudioVolumeIndication totalVolume:" + streams[0].volume);
            liveAudioFragment.startAudioSpeakerAnimation();
        } else {
            liveAudioFragment.stopAudioSpeakerAnimation();
        }
    }

    /**
     * A new rank view is added on every call, 355x359 dp and centred in the root layout; the view
     * handles its own removal.
     */
    private void showContributeRank(ChatContributeRankInfo info) {
        ContributeRankView contributeRankView = new ContributeRankView(getHostActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Resource.INSTANCE.dp2px(355),
                Resource.INSTANCE.dp2px(359));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(contributeRankView, params);
        contributeRankView.show(info.top1Info, isLandscape());
    }

    /**
     * Audio mode adds the audio fragment with the wallpapers; leaving it removes the fragment.
     * Open bottom panels and the recorder are dismissed only when the mode really changes.
     */
    public void setAudioLiveMode(boolean audioMode, String dynamicWallPaperUrl, String wallPaperUrl,
            AuchorBean author) {
        LivingLog.debug("LiveAudioFragment", "--setAudioLiveMode--isAudioMode=" + audioMode
                + ",dynamicWallPaperUrl=" + dynamicWallPaperUrl + ",wallPaperUrl=" + wallPaperUrl);
        if (audioMode) {
            ensureLiveAudioFragment();
            liveAudioFragment.setLiveAudioMode(dynamicWallPaperUrl, wallPaperUrl, author, true);
        } else {
            releaseLiveAudio();
        }
        // The stored global flag is compared before it is overwritten below; swapping these lines
        // would make the change check always false.
        if (AudioLiveStateGetter.getInstance().isAudioLive() != audioMode) {
            bottomActionManager.dismissAll();
            recorderGroup.dismiss();
        }
        AudioLiveStateGetter.getInstance().setAudioLive(audioMode);
        bottomActionManager.setAudioMode(audioMode);
        // The volume listener is set on every call, for either mode; release is what clears it.
        VideoRenderEngine.INSTANCE.setAudioVolumeListener(true, (streams, totalVolume) -> onAudioVolume(streams));
        if (audioMode) {
            if (recorderGroup != null) {
                recorderGroup.dismiss();
            }
        }
    }

    public void showRedPacketShare(boolean isWorld, String redPacketId, WorldRedPacketItemBean bean,
            RenqiRedPacketInfo info, boolean isRenqi, boolean isPlayback) {
        // The share group is made on first use and told whether this is a playback.
        ensureShareGroup(getHostActivity(), isPlayback);
        shareGroup.showRedPacketShare(isWorld, redPacketId, bean, info, isRenqi, new SharePopupMenuListener());
        if (popupManager != null) {
            popupManager.clearAll();
        }
    }

    public void showRightTopMore(String liveId, String authorId) {
        if (rightTopMoreDialog == null) {
            // The dialog is made once and reused; its listener overrides nothing.
            rightTopMoreDialog = new RightTopMoreDialog(getHostActivity());
            rightTopMoreDialog.setListener(new IRightTopMoreBtnListener() {
            });
        }
        FinderEventsManager.reportRightTopMoreShow();
        rightTopMoreDialog.show();
    }

    /**
     * Uses the back texture view when dual textures are on, else the shared target surface.
     */
    public TargetScreenSurface getCaptureSurface() {
        if (backTextureView == null) {
            return targetSurface;
        }
        return backTextureView.getTargetSurface();
    }

    public void showSendTogether(ChatGift gift) {
        if (sendTogetherButton != null) {
            // The live state may be null outside the watch screen; the PK group lets the button
            // send to PK members.
            sendTogetherButton.setLiveState(getLiveStateBean());
            sendTogetherButton.setMultiPkGroup(multiPkGroup);
            sendTogetherButton.show(gift);
        }
    }

    public QHLiveCloudHostInEngine getHostInEngine() {
        if (proomLinkGroup != null) {
            return proomLinkGroup.getHostInEngine();
        }
        return null;
    }

    /**
     * Turning hot words off hides the row at once; turning them on waits for the row's canShow
     * check.
     */
    public void setHotWordEnabled(boolean hotWordEnabled) {
        this.hotWordEnabled = hotWordEnabled;
        if (!hotWordEnabled) {
            if (hotWordView != null) {
                hotWordView.hide();
            }
        }
    }

    public void setCloseButtonHidden(boolean hidden) {
        if (hidden) {
            // INVISIBLE keeps the button's space in the layout, so nearby views do not shift.
            closeButton.setVisibility(INVISIBLE);
        } else {
            closeButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Personal rooms pass the protection check on the image and title before the share menu opens;
     * a refusal toasts its error. Other rooms share at once. Both paths offer a screenshot item.
     */
    public void checkProtectionAndShare(String title, String imageUrl) {
        if (ProomStateGetter.isPersonalRoom()) {
            OneProtectionHelper.INSTANCE.check(imageUrl, title, "live", new OneProtectionHelper.OnGetProtectionListener() {
                @Override
                public void onResult(boolean allowed, String error) {
                    if (allowed) {
                        ensureShareGroup(getHostActivity(), false);
                        shareGroup.setShowScreenshot(true);
                        shareGroup.show(new SharePopupMenuListener());
                    } else {
                        ToastUtils.showToast(getContext(), error);
                    }
                }
            });
        } else {
            ensureShareGroup(getHostActivity(), false);
            shareGroup.setShowScreenshot(true);
            shareGroup.show(new SharePopupMenuListener());
        }
    }

    /**
     * True when any layer over the video is up: gift view, loading view, keyboard input,
     * party-room link panel, a bottom panel, or the finish card.
     */
    public boolean isOverlayShowing() {
        return (giftView != null && giftView.isShown())
                || (loadingView != null && loadingView.isShowing())
                || (editInputView != null && editInputView.isInputShowing())
                || (proomLinkGroup != null && proomLinkGroup.isPanelShowing())
                || (bottomActionManager != null && bottomActionManager.isPanelShowing())
                || finishShown;
    }

    /**
     * Queues message 186, which shows the watch guide after 6 seconds; dismissAllDialogs removes
     * it again.
     */
    public void showGuideDelayed() {
        if (getHostActivity().isFinishing()) {
            return;
        }
        handler.sendEmptyMessageDelayed(186, 6000L);
    }

    /**
     * Gives the gift view its extra title, then times the first-charge guide and the first-charge
     * effect so they do not overlap. Guide present, not yet shown, and room just entered: guide at
     * 5000 ms, effect at 10000 ms. Not just entered: guide at 0, effect at 5000 ms. No guide and
     * just entered: effect at 5000 ms; neither: effect at 0.
     */
    public void onGiftExtraTitle(GiftExtraTitleBean bean) {
        if (giftView != null) {
            giftView.setExtraTitle(bean);
        }
        long delay = 0L;
        if (bean != null && bean.first_charge_guide != null && !PreferenceManager.isFirstChargeGuideShown()) {
            // Turning guideAllowed off keeps the plain gift guide away while the first-charge
            // guide is pending.
            guideAllowed = false;
            if (bean.initWatchRoom) {
                delay = 5000L;
            }
            handler.postDelayed(() -> showFirstChargeGuide(bean), delay);
            // From here the effect is placed 5 seconds after the guide, whatever delay the guide
            // had.
            delay = 5000L;
        }
        if (bean != null && bean.first_charge_effect != null) {
            if (bean.initWatchRoom) {
                delay += 5000L;
            }
            if (bottomView != null) {
                bottomView.showFirstChargeEffect(delay);
            }
        }
    }

    public void onMorePopupState(int type, boolean shown) {
        if (shown) {
            // The source code 1000 goes to showMorePopup, which only uses the type.
            showMorePopup(1000, type);
        } else {
            dismissMorePopup();
        }
    }

    @Override
    public void onAtUser(String nickname) {
        if (editInputView != null) {
            if (proomLinkGroup != null) {
                proomLinkGroup.hideLinkPanel();
            }
            if (giftView != null) {
                giftView.dismiss(false);
            }
            if (isLandscape()) {
                DisplayUtils.setFullScreen(getHostActivity(), false);
            }
            editInputView.insertText("@" + nickname);
            editInputView.showKeyboardInput(true);
            editInputView.setLandscape(isLandscape());
        }
    }

    /**
     * Undoes enterLockedState: vote shows again unless this is the last item, swipes are allowed,
     * and portrait is unlocked if the activity is visible.
     */
    public void exitLockedState(boolean isActivityVisible, boolean isLastItem) {
        if (voteSurface != null) {
            if (isLastItem) {
                voteSurface.setVoteVisible(false);
            } else {
                voteSurface.setVoteVisible(true);
            }
        }
        setFlingEnabled(true);
        unlockPortrait(isActivityVisible);
    }

    public void refreshRedPacket() {
        if (redPacketGroup != null) {
            redPacketGroup.refresh();
        }
    }

    public void setEditInputView(EditInputView editInputView) {
        this.editInputView = editInputView;
        if (editInputView != null) {
            editInputView.initView();
        }
    }

    @Override
    public void onCloseLive(String roomId, String leaverId, String feedId) {
        if (closeLiveListener != null) {
            closeLiveListener.onCloseLive(roomId, leaverId, feedId);
        }
    }

    /**
     * The overlay is hidden, voting is reset only on the last item, swipes stop and portrait is
     * locked.
     */
    public void enterLockedState(boolean isActivityVisible, boolean isLastItem) {
        if (liveStateListener != null) {
            liveStateListener.setOverlayVisible(false);
        }
        if (voteSurface != null && isLastItem) {
            voteSurface.reset();
            voteSurface.setVoteVisible(false);
        }
        setFlingEnabled(false);
        lockPortrait(isActivityVisible);
    }

    /**
     * Shows the end-of-live card and returns true only when show is true and the activity is
     * alive. A finishing activity closes any float window and returns false; show=false returns
     * false without that.
     */
    public boolean showFinishView(String finishLiveId, BaseFocusFeed feed, AuchorBean bean, boolean show) {
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            if (show) {
                if (finishView == null) {
                    finishView = new WatchFinishView(getContext());
                    finishView.setOnTimeoutListener(() -> hideOnFinish());
                }
                // A fresh author bean is filled with the fields the card uses, so the card does
                // not hold the caller's bean.
                AuchorBean author = new AuchorBean();
                author.uid = bean.uid;
                author.gender = bean.gender;
                author.nickname = bean.nickname;
                author.avatar = bean.avatar;
                author.avatar_l = bean.avatar_l;
                author.level = bean.level;
                author.charmlevel = bean.charmlevel;
                author.charmexp = bean.charmexp;
                author.exp = bean.exp;
                author.medal = bean.medal;
                author.followed = bean.followed;
                author.verifiedinfo = bean.verifiedinfo;
                author.signature = bean.signature;
                author.vs_status = bean.vs_status;
                author.verified = bean.verified;
                author.equipments = bean.equipments;
                author.authorlevel = bean.authorlevel;
                long enterTime = getHostActivity() instanceof WatchesListActivity
                        ? ((WatchesListActivity) getHostActivity()).getEnterTime() : 0L;
                List<LiveFeed> feeds = WatchesPagerManager.getInstance().getFeeds(liveId);
                // hasMore is true only when the pager holds more than one feed for this room's id;
                // a null list counts as none.
                boolean hasMore = feeds != null ? feeds.size() > 1 : false;
                String defaultPopularity = String.valueOf(0);
                // Without a popularity view the card shows "0"; otherwise the current heat is
                // formatted.
                String popularity = popularityView != null
                        ? NumberUtils.formatCount(popularityView.getCurrentHeat()) : defaultPopularity;
                // Ending events are posted and open panels, tasks and the recorder are closed
                // before the card is built.
                EventBusManager.getInstance().getBus().post(new PlayViewDestroy());
                LiveFinishManager.getInstance().onFinishShow();
                BackpackActivityCloseManager.close();
                EventBusManager.getInstance().getBus().post(new FinishDialogBean(true));
                EventBusManager.getInstance().getBus().post(new TaskEventBean(TaskEventBean.getTYPE_MY_TASK_FINISH()));
                recorderGroup.stop();
                recorderGroup.clear();
                dismissAllDialogs();
                finishShown = true;
                finishView.showFinish(finishLiveId, feed, author, enterTime, popularity, hasMore);
                if (finishView.getParent() != null) {
                    ((ViewGroup) finishView.getParent()).removeView(finishView);
                }
                // Inserted at index 2 of the parent, above the views the parent keeps below it. An
                // old parent is left first, so re-showing does not throw for a second parent.
                getParentGroup().addView(finishView, 2);
                finishView.setFitsSystemWindows(true);
                finishView.requestApplyInsets();
                ViewCompat.setOnApplyWindowInsetsListener(finishView, new PaddingWindowInsets());
                // The vertical pager is told about the card so it can handle it while paging.
                if (scrollController instanceof VerticalViewPager) {
                    ((VerticalViewPager) scrollController).setFinishView(finishView);
                }
                return true;
            }
            return false;
        }
        WatchesLiveFloatWindowHelper floatWindowHelper = WatchesLiveFloatWindowHelper.INSTANCE;
        if (floatWindowHelper.isShowing()) {
            floatWindowHelper.close();
        }
        return false;
    }

    public void setTuhaoVisible(boolean visible) {
        if (tuhaoEnterView != null) {
            tuhaoEnterView.setVisible(visible);
        }
    }

    @Override
    public void showGuard(String uid) {
        if (guardManager != null) {
            guardManager.show(false, uid);
        }
    }

    /**
     * An empty uid takes the author bean's uid. Still empty, the default live widget is used; no
     * widget means nothing moves. The rect goes onto the current target screen.
     */
    public void setWidgetRect(String uid, int left, int top, int right, int bottom, AuchorBean bean) {
        if (TextUtils.isEmpty(uid) && bean != null) {
            uid = bean.uid;
        }
        LiveWidget widget;
        if (!TextUtils.isEmpty(uid)) {
            widget = VideoRenderEngine.INSTANCE.getLiveWidget(uid);
        } else {
            widget = liveWidget;
        }
        if (widget == null) {
            return;
        }
        VideoRenderEngine.INSTANCE.setWidgetRect(widget, new Rect(left, top, right, bottom), getTargetScreen());
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * From API 29 the snapshot runs at once without a storage permission request; below it, it
     * runs only after the permission is granted, and a denial does nothing.
     */
    public void snapshotWithPermission(String liveId, String authorId, String imageUrl, boolean isVideo,
            boolean showQrCode, String source) {
        if (Build.VERSION.SDK_INT >= 29) {
            doSnapshot(liveId, authorId, imageUrl, isVideo, showQrCode, source);
            return;
        }
        new PermissionManager().requestStoragePermission(getHostActivity(), new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onFail() {
            }

            @Override
            public void onSuccess() {
                doSnapshot(liveId, authorId, imageUrl, isVideo, showQrCode, source);
            }
        });
    }

    /**
     * Reads two optional keys. "clean" sets clean mode, turns guides off while clean, and moves to
     * the next room when clean, not recording, and swipeOnClean are all true. "record" can disable
     * recording and stops a running record. Example: {"clean":true} with swipeOnClean and no
     * record swipes on.
     */
    public void handleFeatureJson(JSONObject feature, boolean swipeOnClean, boolean recordActive) {
        if (feature == null) {
            return;
        }
        if (feature.has("clean")) {
            disableFeatures.setClean(feature.optBoolean("clean"));
            if (watchesGuideView != null) {
                watchesGuideView.setEnabled(!feature.optBoolean("clean"));
            }
            if (disableFeatures.isClean() && !recordActive && swipeOnClean) {
                if (liveStateListener != null) {
                    liveStateListener.onSwipeNext();
                }
            }
        }
        if (feature.has("record")) {
            disableFeatures.setRecordDisabled(feature.optBoolean("record"));
            if (recordActive && recorderGroup != null && disableFeatures.isRecordDisabled()) {
                recorderGroup.stop();
            }
        }
    }

    public void openStartLiveReminder() {
        getContext().startActivity(new Intent(getContext(), StartLiveNotificationActivity.class));
        EventAgentWrapper.onEvent(getContext(), "showRemind_enter");
    }

    /**
     * Undoes enterBackgroundState: top bar back in place, paging allowed, host told.
     */
    public void exitBackgroundState() {
        animateTopOffset(false);
        if (scrollController != null) {
            scrollController.setScrollEnabled(true);
        }
        if (liveStateListener != null) {
            liveStateListener.onExitBackground();
        }
    }

    /**
     * Starts from whether the recorder took the back press. A shown gift view (which is
     * dismissed), a showing H5 panel, or an input that consumed the press all turn that into
     * false. If still true and only the background is shown, the screen returns to portrait and
     * false comes back. A true result also clears the danmaku.
     */
    public boolean consumeBackPress(boolean isOnlyBackground) {
        boolean handled = recorderGroup.handleBackPressed(null);
        boolean result = false;
        if (giftView != null && giftView.isShown()) {
            giftView.dismiss(false);
            handled = false;
        }
        if (h5WatchGroup.isShowing()) {
            handled = false;
        }
        if (editInputView != null && editInputView.onBackPressed()) {
            handled = false;
        }
        // Example: recorder handled it, nothing else open, isOnlyBackground false, so true is
        // returned and danmaku is cleared. With isOnlyBackground true, the screen turns to
        // portrait and false is returned.
        if (handled && isOnlyBackground) {
            switchLandscape(false);
        } else {
            result = handled;
        }
        if (result) {
            if (danmakuManager != null) {
                danmakuManager.clear();
            }
        }
        return result;
    }

    public void setLayoutListener(layoutManagerListener layoutListener) {
        this.layoutListener = layoutListener;
        if (layoutListener != null) {
            // The new listener learns the current controller at once, so it need not wait for the
            // next setScrollController.
            layoutListener.onScrollControllerChanged(scrollController);
        }
    }

    /**
     * Decides whether a 369 banner may show over an emperor-worship banner. While worship shows,
     * only a chat of weight 10000 or more shows, and it hides the worship banner. With no worship
     * showing, every chat shows and nothing is hidden.
     */
    public void onCustomChat(ChatCustomChat chat) {
        if (chat == null) {
            return;
        }
        boolean show = false;
        boolean dismissEmperor = true;
        if (emperorWorshipManager != null && emperorWorshipManager.getEmperorWorshipView() != null
                && emperorWorshipManager.getEmperorWorshipView().isShown()) {
            // 膜拜动画展示中时，只有高权重的369消息才能顶替
            if (chat.weight >= 10000) {
                // Example: weight 9999 during worship is dropped; weight 10000 hides worship and
                // shows.
                show = true;
            }
        } else {
            show = true;
            dismissEmperor = false;
        }
        if (show) {
            if (dismissEmperor) {
                if (emperorWorshipManager != null && emperorWorshipManager.getEmperorWorshipView() != null) {
                    emperorWorshipManager.getEmperorWorshipView().hide();
                }
            }
            if (customChat369Manager != null) {
                customChat369Manager.show(chat);
            }
        }
    }

    public void hideGuideImage() {
        if (liveGuideImage != null) {
            liveGuideImage.setVisibility(GONE);
        }
        // The comment button comes back only when no blocking popup is open, so a popup keeps the
        // bottom bar as it left it.
        if (bottomView != null && bottomView.commentButton != null && !isBlockingPopupOpen()) {
            bottomView.commentButton.setVisibility(VISIBLE);
        }
    }

    public void refreshWatchesList() {
        if (getHostActivity() instanceof WatchesListActivity) {
            ((WatchesListActivity) getHostActivity()).refreshWatchesList();
        }
    }

    /**
     * Pausing stops stickers at once and drops any pending resume. Resuming is delayed 1 s through
     * message 104, and a new call within that second restarts the wait.
     */
    public void setStickerPaused(boolean paused) {
        if (paused) {
            handler.removeMessages(104);
            if (stickerManager != null) {
                stickerManager.setPaused(true);
            }
        } else {
            handler.removeMessages(104);
            Message message = Message.obtain();
            message.what = 104;
            handler.sendMessageDelayed(message, 1000L);
        }
    }

    /**
     * Tears down everything the overlay started, for good. Pending handler work is cleared first,
     * so no guide or sticker message fires into released parts. The three surfaces are nulled so
     * later show calls rebuild them; the red packet group is stopped before it is released and
     * nulled.
     */
    public void release() {
        guideAllowed = true;
        handler.removeCallbacksAndMessages(null);
        EventBusManager.getInstance().getBus().post(new PlayViewDestroy());
        LivingLog.debug("knight_group", "----PlayViewDestroy---eventbus post-");
        // Pairs with the registration at the start of initViews.
        QChatKitAgent.unregistConversationChangedListener(conversationListener);
        if (buffGiftManager != null) {
            buffGiftManager.destroy();
        }
        if (giftView != null) {
            giftView.release();
        }
        if (h5PlayVideoManager != null) {
            h5PlayVideoManager.release();
        }
        if (h5WatchGroup != null) {
            h5WatchGroup.release();
        }
        if (shareGroup != null) {
            shareGroup.destroy();
        }
        if (bottomActionManager != null) {
            bottomActionManager.release();
        }
        if (layoutImageView != null) {
            layoutImageView.setOnClickListener(null);
        }
        if (snaper != null) {
            snaper.release();
        }
        if (recorderGroup != null) {
            recorderGroup.release();
        }
        if (chipGiftContainer != null) {
            chipGiftContainer.release();
        }
        if (chatManager != null) {
            chatManager.release();
        }
        if (hostFocusView != null) {
            hostFocusView.release();
        }
        if (watchesGuideView != null) {
            watchesGuideView.release();
        }
        if (flyManager != null) {
            flyManager.release();
        }
        if (giftGroup != null) {
            giftGroup.destroy();
        }
        if (tuhaoEnterView != null) {
            tuhaoEnterView.release();
        }
        if (noticeProvider != null) {
            noticeProvider.release();
        }
        if (voteSurface != null) {
            voteSurface.release();
            voteSurface = null;
        }
        if (upvoteMySurface != null) {
            upvoteMySurface.onRelease();
            upvoteMySurface = null;
        }
        if (upvoteOtherSurface != null) {
            upvoteOtherSurface.release();
            upvoteOtherSurface = null;
        }
        NetworkStateManager.getInstance().unregister(this);
        if (danmakuManager != null) {
            danmakuManager.clear();
        }
        if (guardManager != null) {
            guardManager.destroy();
        }
        lazySimuViewHolder.release();
        if (packageManager != null) {
            packageManager.release();
        }
        if (redPacketGroup != null) {
            redPacketGroup.stop();
        }
        FlyCommentManager.getInstance().clear();
        if (noticeGroup != null) {
            noticeGroup.release();
        }
        if (profileGroup != null) {
            profileGroup.dismiss();
        }
        if (redPacketGroup != null) {
            redPacketGroup.release();
            redPacketGroup = null;
        }
        if (proomLinkGroup != null) {
            proomLinkGroup.release();
        }
        closeLiveListener = null;
        rotateHelper = null;
        if (messagePopupManager != null) {
            messagePopupManager.release();
            messagePopupManager = null;
        }
        if (multiPkGroup != null) {
            multiPkGroup.release();
        }
        // Passing false with null removes the audio volume listener that setAudioLiveMode
        // installed.
        VideoRenderEngine.INSTANCE.setAudioVolumeListener(false, null);
        if (liveWidget != null) {
            liveWidget.setListener(null);
            liveWidget = null;
        }
        if (stickerManager != null) {
            stickerManager.release();
        }
    }

    /**
     * Only a visible activity changes its rotation lock.
     */
    public void unlockPortrait(boolean isActivityVisible) {
        if (rotateHelper != null && isActivityVisible) {
            rotateHelper.unlockPortrait();
        }
    }

    /**
     * Closes the popup manager's current tip if the activity is alive; queued tips stay.
     */
    public void dismissPopup() {
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            if (popupManager != null) {
                popupManager.dismissCurrent();
            }
        }
    }

    /**
     * Sets the chat width from one of two dimens, then asks the layout to re-lay itself, since
     * only the params field changed.
     */
    public void setExpandedWidth(boolean expanded) {
        if (gradualLayout == null) {
            return;
        }
        int width = getContext().getResources()
                .getDimensionPixelOffset(expanded ? R.dimen.chat_width_expanded : R.dimen.chat_width_normal);
        ViewGroup.LayoutParams params = gradualLayout.getLayoutParams();
        if (params != null) {
            LivingLog.debug("OnExpand", "originWidth:" + params.width + ",width:" + width);
            params.width = width;
            gradualLayout.requestRelayout();
        }
    }

    /**
     * Built once, with a single non-top-layer fly view tagged "namal" as its one lane.
     */
    public void ensureFlyManager() {
        if (flyManager == null) {
            flyView = (FlyView) findViewById(R.id.fly_view);
            flyView.setTopLayer(false);
            if (flyView != null) {
                flyView.setTag("namal");
            }
            List<FlyView> views = new ArrayList<>();
            views.add(flyView);
            flyManager = new FlyManager(views, false);
        }
    }

    public void setHostInfo(AuchorBean auchorBean, ClubBean clubBean) {
        if (hostFocusView != null) {
            hostFocusView.setHost(auchorBean, clubBean);
        }
    }

    public void resetGiftGroup() {
        if (giftGroup != null) {
            giftGroup.resetBigGift();
        }
    }

    /**
     * Built once. The capture callback is set only when a surface exists; setRenderSurface sets it
     * later when the surface arrives after this.
     */
    public void ensureGiftGroup() {
        if (giftGroup == null) {
            giftGroup = new GiftGroup(false, this, voteSurface, animItemClickListener);
            giftGroup.setProfileListener(this);
            if (targetSurface != null) {
                giftGroup.setCaptureCallback(this);
            }
        }
    }

    /**
     * Reads the unread push count on an IO thread. When it is above 0, the sixin bubble is shown 1
     * s later on the handler; nothing happens unless LiveBaseHook is enabled.
     */
    public void checkPushCount() {
        if (LiveBaseHook.isEnabled()) {
            JobWorker.submit_IO(new JobWorker.Task<Integer>() {
                @Override
                public void onComplete(Integer pushCount) {
                    if (pushCount.intValue() > 0 && handler != null) {
                        handler.postDelayed(() -> showSixinPopup(), 1000L);
                    }
                }

                @Override
                public Integer doInBackground() {
                    return PushDataManager.getInstance().getUnreadCount();
                }
            });
        }
    }

    /**
     * Stores the surface and widget. With the dual-texture preference both texture views render
     * and become the front and back surfaces; without it, both are hidden and targetSurface serves
     * both roles. The recorder, tuhao entrances and party link then get the new surface.
     */
    public void setRenderSurface(TargetScreenSurface surface, LiveWidget widget) {
        targetSurface = surface;
        liveWidget = widget;
        RenderTextureView frontView = (RenderTextureView) findViewById(R.id.front_texture_view);
        RenderTextureView backView = (RenderTextureView) findViewById(R.id.back_texture_view);
        if (frontView != null) {
            if (PreferenceManager.isDualTextureEnabled()) {
                frontTextureView = frontView;
                frontView.setRenderEnabled(true);
                backTextureView = backView;
                backView.setRenderEnabled(true);
            } else {
                frontView.setVisibility(GONE);
                backView.setVisibility(GONE);
            }
        }
        if (giftGroup != null) {
            giftGroup.setCaptureCallback(this);
        }
        recorderGroup.setLiveWidget(widget);
        ensureTuhaoView();
        if (proomLinkGroup != null) {
            proomLinkGroup.setTargetSurface(surface);
        }
    }

    public void lockPortrait(boolean isActivityVisible) {
        if (rotateHelper != null && isActivityVisible) {
            rotateHelper.lockPortrait();
        }
    }

    public void refreshHostFocus() {
        if (hostFocusView != null) {
            hostFocusView.refresh();
        }
    }

    public void setBottomEnabled(boolean enabled) {
        if (bottomView != null) {
            bottomView.setEnabled(enabled);
        }
    }

    /**
     * Only a turn the rotate helper accepts updates the H5 group and the guard's top margin: 50 dp
     * in landscape, 8 dp in portrait. A refused turn changes nothing.
     */
    public void switchLandscape(boolean toLandscape) {
        if (rotateHelper != null) {
            if (toLandscape) {
                if (rotateHelper.toLandscape()) {
                    h5WatchGroup.setWatchLand(true);
                    LivingLog.debug("wangwu", "PlayView  mH5Group.setWatchLand(true)");
                    if (guardManager != null) {
                        guardManager.setTopMargin(DisplayUtils.dip2px(50.0F));
                    }
                }
            } else if (rotateHelper.toPortrait()) {
                h5WatchGroup.setWatchLand(false);
                LivingLog.debug("wangwu", "PlayView  mH5Group.setWatchLand(false)");
                if (guardManager != null) {
                    guardManager.setTopMargin(DisplayUtils.dip2px(8.0F));
                }
            }
        }
    }

    /**
     * Passes pushed H5 data to the sync-pull observer, which the PK group also reads.
     */
    public void pushH5Data(String dataJson, String url) {
        if (syncPullObserver != null) {
            syncPullObserver.onData(dataJson, url);
        }
    }

    public void enableRedPacket() {
        if (redPacketGroup != null) {
            redPacketGroup.setEnabled(true);
        }
    }

    /**
     * The bottom bar gets the countdown at once. The bubble waits 300 ms, then shows only with
     * non-empty text and a bottom bar that allows it, and reuses one tip view.
     */
    public void showNewUserCountDown(NewUserCountDownBean countDownBean) {
        if (bottomView != null) {
            bottomView.setNewUserCountDown(countDownBean);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (countDownBean != null && !TextUtils.isEmpty(countDownBean.bubbleText)
                            && bottomView.isNewUserTipShowable()) {
                        if (newTitleSignTipView == null) {
                            newTitleSignTipView = new NewTitleSignTipView(getHostActivity());
                        }
                        newTitleSignTipView.show(bottomView.getNewUserAnchor(), countDownBean.bubbleText,
                                countDownBean.bubbleSecond);
                    }
                }
            }, 300L);
        }
    }

    /**
     * Skips when the close button is missing, which also means the bottom bar is not fully bound.
     */
    public void setBottomState(boolean isFavorite, int barrage, boolean isSmall) {
        if (bottomView != null && bottomView.getCloseButton() != null) {
            bottomView.updateState(isFavorite, barrage, isSmall);
        }
    }

    public void updateMultiPk(String pkId, String feedId, String pkJson) {
        if (multiPkGroup != null) {
            // The feed id fills two arguments of start; the shared sync-pull observer is attached
            // after the PK starts.
            multiPkGroup.start(pkId, feedId, feedId, pkJson);
            multiPkGroup.setSyncPullObserver(syncPullObserver);
        }
    }

    public void resetHostFocus() {
        if (hostFocusView != null) {
            hostFocusView.reset();
        }
    }

    public void setNobleInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack invisibleCallBack) {
        nobleInvisibleCallBack = invisibleCallBack;
        LivingLog.debug(KnightGroupViewHolder.TAG,
                "---playView setNobleInvisibleCallBack---mListAdapterUserListRecycleView=" + userListAdapter);
        if (userListAdapter != null) {
            userListAdapter.setNobleInvisibleCallBack(invisibleCallBack);
        }
    }

    public void onEmperorWorship(String giftId) {
        if (emperorWorshipManager != null) {
            emperorWorshipManager.setText(giftId);
        }
    }

    /**
     * Made once and added on top. The -16 dp right margin lets the surface reach 16 dp past the
     * right edge, so hearts can float there.
     */
    public void showUpvoteMy() {
        if (getHostActivity() != null && !getHostActivity().isFinishing()) {
            if (upvoteMySurface == null) {
                upvoteMySurface = new UpvoteMySurface(getHostActivity());
                ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                params.setMargins(0, 0, DisplayUtils.dip2px(-16.0F), 0);
                upvoteMySurface.setLayoutParams(params);
                addView(upvoteMySurface);
            }
            upvoteMySurface.setVisibility(VISIBLE);
        }
    }

    public void clearHostFocus() {
        if (hostFocusView != null) {
            hostFocusView.clear();
        }
    }

    /**
     * Each guide is removed before it is queued, so repeated calls keep one pending 8-second (201)
     * and one 90-second (301) guide, timed from the last call.
     */
    public void scheduleWatchGuides() {
        handler.removeMessages(201);
        handler.sendEmptyMessageDelayed(201, 8000L);
        handler.removeMessages(301);
        handler.sendEmptyMessageDelayed(301, 90000L);
    }

    /**
     * Disabling also hides the record button; enabling leaves its visibility to the group.
     */
    public void setRecorderEnabled(boolean enabled) {
        recorderGroup.setEnable(enabled);
        if (!enabled) {
            recorderGroup.setRecordVisible(false);
        }
    }

    /**
     * Shows the start-live reminder at most once a day. A stored day that is not today resets the
     * count to 0 and stores today; the dialog shows only while the count is below 1, and is
     * counted before it shows.
     */
    public void showStartLiveRemind() {
        if (!TimeUtils.isToday(PreferenceManager.getStartLiveRemindTime())) {
            PreferenceManagerLite.putIntPref(SnackBarHelper.KEY_START_LIVE_REMIND_COUNT, 0);
            PreferenceManager.saveStartLiveRemindTime();
        }
        if (PreferenceManagerLite.getInt(SnackBarHelper.KEY_START_LIVE_REMIND_COUNT, 0) < 1) {
            PreferenceManagerLite.putIntPref(SnackBarHelper.KEY_START_LIVE_REMIND_COUNT, 1);
            StartLiveRemindDialog startLiveDialog = new StartLiveRemindDialog(getContext());
            startLiveDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void Trigger(Object obj) {
                }

                @Override
                public void onCLickOk() {
                    openStartLiveReminder();
                }

                @Override
                public void onClickCancel() {
                }
            });
            startLiveDialog.show();
        }
    }

    /**
     * Made once and added at index 0, beneath the other children.
     */
    public void showUpvoteOther() {
        if (getHostActivity() != null && !getHostActivity().isFinishing() && upvoteOtherSurface == null) {
            upvoteOtherSurface = new UpvoteOtherSurface(getHostActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, DisplayUtils.dip2px(-16.0F), 0);
            upvoteOtherSurface.setLayoutParams(params);
            addView(upvoteOtherSurface, 0);
        }
    }

    /**
     * Pausing keeps danmaku and chip animations in place for a later resume, unlike pauseLive,
     * which stops and resets them.
     */
    public void pauseDanmaku() {
        if (danmakuManager != null) {
            danmakuManager.pause();
        }
        h5WatchGroup.onPause();
        if (chipGiftContainer != null) {
            chipGiftContainer.pauseAnimations();
        }
    }

    public void setGameCallback(PlayGameCallBack gameCallback) {
        if (h5WatchGroup != null) {
            h5WatchGroup.setGameCallback(gameCallback);
        }
        if (proomLinkGroup != null) {
            proomLinkGroup.setGameCallback(gameCallback);
        }
    }

    public void onWatchPaused() {
        if (liveStateListener != null) {
            // Passes false as the paused value, as given.
            liveStateListener.setWatchPaused(false);
        }
        if (profileGroup != null) {
            profileGroup.dismiss();
        }
    }

    public void openRealNameUnapply() {
        Intent intent = new Intent(getHostActivity(), UnApplyRealNameActivity.class);
        // The "from" extra 1 is passed to the real-name screen; openRealNameVerify adds no_skip as
        // well.
        intent.putExtra("from", 1);
        getHostActivity().startActivity(intent);
    }

    /**
     * Made once, drawn as a media overlay on top of other surfaces, matching the parent and
     * reaching 16 dp past its right edge.
     */
    public void ensureVoteSurface() {
        if (getHostActivity() != null && !getHostActivity().isFinishing() && voteSurface == null) {
            voteSurface = new VoteSurface(getHostActivity());
            voteSurface.setZOrderMediaOverlay(true);
            voteSurface.setZOrderOnTop(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, DisplayUtils.dip2px(-16.0F), 0);
            voteSurface.setLayoutParams(params);
            addView(voteSurface);
        }
    }

    /**
     * Hiding the living-back view in clean mode with sliding allowed moves straight to the next
     * room.
     */
    public void setLivingBackVisible(boolean shown, boolean slideEnabled) {
        livingBackShown = shown;
        if (!shown && disableFeatures.isClean() && slideEnabled) {
            if (liveStateListener != null) {
                liveStateListener.onSwipeNext();
            }
        }
        if (livingBackFragment != null) {
            livingBackFragment.setShown(shown);
        }
    }

    /**
     * Shifts the top bar 400 px up or back with zero duration, so the move is instant but still
     * goes through the shared animator.
     */
    public void animateTopOffset(boolean offset) {
        if (offset) {
            topLayoutAnimator.translationY(-400.0F);
            topLayoutAnimator.setDuration(0L);
            topLayoutAnimator.start();
        } else {
            topLayoutAnimator.translationY(0.0F);
            topLayoutAnimator.setDuration(0L);
            topLayoutAnimator.start();
        }
    }

    public void openRealNameVerify() {
        Intent intent = new Intent(getHostActivity(), UnApplyRealNameActivity.class);
        intent.putExtra("from", 1);
        intent.putExtra("no_skip", true);
        getHostActivity().startActivity(intent);
    }

    /**
     * Made and attached once; the playback flag is updated on every call.
     */
    public void ensureShareGroup(Activity activity, boolean isPlayback) {
        if (shareGroup == null) {
            shareGroup = new WatchShareGroup();
            shareGroup.attach(activity);
        }
        shareGroup.setPlayback(isPlayback);
    }

    /**
     * Handed to the host; with no host listener no effect plays.
     */
    public void showGiftEffect(boolean show, GiftEffectModel model, EffectAnimCallback callback) {
        if (liveStateListener != null) {
            liveStateListener.showGiftEffect(show, model, callback);
        }
    }

    /**
     * AsyncLayoutInflater inflates off the main thread and delivers the view on the main thread;
     * the view is attached only in onLayoutInflated, not by the inflater.
     */
    public void inflateAsync(InitListener listener) {
        new AsyncLayoutInflater(getContext())
                .inflate(R.layout.play_view_layout, this,
                        (view, resid, parent) -> onLayoutInflated(listener, view, resid, parent));
    }

    /**
     * Built once with the host activity, this overlay, the current target surface and the H5 web
     * container, when there is one.
     */
    public void ensureSnaper() {
        if (snaper == null) {
            snaper = new WatchSnaper();
            snaper.init(getHostActivity(), this, targetSurface,
                    h5WatchGroup != null ? h5WatchGroup.getWebViewContainer() : null);
        }
    }

    public void clearHostFocusState() {
        if (hostFocusView != null) {
            hostFocusView.clearState();
        }
    }

    /**
     * Suppressing also cancels the queued timed guides; lifting it does not re-queue them.
     */
    public void setGuideSuppressed(boolean guideSuppressed) {
        this.guideSuppressed = guideSuppressed;
        if (guideSuppressed) {
            handler.removeMessages(201);
            handler.removeMessages(301);
        }
    }

    public void setChannelInfo(DispatchChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
        // A channel without a title shows a fixed fallback title.
        if (channelInfo != null && !TextUtils.isEmpty(channelInfo.getTitle())) {
            setTitle(channelInfo.getTitle());
        } else {
            setTitle("\u66f4\u591a\u76f4\u64ad");
        }
    }

    /**
     * giftGroup must exist; the host and the guard are told too.
     */
    public void setPanelEnabled(boolean panelEnabled) {
        giftGroup.setGiftEnabled(panelEnabled);
        if (liveStateListener != null) {
            liveStateListener.onPanelChanged(panelEnabled);
        }
        if (guardManager != null) {
            guardManager.enableGuard(panelEnabled);
        }
    }

    /**
     * A null event does nothing; the mount id starts the entrance before the audience list marks
     * the dragon.
     */
    public void onEmperorDragonBegin(ChatEmperorDragonBegin emperorDragonBegin) {
        if (emperorDragonBegin == null) {
            return;
        }
        if (tuhaoEnterView != null) {
            tuhaoEnterView.showMount(emperorDragonBegin.mount.id);
        }
        updateUserListEntry(true, emperorDragonBegin.usersImg);
    }

    /**
     * The flag is stored before applyBarrageMode reads it.
     */
    public void setBarrageMode(boolean barrageMode, boolean showToast) {
        this.barrageMode = barrageMode;
        applyBarrageMode(showToast);
    }

    /**
     * Decides whether worship may replace a 369 banner. A showing 369 banner of weight above 10000
     * blocks it; otherwise the banner is hidden and worship shows. Example: weight 10001 blocks;
     * weight 10000 is replaced here, while in onCustomChat a chat of weight 10000 replaces
     * worship.
     */
    public void onEmperorWorshipData(EmperorWorshipData data) {
        boolean show = true;
        boolean dismiss369 = false;
        if (customChat369Manager != null && customChat369Manager.getCustomChat369View() != null
                && customChat369Manager.getCustomChat369View().isShown()) {
            // 高权重的369消息展示中时不被膜拜动画顶替
            if (10000 < (customChat369Manager.getCustomChat369View().getCustomChat() != null
                    ? customChat369Manager.getCustomChat369View().getCustomChat().weight : 0)) {
                show = false;
            }
            dismiss369 = true;
        }
        if (show) {
            if (dismiss369) {
                if (customChat369Manager != null && customChat369Manager.getCustomChat369View() != null) {
                    customChat369Manager.getCustomChat369View().hide();
                }
            }
            if (emperorWorshipManager != null) {
                emperorWorshipManager.show(data);
            }
        }
    }

    /**
     * Stops danmaku, pauses H5, stops recording and resets chip animations.
     */
    public void pauseLive() {
        if (danmakuManager != null) {
            danmakuManager.stop();
        }
        h5WatchGroup.onPause();
        recorderGroup.stop();
        if (chipGiftContainer != null) {
            chipGiftContainer.reset();
        }
    }

    /**
     * An empty url becomes a fixed placeholder string, so the loader still runs and the default
     * drawable fills the view. The image is blurred with radius 25, centre-cropped, and loaded at
     * 320x320.
     */
    public void setBlurBackground(String url) {
        if (blurBackground != null) {
            String imageUrl = TextUtils.isEmpty(url) ? "default" : url;
            GlideImageLoader loader = GlideImageLoader.Companion.getInstance();
            MultiTransformation transformation = new MultiTransformation<>(new BlurTransformation(25), new CenterCrop());
            int placeholder = R.drawable.blur_background_default;
            loader.loadWithTransformation(imageUrl, blurBackground, transformation, placeholder, placeholder, 320, 320);
        }
    }

    /**
     * Cancels and returns true only while the PK group is in link mode; otherwise it returns false
     * and changes nothing.
     */
    public boolean cancelLink(String liveId) {
        if (multiPkGroup != null && multiPkGroup.isLinkMode()) {
            LogManager.getInstance().log("H5PluginManager", "cancelLink: isLinking liveid=" + liveId);
            multiPkGroup.cancelLink(getHostActivity(), true);
            return true;
        }
        return false;
    }

    public boolean isLiveFeatureActive() {
        if (liveStateListener == null) {
            return false;
        }
        return liveStateListener.isFeatureActive();
    }

    public void setBlurBackgroundVisible(boolean visible) {
        if (blurBackground != null) {
            if (visible) {
                blurBackground.setVisibility(VISIBLE);
            } else {
                blurBackground.setVisibility(GONE);
            }
        }
    }

    /**
     * Knight data shows only for a bean that says to display; null or not-displayed clears it.
     * userListAdapter must exist.
     */
    public void updateKnightGroup(KnightGroupBusBeanGetter knightGroupBean) {
        if (knightGroupBean != null && knightGroupBean.isDisplay()) {
            userListAdapter.updateKnightData(true, knightGroupBean);
        } else {
            userListAdapter.updateKnightData(false, null);
        }
    }

    /**
     * While the input view shows, every touch is consumed here and reaches no child. Each down
     * records whether it began outside the H5 hot area, measured below the status bar.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (editInputView != null && editInputView.isShown()) {
            return true;
        }
        int action = event.getAction();
        float rawX = event.getRawX();
        float rawY = event.getRawY() - statusBarHeight;
        if (action == MotionEvent.ACTION_DOWN) {
            touchOutsideH5 = !h5WatchGroup.isInHotArea(rawX, rawY);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Gift effects are drawn by the host; without a host listener the gift does not play.
     */
    @Override
    public void do3DGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback callback, AnimCaptureCallback captureCallback) {
        if (liveStateListener != null) {
            liveStateListener.do3DGift(renderGiftInfo, callback, captureCallback);
        }
    }

    @Override
    public void doFaceUGift(GiftEffectModel giftEffectModel, EffectAnimCallback callback,
            AnimCaptureCallback captureCallback, int weight) {
        if (liveStateListener != null) {
            liveStateListener.doFaceUGift(giftEffectModel, callback, captureCallback, weight);
        }
    }

    @Override
    public void doVirtualGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback callback,
            AnimCaptureCallback captureCallback) {
        if (liveStateListener != null) {
            liveStateListener.doVirtualGift(renderGiftInfo, callback, captureCallback);
        }
    }

    @Override
    public void doVirtualPK(RenderGiftInfo renderGiftInfo, EffectAnimCallback callback,
            AnimCaptureCallback captureCallback) {
        if (liveStateListener != null) {
            liveStateListener.doVirtualPK(renderGiftInfo, callback, captureCallback);
        }
    }

    /**
     * Resets per-room parts for a new room: red packets, bottom bar, flying comments (cleared,
     * then listened to again), subscript, chat, H5, bottom actions, gift view and PK. It refreshes
     * an open finish card and frees old worship and 369 banners. getSubscriptFragment is read
     * twice, so a fragment removed between the reads would fail.
     */
    public void onEnterRoom(String token) {
        if (redPacketGroup != null) {
            redPacketGroup.onEnterRoom();
        }
        if (bottomView != null) {
            bottomView.onEnterRoom();
        }
        FlyCommentManager.getInstance().clear();
        listenFlyComments();
        if (getSubscriptFragment() != null) {
            getSubscriptFragment().getSubscriptControl().onEnterRoom(token);
        }
        clearChat();
        if (h5WatchGroup != null) {
            h5WatchGroup.onEnterRoom();
        }
        if (bottomActionManager != null) {
            bottomActionManager.setUnreadDot(false);
            bottomActionManager.onEnterRoom();
        }
        if (giftView != null) {
            giftView.onEnterRoom();
        }
        if (multiPkGroup != null) {
            multiPkGroup.reset();
        }
        updateFinishView();
        if (emperorWorshipManager != null) {
            emperorWorshipManager.release();
        }
        if (customChat369Manager != null) {
            customChat369Manager.release();
        }
    }

    /**
     * Shares one scroll controller with every scrolling child so they can stop paging while they
     * scroll. Lazy views get the drag listener, which turns paging off during drags.
     */
    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
        if (userListView != null) {
            userListView.setScrollController(scrollController);
        }
        if (gradualLayout != null) {
            gradualLayout.setScrollController(scrollController);
        }
        if (giftView != null) {
            giftView.setScrollController(scrollController);
        }
        if (editInputView != null) {
            editInputView.setScrollController(scrollController);
        }
        h5WatchGroup.setScrollController(scrollController);
        lazySimuViewHolder.setDragListener(dragListener);
        if (stickerManager != null) {
            stickerManager.setScrollController(scrollController);
        }
    }

    /**
     * Ends fullscreen: the gift view and PK are reset, the H5 page is asked to refresh, and an
     * open finish card is refreshed.
     */
    public void onStopFullscreen(boolean needUpdateFeed) {
        if (giftView != null) {
            giftView.resetState();
        }
        if (multiPkGroup != null) {
            multiPkGroup.reset();
        }
        notifyH5Refresh(true, needUpdateFeed);
        updateFinishView();
    }

    /**
     * Every change clears barrage mode. A personal room lifts gift rows, tuhao entrances and fly
     * comments to Z 1, above the other views, and applies normal mode without a toast. Leaving one
     * sets Z back to 0 and shows each part again. barrageLayout must exist.
     */
    public void setPersonalRoom(boolean personalRoom) {
        this.personalRoom = personalRoom;
        barrageMode = false;
        if (editInputView != null) {
            editInputView.setBarrageEnabled(!personalRoom);
        }
        if (personalRoom) {
            if (giftGroup != null) {
                giftGroup.setTranslationZ(1.0F);
            }
            if (tuhaoEnterView != null) {
                ViewCompat.setTranslationZ(tuhaoEnterView, 1.0F);
            }
            if (flyManager != null) {
                flyManager.setTranslationZ(1.0F);
            }
            applyBarrageMode(false);
        } else {
            barrageLayout.setVisibility(VISIBLE);
            setPanelEnabled(true);
            if (giftGroup != null) {
                giftGroup.setTranslationZ(0.0F);
                giftGroup.setVisible(true);
            }
            if (tuhaoEnterView != null) {
                ViewCompat.setTranslationZ(tuhaoEnterView, 0.0F);
                tuhaoEnterView.setShowEnabled(true);
            }
            if (flyManager != null) {
                flyManager.setTranslationZ(0.0F);
            }
        }
    }

    public void sendH5Event(String eventName, long addition) {
        if (h5WatchGroup != null) {
            h5WatchGroup.sendTimedEvent(eventName, addition);
        }
    }

    /**
     * multiPkGroup is built in the constructor, so it is not checked for null here.
     */
    public void updateScreenSurface(TargetScreenSurface surface) {
        targetSurface = surface;
        multiPkGroup.setTargetSurface(surface);
        if (proomLinkGroup != null) {
            proomLinkGroup.setTargetSurface(surface);
        }
    }

    public void notifyNobleInvisible() {
        if (nobleInvisibleCallBack != null) {
            nobleInvisibleCallBack.onInvisibleCallBack();
        }
    }

    public boolean isGiftViewShown() {
        return giftView != null && giftView.getVisibility() == VISIBLE;
    }

    /**
     * Moves the top bar's items down by an offset event. The list first drops its RIGHT_OF rule;
     * if its params are not RelativeLayout ones, only margins change. Example: top 30 with a 12 px
     * close margin gives 42 px. resetLayoutParams undoes all of it.
     */
    public void updateUserListOffset(UserListOffsetEvent offsetEvent) {
        try {
            boolean needMarginOnly = true;
            try {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userListView.getLayoutParams();
                params.removeRule(RelativeLayout.RIGHT_OF);
                params.setMargins(offsetEvent.getLeft(), offsetEvent.getTop(), 0, 0);
                userListView.setLayoutParams(params);
                needMarginOnly = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (needMarginOnly) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) userListView.getLayoutParams();
                params.setMargins(offsetEvent.getLeft(), offsetEvent.getTop(), 0, 0);
                userListView.setLayoutParams(params);
            }
            popularityView.setPadding(0, offsetEvent.getTop(), 0, 0);
            RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            closeParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.close_button_top_margin)
                    + offsetEvent.getTop();
            closeButton.setLayoutParams(closeParams);
            ViewGroup.MarginLayoutParams infoParams = (RelativeLayout.LayoutParams) topInfoView.getLayoutParams();
            infoParams.setMargins(0, DisplayUtils.dip2px(10.0F) + offsetEvent.getTop(), 0, 0);
            topInfoView.setLayoutParams(infoParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The front texture view's surface when dual textures are on; widgets are placed on this
     * screen.
     */
    @Override
    public TargetScreenSurface getTargetScreen() {
        if (frontTextureView == null) {
            return targetSurface;
        }
        return frontTextureView.getTargetSurface();
    }

    public void sendChatText(String text) {
        if (chatManager != null) {
            chatManager.sendText(text);
        }
    }

    /**
     * False until a rotate helper is set.
     */
    public boolean isLandscape() {
        if (rotateHelper == null) {
            return false;
        }
        return rotateHelper.isLandscape();
    }

    public void resetRedPacket() {
        if (redPacketGroup != null) {
            redPacketGroup.reset();
        }
    }

    /**
     * Every message is ignored once the host activity is finishing, so late guides do not touch a
     * closing page.
     */
    @Override
    public void handleMessage(Message message) {
        if (getHostActivity().isFinishing()) {
            return;
        }
        int what = message.what;
        if (what == 104) {
            if (stickerManager != null) {
                stickerManager.setPaused(false);
                stickerManager.refresh();
            }
        } else if (what == 186) {
            // Shows the watch guide over the root layout; queued by showGuideDelayed.
            watchesGuideView.showGuide(rootLayout);
        } else if (what == 201) {
            // 观看8秒后的引导
            if (isBlockingPopupOpen() || isLandscape()) {
                return;
            }
            // The 8-second guide gives way to popups, landscape and suppression, then to
            // LiveRoomGuideHelper's count for its key (TRUE, 3, true as passed). It is counted as
            // shown before it is drawn.
            if (guideSuppressed) {
                return;
            }
            LiveRoomGuideHelper guideHelper = LiveRoomGuideHelper.INSTANCE;
            if (!guideHelper.canShow("key_watch_live_8s_", Boolean.TRUE, 3, true)) {
                return;
            }
            guideHelper.markShown("key_watch_live_8s_", Boolean.TRUE);
            // While a link is awaited the guide is a pink tip over the comment button, lifted
            // above the hot-word row when that shows. Example: a 90 px row gives 90 px plus 10 dp.
            if (awaitingLink) {
                if (bottomView != null && bottomView.commentButton != null) {
                    int offsetY = hotWordView != null && hotWordView.isShown()
                            ? hotWordView.getHeight() + DisplayUtils.dip2px(10.0F) : 0;
                    popupManager.addTip(new WatchCommentPinkPopupTips(bottomView.commentButton,
                            "\ud83d\udc47\u6253\u4e2a\u62db\u547c\u5427", null, offsetY));
                }
            } else {
                if (liveGuideImage == null) {
                    liveGuideImage = (ImageView) findViewById(R.id.live_guide_image);
                }
                // Otherwise the large-size 8-second guide image is loaded; it shows when ready and
                // hides after it plays.
                loadGuideImage(LargeSizeResManager.INSTANCE.getGuide8sUrl(), liveGuideImage);
            }
        } else if (what == 301) {
            // 观看90秒后的引导
            if (isBlockingPopupOpen() || isLandscape()) {
                return;
            }
            if (guideSuppressed) {
                return;
            }
            // Same gates as the 8-second guide, under its own key, so the two are counted apart.
            LiveRoomGuideHelper guideHelper = LiveRoomGuideHelper.INSTANCE;
            if (!guideHelper.canShow("key_watch_live_90s_", Boolean.TRUE, 3, true)) {
                return;
            }
            guideHelper.markShown("key_watch_live_90s_", Boolean.TRUE);
            // The 90-second tip uses no offset, even when hot words show.
            if (awaitingLink) {
                if (bottomView != null) {
                    View commentButton = bottomView.commentButton;
                    if (commentButton != null) {
                        popupManager.addTip(new WatchCommentPinkPopupTips(commentButton, "\u548cTA\u804a\u804a\u5427", null, 0));
                    }
                }
            } else {
                if (liveGuideImage == null) {
                    liveGuideImage = (ImageView) findViewById(R.id.live_guide_image);
                }
                loadGuideImage(LargeSizeResManager.INSTANCE.getGuide90sUrl(), liveGuideImage);
            }
        } else {
            // Any unlisted message code ends up here and throws.
            throw new IllegalStateException("Unexpected value: " + message.what);
        }
    }

    public void clearChat() {
        if (chatManager != null) {
            chatManager.clear();
        }
    }

    /**
     * Viewers in their own room are not reminded; others see it only when IM chat is enabled.
     */
    public void checkStartLiveRemind(String uid) {
        if (TextUtils.equals(uid, UserUtilsLite.getUserId())) {
            return;
        }
        if (isImChatEnabled()) {
            showStartLiveRemind();
        }
    }

    /**
     * A missing activity does nothing; logged-out users go to login instead.
     */
    public void openAccostSquare(String logTag, String fromHost) {
        FragmentActivity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity);
            return;
        }
        AccostSquareDialogActivity.start(activity);
    }

    /**
     * Fullscreen state goes to the window and the H5 group, then every open panel, dialog, tip,
     * equipment sheet and tuhao entrance is closed, so none is left sized for the old mode.
     */
    public void setFullscreenState(boolean isFullscreen) {
        if (isFullscreen) {
            DisplayUtils.setFullScreen(getHostActivity(), true);
            h5WatchGroup.setFullScreen(true);
        } else {
            DisplayUtils.setFullScreen(getHostActivity(), false);
            h5WatchGroup.setFullScreen(false);
        }
        if (shareGroup != null) {
            shareGroup.onFullScreenChanged(isFullscreen);
        }
        if (buffGiftManager != null) {
            buffGiftManager.onFullScreenChanged(isFullscreen);
        }
        if (packageManager != null) {
            packageManager.onFullScreenChanged(isFullscreen);
        }
        if (bottomActionManager != null) {
            bottomActionManager.dismissAll();
        }
        if (messagePopupManager != null) {
            messagePopupManager.dismiss();
        }
        Dialog blockDialog = commentBlockDialog;
        if (blockDialog != null) {
            blockDialog.hide();
        }
        Dialog moreDialog = rightTopMoreDialog;
        if (moreDialog != null && moreDialog.isShowing()) {
            rightTopMoreDialog.dismiss();
        }
        dismissPopup();
        dismissEquipmentFragment();
        if (tuhaoEnterView != null) {
            tuhaoEnterView.dismiss();
        }
    }

    public void refreshGift(boolean gift, boolean give) {
        if (giftView != null) {
            giftView.refresh(gift, give);
        }
        // Personal-room settings are applied again after the current frame's work, so a gift
        // refresh does not leave rows at the wrong Z.
        if (personalRoom) {
            handler.post(() -> reapplyPersonalRoom());
        }
    }

    /**
     * Needs a logged-in user and a BaseFragmentActivity. Club info decides the screen: a club
     * opens its own page, no club opens the list. Only a successful reply reports the click and
     * sets disturb state 14.
     */
    public void openKnightGroup(String authorId, String liveId, boolean fromLive) {
        Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity);
            return;
        }
        if (activity instanceof BaseFragmentActivity) {
            NetManagerUtils.getMyClubInfo(new ModelRequestListener<KnightGroupMyClubInfo>() {
                @Override
                public void onFailure(HttpError error, int errno, String msg, KnightGroupMyClubInfo info) {
                    LivingLog.error("KnightGroupTag", String.format("LiveMoreMenuView getMyClubInfo msg:%s", msg));
                }

                @Override
                public void onResponse(KnightGroupMyClubInfo info) {
                    if (info != null && info.clubInfo != null) {
                        KnightGroupBelongsActivity.start(activity, liveId, authorId, info, fromLive);
                    } else {
                        KnightGroupListActivity.start(activity, authorId, fromLive);
                    }
                    KnightGroupStatistics.INSTANCE.report("live_knight_button_click");
                    DialogDisturbWatcher.getInstance().updateDisturbState(14, true);
                }

                @Override
                public void onAsyncResponse(KnightGroupMyClubInfo info) {
                }
            });
        }
    }

    public void onCloudControlBlock(CloudControlBlockInfo info) {
        if (liveStateListener != null) {
            liveStateListener.onCloudControlBlock(info);
        }
    }

    public void setOverlayVisible(boolean visible) {
        if (liveStateListener != null) {
            liveStateListener.setOverlayVisible(visible);
        }
    }

    public void stopLiveAudio() {
        if (liveAudioFragment != null) {
            liveAudioFragment.resetState(false);
        }
    }

    /**
     * Made once and shown again on each call.
     */
    public void showCommentBlockDialog() {
        if (commentBlockDialog == null) {
            commentBlockDialog = new CommentAreaBlockDialog(getHostActivity());
        }
        commentBlockDialog.show();
    }

    /**
     * Closes every dialog, panel and tip the overlay may have open, and the pending watch guide
     * (186). The follow and focus dialogs are dropped after closing, so the next check makes new
     * ones.
     */
    public void dismissAllDialogs() {
        if (bottomActionManager != null) {
            bottomActionManager.dismissAll();
        }
        if (messagePopupManager != null) {
            messagePopupManager.dismiss();
        }
        Dialog blockDialog = commentBlockDialog;
        if (blockDialog != null) {
            blockDialog.hide();
        }
        Dialog moreDialog = rightTopMoreDialog;
        if (moreDialog != null && moreDialog.isShowing()) {
            rightTopMoreDialog.dismiss();
        }
        if (giftView != null) {
            giftView.dismiss(false);
        }
        Dialog followDialog = liveFollowDialog;
        if (followDialog != null) {
            if (followDialog.isShowing()) {
                // Dismissing a dialog whose window is gone throws IllegalArgumentException; it is
                // caught and the field still cleared.
                try {
                    liveFollowDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            liveFollowDialog = null;
        }
        dismissPopup();
        if (profileGroup != null) {
            profileGroup.dismiss();
        }
        if (shareGroup != null) {
            shareGroup.setShowing(false);
        }
        if (guardManager != null) {
            guardManager.dismiss();
        }
        Fragment focusDialog = guideFocusDialog;
        if (focusDialog != null) {
            // A visible focus dialog is closed allowing state loss; failures are logged and the
            // reference still cleared.
            try {
                if (focusDialog.isVisible()) {
                    guideFocusDialog.dismissAllowingStateLoss();
                }
            } catch (Exception e) {
                LogManager.getInstance().logException("PlayView", e);
            }
            guideFocusDialog = null;
        }
        if (chipGiftContainer != null) {
            chipGiftContainer.dismissDialogs();
        }
        handler.removeMessages(186);
        ProgramTimerManager.Companion.getInstance().clear();
        if (profileGroup != null) {
            profileGroup.setLiveFeed(null);
        }
        if (newTitleSignTipView != null) {
            newTitleSignTipView.dismiss();
        }
    }

    /**
     * Lets width-aware parts follow the new screen width and orientation. Landscape also dismisses
     * the send-together button and hides the guide image.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (messagePopupManager != null) {
            messagePopupManager.onScreenWidthChanged(DisplayUtils.dip2px(newConfig.screenWidthDp));
        }
        if (noticeGroup != null) {
            noticeGroup.onLandscapeChanged(isLandscape());
        }
        if (gradualLayout != null) {
            gradualLayout.onOrientationChanged(isLandscape());
        }
        if (watchesGuideView != null) {
            watchesGuideView.onConfigurationChanged();
        }
        if (isLandscape()) {
            if (sendTogetherButton != null) {
                sendTogetherButton.dismiss();
            }
            hideGuideImage();
        }
        if (bottomView != null) {
            bottomView.onOrientationChanged(isLandscape());
        }
    }

    /**
     * The gesture detector's answer decides interception, so a handled fling takes the gesture
     * from the children; without a detector the default applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The gift view re-lays itself only on a real change with no keyboard up, so the keyboard
        // pushing the layout does not move it.
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            if (editInputView == null || !editInputView.isKeyboardShowing()) {
                if (giftView != null) {
                    giftView.onLayoutChanged();
                }
            }
        }
    }

    /**
     * A gift with a PAG effect first stops and removes the previous PAG view, then starts a new
     * one sized to this view; the created PAG view is kept through setPagView.
     */
    @Override
    public void onShowGiftStart(ChatGift gift) {
        if (gift != null && gift.hasPagEffect()) {
            if (pagView != null && pagView.getParent() == pagContainer) {
                pagView.stop();
                pagContainer.removeView(pagView);
            }
            PagManager.showPag(gift.getPag(), pagContainer, pag -> setPagView(pag), getWidth(), getHeight(),
                    isLandscape());
        }
    }

    /**
     * When a PAG gift finishes, the last PAG view is stopped and removed, and then any PAG child
     * left in the container. The loop walks backwards so removals do not shift the indices still
     * to visit; the container is then hidden.
     */
    @Override
    public void onShowGiftSuccess(IGiftInfo giftInfo) {
        if (giftInfo instanceof RenderGiftInfo) {
            RenderGiftInfo renderGiftInfo = (RenderGiftInfo) giftInfo;
            if (renderGiftInfo.getChatGift() != null && renderGiftInfo.getChatGift().hasPagEffect()) {
                if (pagView != null && pagView.getParent() == pagContainer) {
                    pagView.stop();
                    pagContainer.removeView(pagView);
                }
                try {
                    if (pagContainer != null) {
                        if (pagContainer.getChildCount() > 0) {
                            int childCount = pagContainer.getChildCount();
                            for (int i = childCount - 1; i >= 0; i--) {
                                View child = pagContainer.getChildAt(i);
                                if (child != null && child instanceof PAGView) {
                                    ((PAGView) child).stop();
                                    pagContainer.removeViewAt(i);
                                }
                            }
                        }
                        pagContainer.setVisibility(GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The host hears of every rendered gift, PAG or not.
        if (liveStateListener != null && giftInfo instanceof RenderGiftInfo) {
            liveStateListener.onGiftShown((RenderGiftInfo) giftInfo);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps and flings that reach this view are fed to the detector too, and the touch position
        // is kept for double-tap upvotes.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        touchEndX = event.getX();
        touchEndY = event.getY();
        return super.onTouchEvent(event);
    }

    public void dismissBottomPanels() {
        if (bottomActionManager != null) {
            bottomActionManager.dismissAll();
        }
    }

    /**
     * Resets everything tied to the old room before the next one: PAG views, personal room, gifts,
     * queued stickers and guides, top offsets, popularity, notices, recorder, entrances, dialogs,
     * the cached chat of this room, red packets, audio, subscript and banners. Unlike release, the
     * groups stay usable.
     */
    public void onLeaveRoom(String liveId) {
        if (h5NativeView != null) {
            h5NativeView.clear();
        }
        if (pagView != null && pagView.getParent() == pagContainer) {
            pagView.stop();
            pagContainer.removeView(pagView);
        }
        try {
            if (pagContainer != null) {
                if (pagContainer.getChildCount() > 0) {
                    int childCount = pagContainer.getChildCount();
                    for (int i = childCount - 1; i >= 0; i--) {
                        View child = pagContainer.getChildAt(i);
                        if (child != null && child instanceof PAGView) {
                            ((PAGView) child).stop();
                            pagContainer.removeViewAt(i);
                        }
                    }
                }
                pagContainer.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setPersonalRoom(false);
        resetGiftGroup();
        // Only sticker and timed-guide messages are cleared; a queued watch guide (186) is left in
        // place.
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeMessages(104);
            this.handler.removeMessages(201);
            this.handler.removeMessages(301);
        }
        resetLayoutParams();
        if (popularityView != null) {
            popularityView.clear();
        }
        if (noticeGroup != null) {
            noticeGroup.clearNotices();
        }
        if (recorderGroup != null) {
            recorderGroup.dismiss();
            recorderGroup.reset(true);
        }
        if (tuhaoEnterView != null) {
            tuhaoEnterView.dismiss();
        }
        if (sendTogetherButton != null) {
            sendTogetherButton.dismiss();
        }
        setBlurBackgroundVisible(false);
        try {
            Dialog followDialog = liveFollowDialog;
            if (followDialog != null && followDialog.isShowing()) {
                liveFollowDialog.dismiss();
                liveFollowDialog = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Clears the cached chat stored for the room being left, keyed by its id.
        ChatJsonUtils.removeLiveCache(liveId);
        clearChat();
        if (noticeProvider != null) {
            noticeProvider.clear();
        }
        if (messagePopupManager != null) {
            messagePopupManager.release();
        }
        if (shareGroup != null) {
            shareGroup.setShowing(false);
        }
        lazySimuViewHolder.reset();
        if (flyScreenCheckDialog != null) {
            flyScreenCheckDialog.dismiss();
            flyScreenCheckDialog = null;
        }
        if (redPacketGroup != null) {
            redPacketGroup.release();
        }
        if (chipGiftContainer != null) {
            chipGiftContainer.release();
        }
        releaseLiveAudio();
        removeSubscriptFragment();
        AudioLiveStateGetter.getInstance().setAudioLive(false);
        AudioLiveStateGetter.getInstance().setAudioLinking(false);
        if (liveChatDialogManager != null) {
            liveChatDialogManager.dismiss();
        }
        dismissEquipmentFragment();
        if (emperorWorshipManager != null) {
            emperorWorshipManager.release();
        }
        if (customChat369Manager != null) {
            customChat369Manager.release();
        }
        if (giftView != null) {
            giftView.clear();
        }
        if (newTitleSignTipView != null) {
            newTitleSignTipView.dismiss();
        }
        hideGuideImage();
    }

    /**
     * Shows the focus dialog once: an existing fragment with the dialog's tag blocks a second.
     * With saved state it is not shown but still stored, and dismissAllDialogs clears it; errors
     * are logged.
     */
    public void showGuideFocusDialog(GuideFocusDialog.Companion.GuideFocusArgs args, GuideFocusDialog.Listener listener) {
        FragmentActivity activity = getHostActivity();
        if (activity != null && activity instanceof BaseFragmentActivity) {
            try {
                FragmentManager supportFragmentManager = ((BaseFragmentActivity) activity).getSupportFragmentManager();
                GuideFocusDialog.Companion companion = GuideFocusDialog.Companion;
                if (supportFragmentManager.findFragmentByTag(companion.getTAG()) == null) {
                    GuideFocusDialog dialog = GuideFocusDialog.newInstance(args);
                    dialog.setListener(listener);
                    if (!supportFragmentManager.isStateSaved()) {
                        dialog.show(supportFragmentManager, companion.getTAG());
                    }
                    guideFocusDialog = dialog;
                }
            } catch (Exception e) {
                LogManager.getInstance().logException("PlayView", e);
            }
        }
    }

    /**
     * Removes the card from the parent and the pager, and marks it gone so refreshes stop.
     */
    public void removeFinishView() {
        getParentGroup().removeView(finishView);
        if (scrollController instanceof VerticalViewPager) {
            ((VerticalViewPager) scrollController).setFinishView(null);
        }
        LiveFinishManager.getInstance().onFinishRemove();
        finishShown = false;
    }

    /**
     * Asks whether to offer a follow dialog for an author the user does not follow, in a room that
     * is not his own, when follow prompts are not blocked. The user's info is fetched with knight
     * data; only users following at most the configured number get the dialog.
     */
    public void checkLiveFollowDialog(String from, AuchorBean author, DialogShowListener showListener) {
        if (author != null && !TextUtils.equals(UserUtilsLite.getUserId(), author.getUid()) && !author.followed
                && !followBlocked && (getHostActivity() == null || !getHostActivity().isFinishing())) {
            ModelRequestListener requestListener = new ModelRequestListener<AuchorBean>() {
                @Override
                public void onResponse(AuchorBean audienceInfo) {
                    Activity activity = getHostActivity();
                    if (activity instanceof BaseFragmentActivity
                            && ((BaseFragmentActivity) activity).isActivityFinished()) {
                        return;
                    }
                    if (activity != null && !activity.isFinishing() && audienceInfo != null
                            && audienceInfo.followings <= PreferenceManager.getFollowDialogMaxFollowings()) {
                        LivingLog.error("zhaoliu",
                                "\u76f4\u64ad\u95f4\u5b9a\u65f6\u63d0\u9192\u5e95\u90e8\u5f39\u5173\u6ce8\u4e3b\u64ad\u5f39\u7a97");
                        // An older dialog is closed first, so only one is open.
                        if (liveFollowDialog != null) {
                            liveFollowDialog.dismiss();
                            liveFollowDialog = null;
                        }
                        liveFollowDialog = new LiveFollowDialog(getContext(), author, from, showListener);
                        liveFollowDialog.showDialog();
                        if (showListener != null) {
                            showListener.onShow();
                        }
                    }
                }

                @Override
                public void onAsyncResponse(AuchorBean bean) {
                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, AuchorBean bean) {
                }
            };
            HttpRequest request = new ModelRequest<>(1, HttpConstant.Login.GET_USER_INFO, requestListener);
            request.addPostParameter("need", "knight");
            HttpClient.executeAsync(request);
        }
    }

    public void onEmperorExit(ChatEmperorExit chatEmperorExit) {
        if (emperorWorshipManager != null) {
            emperorWorshipManager.remove(chatEmperorExit.uid);
        }
    }

    /**
     * Moves the top bar up, stops paging and hides the overlay before telling the host it went to
     * the background.
     */
    public void enterBackgroundState() {
        animateTopOffset(true);
        if (scrollController != null) {
            scrollController.setScrollEnabled(false);
        }
        if (liveStateListener != null) {
            liveStateListener.setOverlayVisible(false);
            liveStateListener.onEnterBackground();
        }
    }

    @Override
    public void stopCurrentGift() {
        // Nothing stops without a surface; then both the buff gift and the host's current gift
        // stop.
        if (targetSurface != null) {
            if (buffGiftManager != null) {
                buffGiftManager.stopCurrent();
            }
            if (liveStateListener != null) {
                liveStateListener.stopCurrentGift();
            }
        }
    }

    public void openEquipment(String uid) {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_MyEquipment");
        // A new sheet is made on every call and stored so dismissEquipmentFragment can close it.
        equipmentFragment = MyEquipmentFragment.newInstance();
        if (getHostActivity() instanceof FragmentActivity) {
            FragmentActivity activity = getHostActivity();
            equipmentFragment.show(activity.getSupportFragmentManager(), "MyEquipmentFragment");
        }
    }

    /**
     * The host listener's activity comes first. Without it the context is cast, so the view needs
     * a FragmentActivity context.
     */
    public FragmentActivity getHostActivity() {
        if (liveStateListener != null) {
            return liveStateListener.getActivity();
        }
        return (FragmentActivity) getContext();
    }

    /**
     * Undoes updateUserListOffset: the list is put back to the right of its anchor with no
     * margins, and the popularity padding, close-button margin and 10 dp info margin are restored.
     */
    public void resetLayoutParams() {
        try {
            boolean needMarginOnly = true;
            try {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userListView.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF, R.id.user_list_anchor);
                params.setMargins(0, 0, 0, 0);
                userListView.setLayoutParams(params);
                needMarginOnly = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (needMarginOnly) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) userListView.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                userListView.setLayoutParams(params);
            }
            popularityView.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            closeParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.close_button_top_margin);
            closeButton.setLayoutParams(closeParams);
            ViewGroup.MarginLayoutParams infoParams = (RelativeLayout.LayoutParams) topInfoView.getLayoutParams();
            infoParams.setMargins(0, DisplayUtils.dip2px(10.0F), 0, 0);
            topInfoView.setLayoutParams(infoParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Made once; the show event is logged only then. Later calls show the same dialog again if it
     * is closed.
     */
    public void showNotEnoughBalanceDialog() {
        Dialog dialog = notEnoughBalanceDialog;
        if (dialog == null) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");
            notEnoughBalanceDialog = new CustomDialogNew(getHostActivity());
            notEnoughBalanceDialog.setContent(StringUtils.getString(R.string.gift_balance_not_enough));
            notEnoughBalanceDialog.setOkText(StringUtils.getString(R.string.go_recharge));
            notEnoughBalanceDialog.setCanceledOnTouchOutside(false);
            notEnoughBalanceDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_recharge_click");
                    PaymentDialogActivity.start(getContext());
                }

                @Override
                public void Trigger(Object obj) {
                }

                @Override
                public void onClickCancel() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_cancel_click");
                }
            });
            notEnoughBalanceDialog.show();
        } else if (!dialog.isShowing()) {
            notEnoughBalanceDialog.show();
        }
    }

    /**
     * Refreshes the author before showing the focus dialog. Success copies the arguments with the
     * fresh author; failure shows the original arguments, so the dialog still appears.
     */
    public void requestGuideFocusDialog(GuideFocusDialog.Companion.GuideFocusArgs args, GuideFocusDialog.Listener listener) {
        ModelRequestListener requestListener = new ModelRequestListener<AuchorBean>() {
            @Override
            public void onResponse(AuchorBean bean) {
                Activity activity = getHostActivity();
                if (activity instanceof BaseFragmentActivity && ((BaseFragmentActivity) activity).isActivityFinished()) {
                    return;
                }
                if (activity != null && !activity.isFinishing()) {
                    GuideFocusDialog.Companion.GuideFocusArgs newArgs = args.copy(args.isProom(), bean, args.getProomInfo());
                    showGuideFocusDialog(newArgs, listener);
                }
            }

            @Override
            public void onAsyncResponse(AuchorBean bean) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, AuchorBean bean) {
                showGuideFocusDialog(args, listener);
            }
        };
        UserHttpManager.getInstance().getUserInfo(args.getAuchorBean().uid, true, (ModelRequestListener) requestListener);
    }

    /**
     * Guides come back and every disabled feature is reset.
     */
    public void clearGuide() {
        if (watchesGuideView != null) {
            watchesGuideView.setEnabled(true);
        }
        disableFeatures.reset();
    }

    /**
     * A new dialog replaces any old one each time. OK stores the checkbox as the rule for spending
     * balance when fly cards run out, then confirms.
     */
    public void showFlyScreenCardDialog(int amount, NoEnoughFlyScreenCardAmountsUseBalanceCallBack callBack) {
        flyScreenCheckDialog = new CustomCheckDialog(getHostActivity());
        flyScreenCheckDialog.setContent(StringUtils.getString(com.bralefen.utils.R.string.fly_screen_card_not_enough, amount));
        flyScreenCheckDialog.setCanceledOnTouchOutside(false);
        flyScreenCheckDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "LivePage_BarrageConfirm");
                if (flyScreenCheckDialog.isChecked()) {
                    FlyCommentManager.setAutoUseBalance(true);
                } else {
                    FlyCommentManager.setAutoUseBalance(false);
                }
                if (callBack != null) {
                    callBack.onConfirm();
                }
            }

            @Override
            public void onClickCancel() {
                if (callBack != null) {
                    callBack.onCancel();
                }
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        flyScreenCheckDialog.show();
    }

    public LiveRoomCommonEventData getLiveRoomEventData() {
        if (liveStateListener != null) {
            return liveStateListener.getEventData();
        }
        return null;
    }

    /**
     * A pending mention is used once: it is written into the input, the keyboard opens, and the
     * stored text is cleared.
     */
    public void resetMention() {
        String atText = PreferenceManager.getPendingAtText();
        if (TextUtils.isEmpty(atText)) {
            return;
        }
        editInputView.setAtText(atText);
        editInputView.showKeyboardInput(true);
        PreferenceManager.setPendingAtText("");
    }

    public void setBottomGuideShowing(boolean showing) {
        if (bottomView != null) {
            bottomView.setGuideShowing(showing);
        }
    }

    public void setFollowBlocked(boolean blocked) {
        followBlocked = blocked;
        // Blocking follows also blocks the recorder.
        recorderGroup.setBlocked(blocked);
    }

    public void updateCloseButtonVisibility() {
        // Xpack builds hide the close button; others show it.
        if (XpackConfig.isXpack()) {
            closeButton.setVisibility(GONE);
        } else {
            closeButton.setVisibility(VISIBLE);
        }
    }

    public void openWatchSettings() {
        if (getHostActivity() != null && getHostActivity() instanceof WatchesListActivity) {
            ((WatchesListActivity) getHostActivity()).openWatchSettings();
        }
    }

    public void setAgoraListener(AgoraGameListener agoraGameListener) {
        if (h5WatchGroup != null) {
            h5WatchGroup.setAgoraGameListener(agoraGameListener);
        }
    }

    /**
     * The guide image shows, and the comment button hides, only without a blocking popup and in
     * portrait; otherwise nothing changes.
     */
    public void showGuideImage() {
        if (!isBlockingPopupOpen() && !isLandscape()) {
            if (liveGuideImage != null) {
                liveGuideImage.setVisibility(VISIBLE);
            }
            if (bottomView != null) {
                View commentButton = bottomView.commentButton;
                if (commentButton != null) {
                    commentButton.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Builds the parts that need no views. Fields are set in this body, not at declaration, so
     * each listener can use members set before it. getHostActivity here has no host listener yet,
     * so the context itself must be a FragmentActivity for the ViewModel and observers.
     */
    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both wrappers look the subscript fragment up on each call, so they keep working across
        // fragment swaps.
        subscriptControl = new WatchSubscriptControlImpl(() -> getSubscriptControl());
        redPacketSubscriptCallback = new RedPacketSubscriptCallbackImpl(() -> getRedPacketCallback());
        buffGiftManager = BuffGiftManager.getInstance();
        h5WatchGroup = new H5WatchGroup();
        touchOutsideH5 = true;
        // Read once from the application context.
        statusBarHeight = DisplayUtils.getStatusBarHeight(BaseApplication.getContext());
        multiPkGroup = new MultiPkGroup();
        followBlocked = false;
        noticeProvider = new NoticeProvider(false);
        recorderGroup = new RecorderGroup();
        liveFollowDialog = null;
        guideFocusDialog = null;
        proomLinkGroup = new ProomLinkGroup();
        awaitingLink = false;
        giftEventSubject = new GiftEventCenter();
        giftEventSubjectSecond = new GiftEventCenter();
        uiHideControl = new PlayUIHideControl();
        disableFeatures = new PlayDisableFeatures();
        liveChatDialogManager = new LiveChatDialogManager();
        noticeVisibleData = new MutableLiveData<>();
        syncPullObserver = new H5SyncPullObserver();
        personalRoom = false;
        barrageMode = false;
        guideSuppressed = false;
        h5VideoTextureView = null;
        h5VideoTextureViewSecond = null;
        topLinearLayout = null;
        leftLayout = null;
        rightLayout = null;
        h5NativeView = null;
        // 双击点赞后，长按不再追加点赞
        upvoteTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A down starts a new press; a move more than 500 ms later marks a long press, and
                // an up adds one upvote at the touch point only for short presses. Every event is
                // consumed, so nothing under the upvote surface gets it.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    LivingLog.debug("upvote", "onTouch: ACTION_DOWN");
                    touchDownTime = System.currentTimeMillis();
                    isLongClick = false;
                } else if (action == MotionEvent.ACTION_UP) {
                    LivingLog.debug("upvote", "onTouch: ACTION_UP isLongClick=" + isLongClick);
                    if (!isLongClick) {
                        if (upvoteMySurface != null) {
                            upvoteMySurface.addUpvote(event.getX(), event.getY());
                        }
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    LivingLog.verbose("upvote", "onTouch: ACTION_MOVE");
                    touchMoveTime = System.currentTimeMillis();
                    if (touchMoveTime - touchDownTime > 500L) {
                        isLongClick = true;
                        LivingLog.debug("PlayView", "onTouch: isLongClick=" + isLongClick);
                    }
                }
                return true;
            }
        };
        finishShown = false;
        animItemClickListener = author -> onAnimItemClick(null, author);
        flyView = null;
        conversationListener = new ConversationChangedListener() {
            // An unread message lights the bottom bar's dot at once; otherwise disturb-mode unread
            // counts are queried before the dot clears.
            private void handleUnread(boolean hasUnread) {
                if (hasUnread) {
                    if (bottomActionManager != null) {
                        bottomActionManager.setUnreadDot(true);
                    }
                } else {
                    queryDisturbUnread();
                }
            }

            private void postUnread(boolean hasUnread) {
                // The unread check may answer off the main thread, so the result goes to the UI
                // thread first.
                ThreadUtils.runOnUiThread(() -> handleUnread(hasUnread));
            }

            @Override
            public void onChanged(Long jumpTime) {
                PushDataManager.getInstance().checkUnread(hasUnread -> postUnread(hasUnread));
            }
        };
        clickEnabled = true;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are gated for 400 ms. The cut-screen button only logs an event, the
                // reduce button logs and turns to portrait, and the close button asks the host to
                // close.
                if (!clickEnabled) {
                    return;
                }
                clickEnabled = false;
                enableClickDelayed();
                int id = view.getId();
                if (id == R.id.cut_screen_button) {
                    EventAgentWrapper.onEvent(getContext(), "horizontal_play_cutscreen");
                } else if (id == R.id.reduce_button) {
                    EventAgentWrapper.onEvent(getContext(), "horizontal_play_reduce");
                    switchLandscape(false);
                } else if (id == R.id.close_button) {
                    if (closeLiveListener != null) {
                        closeLiveListener.onCloseClick(false);
                    }
                }
            }
        };
        flingEnabled = true;
        guideAllowed = true;
        giftEventObserver = event -> onGiftEvent(event);
        giftEventObserverSecond = event -> onSecondGiftEvent(event);
        h5Listener = new H5Listener() {
            @Override
            public void onPlayVideo(WebView webView, String url, PlayVideoData data) {
                if (h5PlayVideoManager != null) {
                    h5PlayVideoManager.play(webView, url, data);
                }
            }

            @Override
            public void onPageLoaded() {
                // A page loaded while hot words show learns that they are visible.
                if (hotWordView != null && hotWordView.isShown()) {
                    if (h5WatchGroup != null) {
                        h5WatchGroup.onHotWordVisibilityChanged(true);
                    }
                }
            }

            @Override
            public void onCommentGame(String topic, String topicId, JSONObject extra) {
                if (commentGameListener != null) {
                    commentGameListener.onCommentGame(topic, topicId, extra);
                }
            }
        };
        dragListener = new DragListener() {
            // A lazy view's drag turns paging off and keeps parents from taking the touch; the end
            // turns both back on.
            @Override
            public void onDragStart() {
                if (scrollController != null) {
                    scrollController.setScrollEnabled(false);
                    scrollController.requestDisallowInterceptTouchEvent(true);
                }
                requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onDragging() {
                if (scrollController != null) {
                    requestDisallowInterceptTouchEvent(true);
                }
                requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onDragEnd() {
                if (scrollController != null) {
                    scrollController.setScrollEnabled(true);
                    scrollController.requestDisallowInterceptTouchEvent(false);
                }
                requestDisallowInterceptTouchEvent(false);
            }
        };
        stickerListener = new PlayStickerManager.PlayStickerListener() {
            @Override
            public Rect getDisplayRect() {
                // Stickers are shown inside the current layout's sticker rect; null when no layout
                // is set.
                if (getLiveLayoutManager() != null && getLiveLayoutManager().getCurrentLayout() != null) {
                    return getLiveLayoutManager().getCurrentLayout().getStickerRect();
                }
                return null;
            }

            @Override
            public void onMovingChanged(boolean dragging) {
                // Moving a sticker stops room swipes until it is put down.
                setFlingEnabled(!dragging);
            }
        };
        linkMembersListener = new GetLinkMembersListener() {
            @Override
            @NonNull
            public List<MultipkGiftAuthorViewManager.PKMember> getLinkMembers(
                    @NonNull ArrayList<MultipkGiftAuthorViewManager.PKMember> authorArray) {
                // While a link has users, PK members not already listed by uid are added. Example:
                // list [A], PK [A, B] gives [A, B]. Without users the list comes back as given.
                if (multiPkGroup != null) {
                    if (multiPkGroup.getLinkInfo() != null && multiPkGroup.getLinkInfo().hasUser()) {
                        List<Object> uidList = new ArrayList<>();
                        for (MultipkGiftAuthorViewManager.PKMember member : authorArray) {
                            uidList.add(member.uid);
                        }
                        LivingLog.error("GiftSendManager", "getLinkMembers -- before authorArray:" + authorArray);
                        if (multiPkGroup.getPkInfo() != null && multiPkGroup.getPkInfo().hasUser()) {
                            for (MemberBean member : multiPkGroup.getPkInfo().members) {
                                if (member != null) {
                                    LivingLog.error("GiftSendManager",
                                            "getLinkMembers member uid:" + member.uid + "  feedid\uff1a" + member.live_id);
                                    if (!uidList.contains(member.uid)) {
                                        authorArray.add(new MultipkGiftAuthorViewManager.PKMember(member.uid, member.live_id));
                                    }
                                }
                            }
                        }
                    }
                    LivingLog.error("GiftSendManager", "getLinkMembers after authorArray:" + authorArray);
                }
                return authorArray;
            }
        };
        // Observers are tied to the activity's lifecycle, so H5 link-apply and mic-invite answers
        // stop with it.
        multiViewModel = ViewModelProviders.of(getHostActivity()).get(MultiViewModel.class);
        multiViewModel.getShowLinkApply().observe(getHostActivity(), bean -> onShowLinkApplyCallback(bean));
        multiViewModel.getShowLinkMicInvitation().observe(getHostActivity(), bean -> onShowLinkMicInvitationCallback(bean));
        // Example: a 1080 px wide screen gives 162 px.
        flingMinDistance = (int) (DisplayUtils.getScreenWidth() * 0.15F);
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A swipe needs flings on, no living-back view, a start outside the H5 hot area,
                // more horizontal travel than flingMinDistance, and more horizontal than vertical
                // speed. Rightward goes to the previous room (not in clean mode), leftward to the
                // next.
                boolean handled = false;
                if (!flingEnabled) {
                    return false;
                }
                if (isLivingBackShown()) {
                    return false;
                }
                if (!touchOutsideH5) {
                    touchOutsideH5 = true;
                    return false;
                }
                // Example: 200 px travel with 162 px needed, vx 1500 and vy 300 gives a rightward
                // swipe to the previous room. 150 px of travel is ignored.
                if (e1 != null && e2 != null
                        && Math.abs((int) (e2.getX() - e1.getX())) > flingMinDistance
                        && Math.abs(velocityX) > Math.abs(velocityY)) {
                    if (velocityX > 0.0F) {
                        if (liveStateListener != null && !disableFeatures.isClean()) {
                            liveStateListener.onSwipePrev();
                        }
                    } else {
                        if (liveStateListener != null) {
                            liveStateListener.onSwipeNext();
                        }
                    }
                    handled = true;
                }
                return handled;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                // onDown returns false, yet the detector still tracks the gesture and reports
                // flings and double taps.
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return false;
            }
        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                LivingLog.debug("PlayView", "---playview--mGestureDetector--onDoubleTap");
                if (upvoteMySurface != null && upvoteMySurface.getVisibility() == VISIBLE) {
                    LivingLog.debug("upvote", " onDoubleTap \u81ea\u5df1\u70b9\u8d5eview\u5df2\u5c55\u793a\uff01");
                    return false;
                }
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                if (h5WatchGroup != null && h5WatchGroup.isInHotArea(rawX, rawY) || forbidUpvote(rawX, rawY)) {
                    LogManagerLite.getInstance().log("upvote",
                            "isProom:" + ProomStateGetter.getInstance().isProom()
                                    + ",isPersonalRoom:" + ProomStateGetter.isPersonalRoom());
                } else {
                    LogManagerLite.getInstance().log("upvote", "\u6761\u4ef6\u6ee1\u8db3\u53ef\u4ee5\u70b9\u8d5e\uff01");
                    EventBusManager.getInstance().getBus().post(new AllowSlideUpDownEvent(false));
                    showUpvoteMy();
                    if (upvoteMySurface != null) {
                        upvoteMySurface.setStyle(ProomStateGetter.getInstance().getUpvoteStyle());
                        upvoteMySurface.setIcons(ActivityUtils.firstUpvoteRes);
                        upvoteMySurface.setColors(ActivityUtils.secondUpvoteRes);
                        // Later touches on the surface go to upvoteTouchListener, so taps add more
                        // hearts and long presses add none.
                        upvoteMySurface.setOnTouchListener(upvoteTouchListener);
                        LivingLog.debug("upvote", "onDoubleTap touchEndX & touchEndY" + touchEndX + " " + touchEndY);
                        upvoteMySurface.addUpvote(touchEndX, touchEndY);
                    } else {
                        LogManagerLite.getInstance().log("upvote", "mUpvoteMyView\u4e3a\u7a7a\uff0c\u70b9\u8d5e\u5f02\u5e38\uff01");
                    }
                }
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                LivingLog.debug("ProomFrameLayout", "---playview--mGestureDetector--onDoubleTapEvent");
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return false;
            }
        });
        // Subscribed last, after every listener they call exists.
        giftEventSubject.addObserver(giftEventObserver);
        giftEventSubjectSecond.addObserver(giftEventObserverSecond);
    }

    private static void onSixinTipsDismiss() {
    }

    private boolean isSendTogetherShown() {
        return sendTogetherButton != null && sendTogetherButton.getVisibility() == VISIBLE;
    }

    private void enableClick() {
        clickEnabled = true;
    }

    /**
     * The re-enable is posted on this view's queue 400 ms later.
     */
    private void enableClickDelayed() {
        postDelayed(() -> enableClick(), 400L);
    }

    private static void onSecondGiftEvent(GiftEvent event) {
    }

    private void removeSubscriptFragment() {
        removeFragment(getHostActivity().getSupportFragmentManager(), R.id.subscript_container);
    }

    private void setPagView(PAGView pagView) {
        this.pagView = pagView;
    }

    /**
     * Applies the stored personal-room flag again; used after gift refreshes.
     */
    private void reapplyPersonalRoom() {
        setPersonalRoom(personalRoom);
    }

    /**
     * A timed-out finish card hides the whole overlay but keeps its space.
     */
    private void hideOnFinish() {
        setVisibility(INVISIBLE);
    }

    public LiveLayoutManager getLiveLayoutManager() {
        return liveLayoutManager;
    }

    public void setButtonClickCallback(ButtonClickCallback buttonClickCallback) {
        this.buttonClickCallback = buttonClickCallback;
    }

    public void setFlingEnabled(boolean enabled) {
        flingEnabled = enabled;
    }

    /**
     * The H5 group is asked to refresh, and to reload its feed when needUpdateFeed is true.
     */
    public void notifyH5Refresh(boolean refresh, boolean needUpdateFeed) {
        h5WatchGroup.refresh(refresh, needUpdateFeed);
    }

    /**
     * Always runs the protection check, in any room, and opens the menu without a screenshot item;
     * a refusal toasts the error.
     */
    public void shareWithProtection(boolean isPlayback, String title, String imageUrl) {
        OneProtectionHelper.INSTANCE.check(imageUrl, title, "live", new OneProtectionHelper.OnGetProtectionListener() {
            @Override
            public void onResult(boolean allowed, String error) {
                if (allowed) {
                    ensureShareGroup(getHostActivity(), isPlayback);
                    shareGroup.setShowScreenshot(false);
                    shareGroup.show(new SharePopupMenuListener());
                } else {
                    ToastUtils.showToast(getContext(), error);
                }
            }
        });
    }

    /**
     * Cast without checking, so a parent that is not a ViewGroup would throw.
     */
    public ViewGroup getParentGroup() {
        return (ViewGroup) getParent();
    }

    public void setCommentGameListener(H5CommentGameListener commentGameListener) {
        this.commentGameListener = commentGameListener;
    }

    //当前直播房间类型
    public void setLiveTypeCode(int liveTypeCode) {
        this.liveTypeCode = liveTypeCode;
    }

    public void showH5() {
        h5WatchGroup.onShow();
    }

    public void hideH5() {
        h5WatchGroup.onHide();
    }

    public void setAwaitingLink(boolean awaitingLink) {
        this.awaitingLink = awaitingLink;
    }

    public void jumpLogin() {
        ActivityJumpUtils.jumpLoginActivity(getHostActivity());
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setLiveLayoutManager(LiveLayoutManager liveLayoutManager) {
        this.liveLayoutManager = liveLayoutManager;
    }

    /**
     * Reports a sent gift with its id, amount, room, receiver (empty when none), current room id,
     * room type and the feed's tracking string. Any exception is caught and dropped, and nothing
     * is sent without both gift and model.
     */
    public void reportGiftSend(ChatGift gift, GiftModel model, LiveFeed feed) {
        if (gift != null && model != null) {
            try {
                Context context = getContext();
                String giftId = model.giftid;
                long amount = model.amount;
                String relateId = gift.mRelateId;
                AuchorBean receiver = gift.mReceiver;
                EventAgentWrapper.onGiftSendSucess(context, giftId, amount, relateId,
                        receiver == null ? "" : receiver.getUid(), liveId, liveTypeCode, feed != null ? feed.tjdot : "");
            } catch (Exception e) {
            }
        }
    }

    public void setLoadingView(LiveLoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public void initH5Plugin() {
        h5WatchGroup.initPlugin(getHostActivity());
    }

    public void setCloseLiveListener(OnCloseLiveClickListener listener) {
        closeLiveListener = listener;
    }

    public void showSubscript(String liveId, String authorId, boolean isPrivate, @Nullable RenqiRedPacketInfo info) {
        showSubscriptFragment(liveId, authorId, isPrivate, info);
    }

    /**
     * Uses noticeProvider and noticeVisibleData from the constructor; runs from initViews.
     */
    public void initNoticeGroup() {
        noticeGroup.init(getHostActivity(), this, false, noticeProvider, noticeVisibleData);
    }

    public void setLiveStateListener(OnLiveStateListener liveStateListener) {
        this.liveStateListener = liveStateListener;
    }

    public boolean isImChatEnabled() {
        return ImChatUitl.isEnabled(BaseApplication.getContext());
    }

    /**
     * A photo, not a video, with the QR card drawn in.
     */
    public void snapshot(String source, String liveId, String authorId, String imageUrl) {
        snapshotWithPermission(liveId, authorId, imageUrl, false, true, source);
    }

    public void setRotateHelper(ActivityRotateHelper rotateHelper) {
        this.rotateHelper = rotateHelper;
    }

    /**
     * The bottom bar's dot follows the count of unread disturb-mode messages; success moves the
     * update to the UI thread, and an error turns the dot off.
     */
    public void queryDisturbUnread() {
        QChatKitAgent.asyncQueryDisturbUnReadCount(new QChatCallback<Integer>() {
            @Override
            public void onError(int code, String msg) {
                if (bottomActionManager != null) {
                    bottomActionManager.setUnreadDot(false);
                }
            }

            @Override
            public void onSuccess(Integer count) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bottomActionManager == null) {
                            return;
                        }
                        if (count.intValue() > 0) {
                            bottomActionManager.setUnreadDot(true);
                        } else {
                            bottomActionManager.setUnreadDot(false);
                        }
                    }
                });
            }
        });
    }

    public boolean isActivityFinished() {
        return Utils.isActivityFinished(getHostActivity());
    }

    public void setNoticeLiveId(String liveId) {
        noticeGroup.setRelateId(liveId);
    }

    public void onEmperorDragonEnd(ChatEmperorDragonEnd content) {
        if (content == null) {
            return;
        }
        updateUserListEntry(false, null);
    }

    public void resumeRecorder() {
        recorderGroup.resume();
    }

    public void stopRecording() {
        recorderGroup.stop();
    }

    public boolean isRecordDisabled() {
        return disableFeatures.isRecordDisabled();
    }

    public void setPopupManager(WatchRoomPopupManager popupManager) {
        this.popupManager = popupManager;
    }

    public void hideCloseButton() {
        closeButton.setVisibility(GONE);
    }

    public void showCloseButton() {
        closeButton.setVisibility(VISIBLE);
    }

    public boolean isLivingBackShown() {
        return livingBackShown;
    }

    public void showCloseButtonOnExit() {
        closeButton.setVisibility(VISIBLE);
    }

    @Override
    public boolean isDestroyed() {
        return false;
    }

    @Override
    public boolean isSupportFaceU() {
        return true;
    }

    public boolean isRecorderShowing() {
        return recorderGroup.isShowing();
    }

    public void hideCloseButtonOnEnter() {
        closeButton.setVisibility(GONE);
    }

    public void openKnightGroupPanel(String authorId, String liveId) {
        openKnightGroup(authorId, liveId, true);
    }

    public boolean isRecorderBusy() {
        return recorderGroup.isRecording();
    }

    public void restoreCloseButton() {
        closeButton.setVisibility(VISIBLE);
    }

    public void resetCloseButton() {
        closeButton.setVisibility(VISIBLE);
    }

    @Override
    public void onProfileCardShow() {
    }

    public void showContributeRankAsync(ChatContributeRankInfo info) {
        ThreadUtils.runOnUiThread(() -> showContributeRank(info));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onReportUser(String uid, String name) {
    }

    /**
     * The gift guide is attempted 1 s later; showWatchGuide decides then whether it may show.
     */
    public void scheduleWatchGuide() {
        handler.postDelayed(() -> showWatchGuide(), 1000L);
    }

    @Override
    public boolean useLeftBigAnim() {
        // True with barrage mode in a personal room, or in any portrait state; in landscape
        // outside that case it is false.
        return personalRoom && barrageMode || !isLandscape() || !isLandscape() && ProomStateGetter.isPersonalRoom();
    }

    public DispatchChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void listenFlyComments() {
        // The fly button shows only when fly screens are allowed and the user holds at least one
        // fly card; nothing changes while follows are blocked.
        FlyCommentManager.getInstance().setListener(new FlyCommentManager.FlyCommentListener() {
            @Override
            public void onChanged() {
                if (followBlocked) {
                    return;
                }
                if (!PreferenceManager.isFlyScreenDisabled() && UserUtils.getFlyCardCount() > 0) {
                    if (bottomActionManager != null) {
                        bottomActionManager.setFlyButtonVisible(true);
                    }
                } else {
                    if (bottomActionManager != null) {
                        bottomActionManager.setFlyButtonVisible(false);
                    }
                }
            }

            @Override
            public void onCleared() {
            }
        });
    }

    public void pauseRecorder() {
        recorderGroup.pause();
    }

    @Override
    public void onProfileCardDismiss() {
    }

    /**
     * The mic button of the chat area calls onButtonClick, and so does any bottom-bar key other
     * than snapshot.
     */
    public interface ButtonClickCallback {
        void onButtonClick();
        // Called by the legacy room (LiveBase) under these names.
        default void onClick() { }
    }

    /**
     * Declared for hosts that swap the background picture and the video surface.
     */
    public interface onBackgroupToSurfaceListener {
        void onBackgroundChanged(boolean showBlur);

        void onSurfaceChanged(String oldUrl, String newUrl);
    }

    /**
     * Everything the overlay cannot do itself is asked of this host. It supplies the activity,
     * draws gift effects, swipes rooms and shows or hides the overlay; an unset host makes most
     * such calls do nothing.
     */
    public interface OnLiveStateListener {
        void setOverlayVisible(boolean visible);

        void onCloudControlBlock(CloudControlBlockInfo info);

        LiveRoomCommonEventData getEventData();

        void onEnterBackground();

        void do3DGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback callback, AnimCaptureCallback captureCallback);

        void doVirtualGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback callback, AnimCaptureCallback captureCallback);

        void doVirtualPK(RenderGiftInfo renderGiftInfo, EffectAnimCallback callback, AnimCaptureCallback captureCallback);

        void onRelay(int type, String liveId, Relay relay);

        void onPanelChanged(boolean enabled);

        void onExitBackground();

        FragmentActivity getActivity();

        void onModeChanged(boolean enabled);

        boolean isFeatureActive();

        void onRefresh();

        void onRetry();

        void onGiftShown(RenderGiftInfo renderGiftInfo);

        void onMuteChanged(boolean mute);

        void doFaceUGift(GiftEffectModel giftEffectModel, EffectAnimCallback callback,
                AnimCaptureCallback captureCallback, int weight);

        void onSwipeNext();

        boolean isScreenLocked();

        void onReload();

        void onLoadingChanged(boolean loading);

        void showGiftEffect(boolean show, GiftEffectModel model, EffectAnimCallback callback);

        void stopCurrentGift();

        void onSwipePrev();

        void onLiveEnd();

        void setWatchPaused(boolean paused);
        // The legacy room (LiveBase) reports these to the screen that holds the player.
        default void onGiftPanelShowing(boolean showing) { }
        default void onLinkCode(boolean linked) { }
        default void onPlayCode(boolean playing) { }
        default void onRoomCode(boolean open) { }
        default void onLivePause() { }
        default void onLiveResume() { }
        default void onLiveStateChanged() { }
        default void onStreamChanged(int type, String url, com.bralefen.bean.Relay relay) { }
        default void switchStream(int type, String url, com.bralefen.bean.Relay relay) { }
    }

    /**
     * Told the scroll controller when the listener is set.
     */
    public interface layoutManagerListener {
        void onScrollControllerChanged(ScrollController controller);
    }

    /**
     * Answers from the fly-card dialog: confirm after the balance rule is stored, or cancel.
     */
    public interface NoEnoughFlyScreenCardAmountsUseBalanceCallBack {
        void onCancel();

        void onConfirm();
    }

    /**
     * Closing the share menu hides the overlay through the host.
     */
    private class SharePopupMenuListener implements SharePopupMenu.ShareDismissListener {
        @Override
        public void onShareDismiss() {
            if (liveStateListener != null) {
                liveStateListener.setOverlayVisible(false);
            }
        }

        @Override
        public void onShareShow() {
        }
    }

    /**
     * onCloseClick is called by the close button with false.
     */
    public interface OnCloseLiveClickListener {
        void onCloseLive(String roomId, String leaverId, String feedId);

        void onCloseClick(boolean fromUser);
    }

    /**
     * Called once per successful inflation, after views are bound and before the content turns
     * visible.
     */
    public interface InitListener {
        void onInflated();
    }

    // ---- The game room's page (GameBase) on this overlay: its own views and the room's answers
    // to what the page asks.
    public ImageView enlargeButton;
    public TextView guessEntryView;
    public ImageView nobleIcon;
    public View floatLayer;
    /** The guided guess-like dialog has shown; later auto shows are skipped. */
    public boolean guessGuideShown;
    /** The guess-like entry was shown on its own once in this room. */
    public boolean guessLikeAutoShown;
    /**
     * Only stored; set by onPullStreamInfo.
     */
    private String pullUrl;

    /**
     * Called once, after initViews.
     */
    private void initGameViews() {
        enlargeButton = (ImageView) findViewById(R.id.It);
        guessEntryView = (TextView) findViewById(R.id.ou);
        nobleIcon = (ImageView) findViewById(R.id.noble_icon);
        floatLayer = findViewById(R.id.float_layer);
    }

    /** The parent that the rich users' entrances are shown in. */
    public ViewGroup getTuhaoParent() {
        return rootLayout;
    }

    /** The player has its picture: no loading view is up. */
    public boolean isPlayerReady() {
        // True when no loading view is set or it is not loading.
        return loadingView == null || !loadingView.isLoading();
    }

    /** The room's guess-like entry: the game page's entry view and the legacy room's "more live" button. */
    public void showGuessLikeEntry() {
        // Each of the two entries is shown only when it exists.
        if (guessEntryView != null) {
            guessEntryView.setVisibility(VISIBLE);
        }
        if (moreLiveButton != null) {
            moreLiveButton.setVisibility(View.VISIBLE);
        }
    }

    public void setChatVisible(boolean visible) {
        if (barrageLayout != null) {
            // Hidden chat keeps its space (INVISIBLE), while a disabled danmaku row gives its
            // space up (GONE).
            barrageLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public void setDanmakuEnabled(boolean enabled) {
        if (fixedDanmakuView != null) {
            fixedDanmakuView.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    /** While recording the bottom bar takes no presses; the close button hides with a cleared screen. */
    public void onRecordStateChanged(boolean recording, boolean clearScreen) {
        // Recording disables the bottom bar; the close button hides while recording or with a
        // cleared screen.
        setBottomEnabled(!recording);
        if (closeButton != null) {
            closeButton.setVisibility(recording || clearScreen ? GONE : VISIBLE);
        }
    }

    public void onHalfPanelShow(boolean videoLand) {
        // Only the bottom action manager's panel flag follows half panels; the orientation
        // argument is not read.
        if (bottomActionManager != null) {
            bottomActionManager.setPanelShowing(true);
        }
    }

    public void onHalfPanelDismiss(boolean videoLand) {
        if (bottomActionManager != null) {
            bottomActionManager.setPanelShowing(false);
        }
    }

    /** A bottom-bar item of the room's page: the snapshot item takes a snapshot, any other tells the callback. */
    public void onBottomButtonClick(String key, String relateId, String authorId, String authorName) {
        // The snapshot key takes a snapshot with an empty image url; any other key goes to the
        // button callback when one is set.
        if ("snapshot".equals(key)) {
            snapshot(key, relateId, authorId, "");
        } else if (buttonClickCallback != null) {
            buttonClickCallback.onButtonClick();
        }
    }

    /** The room's stream started: the room's id is this overlay's, and the loading view goes. */
    public void onStartPlay(String roomId, LiveFeed feed, AuchorBean author, boolean fromChat) {
        // The room id is replaced before the loading view is hidden.
        setLiveId(roomId);
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    public void onPullStreamInfo(String pullUrl, int qualityLevel, int linkType, int pullWidth, int pullHeight,
            AuchorBean author) {
        this.pullUrl = pullUrl;
    }

    public void showFullScreenH5(boolean videoLand, boolean watchLand) {
        if (h5WatchGroup != null) {
            // Full or half screen is set before the H5 group is shown.
            h5WatchGroup.setFullScreen(true);
            showH5();
        }
    }

    public void showHalfScreenH5(boolean videoLand, boolean watchLand) {
        if (h5WatchGroup != null) {
            h5WatchGroup.setFullScreen(false);
            showH5();
        }
    }

    /** Report, feedback and room info are items of the room's top-right "more" dialog. */
    public void showReportDialog() {
        // The right-top dialog opens with this room's id and the author uid, or "" when no feed or
        // author is known.
        LiveFeed feed = getLiveFeed();
        showRightTopMore(liveId, feed != null && feed.author != null ? feed.author.uid : "");
    }

    public void showFeedback() {
        showReportDialog();
    }

    public void showRoomInfo(String roomId) {
        LiveFeed feed = getLiveFeed();
        showRightTopMore(roomId, feed != null && feed.author != null ? feed.author.uid : "");
    }

    // ---- The legacy room (refactor/livefeature/LiveBase) reads and calls these. ----

    /** The room's views that LiveBase binds; the layout of this player has none of them itself. */
    public View rightView;
    public Button actionButton;
    public ImageView bottomImage;
    public ImageView insetsImageView;
    public View moreLiveButton;
    /** The layer between the two H5 video views that the room moves with them (left or right half). */
    public LinearLayout linearLayout;
    /** True while a broadcast gift animation runs (the room sets it from its gift group). */
    public final MutableLiveData<Boolean> liveData = new MutableLiveData<>(false);
    /** Set when the "guess you like" dialog came up by itself, by a click, and was registered. */
    public boolean autoGuessShown;
    public boolean guessDialogShown;
    public boolean guessRegistered;
    /** The party room's state while this player shows a party room (LiveBase asks it isActive); set by setIsPRoom. */
    public ProomStateGetter pRoomController;
    /** Whether a link or PK session of this room is running: the room's PK group says. */
    public StateGetter stateGetter = () -> multiPkGroup != null && (multiPkGroup.isActive() || multiPkGroup.isLinkMode());

    /**
     * Asked whether a link or PK session runs.
     */
    public interface StateGetter {
        boolean isRunning();
    }

    private boolean syncPullCompat;
    private boolean overlayLeft;

    /** A red packet keeps the screen in portrait while it is up (landscape video only). */
    public void enterRedPacketMode(boolean videoLand) {
        // Only landscape video locks portrait; a portrait stream leaves the rotation free.
        if (videoLand) {
            lockPortrait(true);
        }
    }

    public void exitRedPacketMode(boolean videoLand) {
        if (videoLand) {
            unlockPortrait(true);
        }
    }

    /** A grabbed red packet offers its share; a failed one shows its message. */
    public void onRedPacketResult(boolean success, String msg, WorldRedPacketItemBean worldBean,
            RenqiRedPacketInfo renqiInfo, boolean isRenqi, boolean isPlayback) {
        if (!success) {
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(getContext(), msg);
            }
            return;
        }
        // The world bean's id wins, then the popularity packet's id, else "". Example: no world
        // bean with renqi info whose id is "r1" shares "r1".
        String id = worldBean != null ? worldBean.ts_id : renqiInfo != null ? renqiInfo.tsId : "";
        // It counts as a world packet only when a world bean is given and it is not a popularity
        // packet.
        showRedPacketShare(worldBean != null && !isRenqi, id, worldBean, renqiInfo, isRenqi, isPlayback);
    }

    /** The gift panel of a landscape video turns the screen to portrait while it is open. */
    public void onRotateLandscape(boolean videoLand) {
        enterRedPacketMode(videoLand);
    }

    public void handleRotateExit(boolean videoLand) {
        exitRedPacketMode(videoLand);
    }

    public void setRotateState(boolean toLandscape, boolean fromH5) {
        switchLandscape(toLandscape);
    }

    public void onVoteStateChanged(boolean videoLand, boolean showing) {
        if (showing) {
            enterRedPacketMode(videoLand);
        } else {
            exitRedPacketMode(videoLand);
        }
    }

    public void onLiveStateChanged(boolean videoLand, boolean watchLand) {
        if (h5WatchGroup != null) {
            h5WatchGroup.setWatchLand(watchLand);
        }
    }

    public void onOverlayChanged(boolean left) {
        // The side is stored, and the overlay hides while it is on the left.
        overlayLeft = left;
        setOverlayVisible(!left);
    }

    public boolean isRecorderActive() {
        // True whenever recording is not disabled; the group existing is the only other condition.
        return recorderGroup != null && !isRecordDisabled();
    }

    public boolean isRecordEnabled() {
        // True only while a recording is running.
        return recorderGroup != null && recorderGroup.isRecording();
    }

    public boolean isSyncPullCompat() {
        return syncPullCompat;
    }

    public void setSyncPullCompat(boolean compat) {
        syncPullCompat = compat;
    }

    /** The anchor's follow button: logged out it opens the login, else it follows. */
    public void onFocusClick(String liveId, String authorUid) {
        // Logged-out users go to login; an empty author uid follows nobody.
        if (!UserUtilsLite.isLogin()) {
            jumpLogin();
            return;
        }
        if (!TextUtils.isEmpty(authorUid)) {
            com.bralefen.user.net.UserNetHelper.follow(liveId, authorUid);
        }
    }

    public void onUserChanged(String uid) {
        if (hostFocusView != null) {
            refreshHostFocus();
        }
    }

    public void openKnightGroupDefault(String uid, String source) {
        openKnightGroup(uid, liveId, true);
    }

    public void refreshUnreadState() {
        queryDisturbUnread();
    }

    public void resetScrollState() {
        setFlingEnabled(true);
    }

    public void setButtonHidden(boolean hidden) {
        setCloseButtonHidden(hidden);
    }

    public void setOutlayActivityHidden(boolean hidden) {
        if (rightContents != null) {
            rightContents.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void clearScreenViews() {
        dismissPopup();
        dismissBottomPanels();
    }

    /** Sharing a room goes through the room's protection check first. */
    public void shareAfterProtection(boolean isPlayback, String roomId, String originUid) {
        shareWithProtection(isPlayback, roomId, originUid);
    }

    public void shareWithMenu(String msg, String relateId, String authorUid, String authorName) {
        // The author name goes as the title and no image is given to the protection check.
        checkProtectionAndShare(authorName, null);
    }

    /** Opens the chat input, addressed to a user when one is given. */
    public void showInputPanel(String bid, String uid, String name, boolean showEmoji, boolean showFastGift, String text) {
        // Without an input view nothing opens. A name first mentions that user, which already
        // opens the keyboard, and the keyboard is opened again with the emoji choice.
        if (editInputView == null) {
            return;
        }
        if (!TextUtils.isEmpty(name)) {
            onAtUser(name);
        }
        editInputView.showKeyboardInput(showEmoji);
    }

    /** The rectangle an H5 page gives for a seat's video: the widget of that seat is placed there. */
    public void updateVideoRect(String path, int top, int left, int right, int bottom, AuchorBean author) {
        // The H5 order (top, left) is swapped to the widget's (left, top) here.
        setWidgetRect(path, left, top, right, bottom, author);
    }

    /** A cleared screen hides the gift rows and effects; they come back after. */
    public void setGiftVisible(boolean visible) {
        if (giftGroup != null) {
            giftGroup.setVisible(visible);
        }
    }

    // ---- The party room's parts of the overlay (LivePRoomBase's) ----

    public TextView noticeButton;
    public TextView collectButton;
    public RelativeLayout linkButtonLayout;
    public ImageView linkRedDot;
    public View floatButtonLayout;
    /** The room's video surface as the party room draws its background on it (the engine's). */
    public IVideoRenderViewInterface liveSurface;
    /**
     * Built with the view; findProomViews hands it to the watch group.
     */
    public LinkMicGroup linkMicGroup = new LinkMicGroup();
    public ProomWatchGroup watchGroup = new ProomWatchGroup();
    private boolean isPRoom;
    private ProomLinkTips linkTips;
    /** The room's more menu where the page has one; the party room gives it its permission. */
    public com.bralefen.detail.refactor.dialog.BaseMoreMenuView roomMenuView;

    /**
     * Finds the party-room buttons and gives the watch group the link group and countdown view;
     * called from initViews.
     */
    private void findProomViews() {
        noticeButton = (TextView) findViewById(R.id.proom_notice_button);
        collectButton = (TextView) findViewById(R.id.state_collect);
        linkButtonLayout = (RelativeLayout) findViewById(R.id.proom_link_btn);
        linkRedDot = (ImageView) findViewById(R.id.proom_link_red_dot);
        floatButtonLayout = findViewById(R.id.proom_float_button_layout);
        watchGroup.setLinkMicGroup(linkMicGroup);
        watchGroup.setCountdownView((TextView) findViewById(R.id.proom_countdown));
    }

    /** The overlay shows a party room: its own buttons show, the watch room's link bar does not. */
    public void setIsPRoom(boolean isPRoom) {
        this.isPRoom = isPRoom;
        // The party-room state is held only while in a party room, else null.
        pRoomController = isPRoom ? ProomStateGetter.INSTANCE : null;
        // Leaving party mode hides the notice, collect and link buttons; entering it leaves their
        // visibility as it was.
        if (noticeButton != null && !isPRoom) {
            noticeButton.setVisibility(GONE);
            collectButton.setVisibility(GONE);
            linkButtonLayout.setVisibility(GONE);
        }
        if (!isPRoom && linkTips != null) {
            linkTips.dismiss();
        }
    }

    /** The seats' link state changed: the seat covers are laid out again on the link views. */
    public void refreshLinkViews() {
        if (linkMicGroup != null) {
            linkMicGroup.bindVideoViews();
        }
    }

    /** A manager's bubble over the link button: someone asks for the mic. */
    public void showLinkTips(ProomLinkTips.ProomLinkTipsListener listener) {
        // Only in party rooms with a link button; one bubble view is made and reused.
        if (!isPRoom || linkButtonLayout == null) {
            return;
        }
        if (linkTips == null) {
            linkTips = new ProomLinkTips(getContext());
        }
        linkTips.show(linkButtonLayout, listener);
    }

    /** Whether the user may leave the room now: not while his own link is up (he is told so). */
    public boolean checkExit(boolean landscape) {
        // While his link is up, the user is told he cannot leave, and false is returned.
        if (linkMicGroup != null && linkMicGroup.isLinkActive()) {
            ToastUtils.showToast(getContext(), R.string.im_record_not_play_inlink);
            return false;
        }
        return true;
    }

    /** The private-message popup over the room opened for an anchor: the room's input steps aside. */
    public void onMessagePopupShown(String authorUid) {
        // The input hides so the popup is not covered; without an input view nothing changes.
        if (editInputView != null) {
            editInputView.hideInput();
        }
    }

    /** The private-message popup closed; the room has nothing of its own to restore. */
    public void onMessagePopupHidden(String authorUid) {
    }
}
