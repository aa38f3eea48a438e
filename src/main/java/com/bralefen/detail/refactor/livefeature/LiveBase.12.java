package com.bralefen.detail.refactor.livefeature;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.detail.refactor.ModeListener;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceManager;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaperListener;
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView;
import com.bralefen.detail.uicontrol.PlayUIHideControl;
import com.bralefen.detail.view.H5NativeView;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.guard.GuardManager;
import com.bralefen.h5plugin.info.NativeViewInfo;
import com.bralefen.live.guesslike.LiveGusseDialog;
import com.bralefen.pk.MultiPkGroup;
import com.bralefen.pk.MultiViewModel;
import com.bralefen.push.bean.PushVirtualReceiveNotify;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.emojiedit.hotword.OutlayHotWordView;
import com.bralefen.views.lazyholder.LazySimuViewHolder;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PlayView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Base for a live-room feature. Subclasses supply the abstract lifecycle steps; the other hooks do
 * nothing here and are overridden as needed.
 */
public abstract class LiveBase implements View.OnClickListener, IPlayBottomAction, WatchMoreDialogListener, ScreenShotListenManager.OnScreenShotListener, WeakHandler.IHandler {
    protected String roomId;
    private ModeListener modeListener;
    protected LiveFeed liveFeed;
    protected AuchorBean authorBean;
    private String link;
    protected boolean started;
    protected boolean stopped;
    protected GuardManager guardManager;
    protected LazySimuViewHolder simuViewHolder;
    public ImageView coverImage;
    protected RedPacketGroup redPacketGroup;
    protected ChipGiftAnimationContainer chipGiftContainer;
    private AddTagDialog addTagDialog;
    private IJoinQuit joinQuit;
    protected MultiPkGroup pkGroup;
    protected PlayUIHideControl playUiHideControl;
    LiveGusseDialog guessDialog;
    protected PlayView playView;
    protected MultiViewModel multiViewModel;
    protected FastGiftManager fastGiftManager;
    protected ExternalGiftSequenceManager externalGiftSequenceManager;
    protected TuhaoEnterView tuhaoEnterView;
    protected H5WatchGroup h5WatchGroup;
    /**
     * Bound to the main looper, so its messages are handled on the UI thread whatever thread posts
     * them.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private long lastTime = 0L;
    /**
     * Volatile makes a write from one thread visible to others, but a check followed by a set is
     * still not atomic.
     */
    private volatile boolean requesting = false;
    protected boolean initialized = false;
    /**
     * These start as empty strings, not null, so they can be read before anything is saved.
     */
    private String savedText = "";
    private String savedName = "";
    private String savedId = "";
    /**
     * Both methods read recorderGroup and playView when called, so those must be set before the
     * snap feature asks.
     */
    private WatchSnaperListener snaperListener = new WatchSnaperListener() {
        @Override
        public boolean isRecording() {
            return recorderGroup.isRecording();
        }

        @Override
        public Activity getActivity() {
            return playView.getActivity();
        }
    };
    private final EditInputView.ShowHideListener showHideListener = new EditInputView.ShowHideListener() {
        @Override
        public void onHide() {
            // Reading the field once into a local means the null check and the dismiss act on the
            // same view even if the field changes in between.
            OutlayHotWordView view = hotWordView;
            if (view == null) {
                return;
            }
            view.dismiss();
        }

        @Override
        public void onShow() {
        }
    };
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack = new NobleInvisibleHelper.InvisibleCallBack() {
        @Override
        public void onInvisible() {
            checkNobleInvisible();
        }
    };
    /**
     * joinQuit is read when the runnable runs, not when it is posted, so the latest value is used.
     */
    private Runnable enterRoomRunnable = new Runnable() {
        @Override
        public void run() {
            handleEnterRoom(joinQuit);
        }
    };

    /**
     * EventBus delivers this on the main thread. Either playView or its nativeView may still be
     * null, and then the event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NativeViewInfo content) {
        if (content == null) {
            return;
        }
        if (playView != null && playView.nativeView != null) {
            playView.nativeView.showNativeView(content);
        }
    }

    private void onReset() {
    }

    public String getAuthorUid() {
        // Gives an empty string instead of failing when no author is set.
        return authorBean == null ? "" : authorBean.getUid();
    }

    public void onStateChanged(boolean isStart, boolean isResume, boolean success) {
    }

    public abstract void onStopLive();

    public View getOverlayView() {
        // Null means this feature has no overlay view.
        return null;
    }

    public String getPageTag() {
        // Null until roomId is assigned.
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
        // False when no feed is loaded yet.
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
        // multiViewModel is not null-checked and must be set before this is called.
        multiViewModel.sendEvent(type, eventId, jsonObject);
    }

    public void updateUi(boolean isList) {
        showGuessDialog(true, false, isList);
    }

    protected void onRoomDestroy() {
    }

    protected void showAuthorCard(AuchorBean author, boolean isP, String containId) {
        // author must be non-null; all profile fields are taken from it.
        showProfileCard(author.getUid(), author.getDisplayUid(), author.getVerifiedName(), containId, author, isP);
    }

    protected void onStatusChanged(int event) {
    }

    protected void onCustomEvent(int event, String message, JSONObject data) {
    }

    public void showAuthorProfile(AuchorBean author) {
        setAuthorAndPermission(author, null);
    }

    protected JSONObject buildPayload(String extra, JSONObject content) {
        // The default builds no payload, so callers must handle null.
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
        // h5WatchGroup must be set, or this breaks the non-null promise of the return value.
        return h5WatchGroup.getWatchMoreWanView();
    }

    public void onEnterBackground() {
    }

    public void onExitBackground() {
    }

    @Override
    public void onCountdown(long countDown) {
        // Forwards to onTimeTick so subclasses override that hook instead.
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
        handleBottomAction();
    }

    protected void onServerMessage(JSONObject json) {
    }

    public void onRoomReset() {
    }
}
