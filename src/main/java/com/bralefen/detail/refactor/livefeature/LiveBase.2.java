package com.bralefen.detail.refactor.livefeature;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.cloudcontrolblock.info.CloudControlBlockInfo;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.refactor.ModeListener;
import com.bralefen.detail.refactor.dialog.WatchMoreDialog;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceManager;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener;
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroupListener;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroupListener;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaperListener;
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.giftnew.manager.GiftView;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.live.view.CustomChat369Manager;
import com.bralefen.live.view.sticker.v2.PlayStickerManager;
import com.bralefen.newuser.info.NewUserCountDownBean;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.pk.MultiViewModel;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.task.H5TaskManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.hotword.HotWordGuessManager;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.lazyholder.LazySimuViewHolder;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.prinono.zego.PlayView;
import com.prinono.zego.WatchSubscriptControl;
import com.prinono.zego.syncpull.H5SyncPullObserver;
import com.prinono.zego.widgets.PopularityAnimView;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import java.util.HashMap;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the live room: its views, groups and the listeners that connect the H5 panel,
 * recorder, gift, chat and watch-more controls back to the room.
 */
public abstract class LiveBase implements View.OnClickListener, IPlayBottomAction
        , WatchMoreDialogListener
        , ScreenShotListenManager.OnScreenShotListener
        , WeakHandler.IHandler {

    private int bottomOffset;
    protected WatchSubscriptControl subscriptControl;
    protected PlayStickerManager stickerManager;
    protected CustomChat369Manager chat369Manager;
    protected HotWordGuessManager hotWordGuessManager;
    protected String roomId;
    protected LiveStateBean liveState;
    protected AuchorBean anchorBean;
    protected LiveFeed liveFeed;
    protected boolean recordMode;
    protected ChatManager chatManager;
    protected boolean buffEnabled;
    protected WatchSnaper snaper;
    protected FlyManager flyManager;
    protected PlayBottomActionManager bottomActionManager;
    protected ExternalGiftSequenceManager externalGiftManager;
    protected MultiPkGroup multiPkGroup;
    protected RedPacketGroup redPacketGroup;
    protected WatchNoticeGroup noticeGroup;
    protected BuffGiftManager buffGiftManager;
    protected GiftGroup giftGroup;
    protected PlayUIHideControl playUiHideControl;
    protected VoteSurface voteSurface;
    protected ChipGiftAnimationContainer chipGiftContainer;
    protected WatchProfileGroup profileGroup;
    protected WatchShareGroup shareGroup;
    protected FastGiftManager fastGiftManager;
    protected GradualLayout gradualLayout;
    protected H5WatchGroup h5WatchGroup;
    protected MultiViewModel multiViewModel;
    protected H5SyncPullObserver h5SyncPullObserver;
    protected TuhaoEnterView tuhaoEnterView;
    private String lastUid = "";
    private ModeListener modeListener;
    private AddTagDialog addTagDialog;
    private String extraInfo;
    /**
     * Volatile so a write on one thread is seen by reads on any other thread without locking.
     */
    private volatile boolean released = false;
    /**
     * Bound to the main looper, so every message this handler delivers runs on the UI thread.
     */
    private WeakHandler mainHandler = new WeakHandler(this, Looper.getMainLooper());
    protected LazySimuViewHolder lazyViewHolder;
    protected PlayView playView;
    protected EditInputView editInputView;
    protected GiftView giftView;
    public OutlayHotWordView hotWordView;
    protected boolean chatEnabled = false;
    public RelativeLayout rootLayout;
    protected ImageView statusImage;
    protected TextView titleText;
    protected HorizontalUserListRecyclerView userListView;
    protected UserListAdapter userListAdapter;
    protected PopularityAnimView popularityAnimView;
    protected HostFocusView hostFocusView;
    public View clickableView;
    public Button actionButton;

    LiveGusseDialog guessDialog;
    private long lastGiftTime = 0L;

    /**
     * 屏幕截图监听
     */
    private WatchSnaperListener snaperListener = new WatchSnaperListener() {
        @Override
        public boolean isSnapEnabled() {
            // Screenshots are allowed only while the recorder group is recording.
            return recorderGroup.isRecording();
        }

        @Override
        public Activity getActivity() {
            return playView.getFragmentActivity();
        }
    };

    /**
     * H5页面事件监听
     */
    private H5WatchGroup.H5StatusListener h5StatusListener = new H5WatchGroup.H5StatusListener() {
        @Override
        public boolean isMultiPkBlocked() {
            return checkMultiPkBlocked();
        }

        @Override
        public void onH5PlayChanged(boolean open) {
            // Without a live state the H5 play flag is dropped.
            if (liveState != null) {
                liveState.setH5Play(open);
            }
        }
    };

    /**
     * 页面事件集合，用于多种地方触发
     */
    private H5WatchGroupListener h5WatchListener = new H5WatchGroupListener() {
        @Override
        public boolean isLoadingFinished() {
            //监听 页面是否完成
            return playView == null
                    || playView.loadingView == null
                    || !playView.loadingView.isLoading();
        }

        @Override
        public void updateGradualTip(JSONObject data) {
            // The field is read once into a local, so the null check and the call use the same
            // reference.
            GradualLayout g = gradualLayout;
            if (g != null) {
                g.updateFromJson(data);
            }
        }

        @Override
        public void onH5Action(String method, String msg, JSONObject data) {
            switch (method) {
                case "linkNativeBtn":
                    //连麦状态
                    try {
                        // Re-sends the link state from the anchor's charm_linked value, the buff
                        // flag and the feed's all-link flag. It needs both anchor and feed.
                        if (anchorBean != null && liveFeed != null) {
                            onStateChanged(anchorBean.charm_linked, buffEnabled, liveFeed.allLink());
                        }
                    } catch (Exception e) {
                    }
                    break;
                case "allowLink":
                    // Replies only when the H5 side registered an "allowLink" action, with status
                    // 0, an empty message and the current link support.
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
            // Both the payload and the anchor are required, since the sequence is bound to the
            // anchor uid.
            if (data == null) {
                return;
            }
            if (anchorBean == null) {
                return;
            }
            if (externalGiftManager != null) {
                // The manager is reset and cleared before room and author are set again, so a new
                // sequence never mixes with state from the previous one.
                externalGiftManager.reset();
                externalGiftManager.clear();
                externalGiftManager.setRoomId(roomId);
                externalGiftManager.setAuthorUid(anchorBean.uid);
                ExternalGiftSequenceBean bean = JSONUtils.fromJson(ExternalGiftSequenceBean.class, data.optString("outlayGiftSequence"));
                externalGiftManager.setSequence(bean);
                //处理活动
                try {
                    if (data.has("outlayActivityData")) {
                        JSONObject objData = data.optJSONObject("outlayActivityData");

                        if (objData != null) {
                            NewUserCountDownBean d = new NewUserCountDownBean();
                            if (d.parse(objData.optJSONObject("extends"))) {
                                if (playView != null) {
                                    playView.showCountDownTip(d);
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
            if (playView != null) {
                playView.handleFeatureJson(data, buffEnabled, recordMode);
            }
            // Logged even when there is no play view, so ignored feature payloads are still
            // recorded.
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
            if (data == null) {
                return;
            }
            // "dim" defaults to false. A missing or unparseable "user" ends the call without
            // opening a chat.
            boolean dim = data.optBoolean("dim", false);
            AuchorBean user = JSONUtils.fromJson(AuchorBean.class, data.optString("user", ""));
            if (user == null) {
                return;
            }
            if (playView != null && playView.chatDialogManager != null && playView.getFragmentActivity() != null) {
                // The host activity must be a BaseFragmentActivity; any other type throws
                // ClassCastException here.
                playView.chatDialogManager.showChatDialog(user, (BaseFragmentActivity) playView.getFragmentActivity()
                        , liveState.videoLand, liveState.watchLand, dim);
            }
        }

        @Override
        public void onGiftSkipPkChanged() {
            // The skip-PK flag comes from live state, so nothing changes when either the gift view
            // or the state is absent.
            if (giftView != null && liveState != null) {
                giftView.setSkipPk(liveState.getGiftPlatfromSkipPK());
            }
        }

        @Override
        public void onPkStatusChanged(int status, boolean complete) {
            // In a proom, PK status from the H5 panel is ignored.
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
                // The listener is read once into a local. Passing true marks this close as coming
                // from the H5 request.
                PlayView.OnCloseLiveClickListener listener = playView.closeLiveListener;
                if (listener != null) {
                    listener.onCloseLiveClick(true);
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
            // Without a feed the room is never treated as a group party room.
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
            h5SyncPullObserver.syncArray(jsonArr);
            multiPkGroup.getViewModel().updateList(jsonArr);
        }

        @Override
        public void onOpenKnight(String uid, String source) {
            playView.openKnightGroupDefault(uid, source);
        }

        @Override
        public void onLiveEnded() {
            // Overlays are dismissed and the guide cleared even in a proom; only the PK status
            // reset below is skipped there.
            dismissOverlays(LiveBase.this);
            if (playView != null) {
                playView.clearGuide();
            }
            if (ProomStateGetter.getInstance().isProom()) {
                return;
            }
            if (multiPkGroup != null) {
                // Sends the same status value as onPkStatusChanged, and like it, is not sent in a
                // proom.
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
            return syncH5Data(data);
        }

        @Override
        public void onPullArray(JSONArray jsonArr) {
            h5SyncPullObserver.pullArray(jsonArr);
        }

        @Override
        public void onWatchListChanged(String total, boolean resetCache) {
            ((WatchesListActivity) playView.getFragmentActivity()).updateWatchList(total, resetCache);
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
        @Override
        public void onRecordStart() {

        }

        @Override
        public void onRecordStop() {

        }

        @Override
        public View getOverlayAnchor() {
            // The recorder anchors its overlay to the view this room supplies.
            return getOverlayView();
        }

        @Override
        public void onOverlayChanged(boolean left) {
            // Overlay side changes reach the play view only when it exists.
            if (playView != null) {
                playView.onOverlayChanged(left);
            }
        }

        @Override
        public void onRecordStateChanged(boolean recording) {
            // Order matters: the record state is stored first, then the back control, UI hiding
            // and the H5 panel follow the same flag.
            liveState.setRecordState(recording);
            playView.setLivingBackVisible(recording, buffEnabled);
            setUiHidden(recording);
            if (h5WatchGroup != null) {
                h5WatchGroup.setRecording(recording);
            }
        }

        @Override
        public void snapshot() {
            // A snapshot request applies the room state through the same path as stopping a
            // recording.
            applyState(LiveBase.this, true);
        }
    };
    /**
     * Handles watch-more dialog entries by opening the matching page or toggling the matching room
     * feature.
     */
    private WatchMoreDialog.OnWatchMoreClickListener watchMoreListener = new WatchMoreDialog.OnWatchMoreClickListener() {
        @Override
        public void onTaskClick() {
            // The click is counted before the login check, so logged-out taps are reported too.
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "zhibo_task_btn_click");
            // The bottom action state is reset whether or not the task page opens.
            if (bottomActionManager != null) {
                bottomActionManager.reset();
            }

            if (UserUtilsLite.isLogin()) {//已经登录
                if (playView != null && playView.getFragmentActivity() != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("taskfrom", H5TaskManager.Companion.getTaskFrom());
                    map.put("task_enterance", "live_anchor_bottom_task_button");
                    // The author id and live id are added only when they are non-empty.
                    if (liveFeed != null) {
                        String authorUid = liveFeed == null ? "" : liveFeed.author == null ? "" : liveFeed.author.uid;
                        if (!TextUtils.isEmpty(authorUid)) {
                            map.put("authorId", authorUid);
                        }
                    }
                    if (!TextUtils.isEmpty(roomId)) {
                        map.put("liveId", roomId);
                    }
                    H5TaskManager.Companion.getInstance().openTask(playView.getFragmentActivity(), map);
                }
            } else {
                // Logged-out users get the login flow instead of the task page.
                playView.openLogin();
            }
        }

        @Override
        public void onSubscriptJump(@NonNull String url) {
            // Opens as a half-screen dialog taking three quarters of the screen height.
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
            Activity activity = playView.getFragmentActivity();

            // Nothing opens while the activity is missing or finishing.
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
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "live_privateletter_button_click");
            // The finder source label depends on team state and is set before the private letter
            // click is handled.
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
            // A privacy room rejects the toggle in both directions before any recorder check.
            if (liveFeed != null && liveFeed.isPrivacy()) {
                ToastUtils.show(AppEnvLite.getContext(), R.string.Sf);
                return;
            }
            // Starting: if the recorder is active and recording is already enabled, only a toast
            // shows. If it is active but not enabled, input handling starts it. If it is inactive,
            // a different toast shows. Stopping applies the state only when the recorder is
            // active.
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
            playView.showCommentBlock();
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
            playView.openWatchSettings();
        }

        @Override
        public void onOpenEquipment() {
            playView.openEquipment(roomId);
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
            // A profile needs both an author and a profile group; the last argument is passed as
            // an empty string.
            if (author != null && profileGroup != null) {
                profileGroup.showProfile(author.uid, author.display_uid, author.getVerifiedName(), author, "");
            }
        }
    };

    private final EditInputView.ShowHideListener showHideListener = new EditInputView.ShowHideListener() {
        @Override
        public void onShow() {

        }

        @Override
        public void onHide() {
            // Hiding the input also dismisses the hot word view, if there is one.
            if (hotWordView == null) {
                return;
            }
            hotWordView.dismiss();
        }
    };
}
