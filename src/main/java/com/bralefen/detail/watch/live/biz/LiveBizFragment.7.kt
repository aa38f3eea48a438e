package com.bralefen.detail.watch.live.biz

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.Button
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import com.engine.logfile.LogManager
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.base.disturb.DialogDisturbWatcher
import com.bralefen.base.disturb.PushActiveDialogBean
import com.bralefen.bean.chat.ChatSyncBean
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener
import com.bralefen.detail.refactor.livefeature.gift.BigGiftContainer
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayListener
import com.bralefen.detail.refactor.livefeature.h5.GetViewsFrameHelper
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManager
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroupListener
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.dy.listener.DySettingHolder
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.editinput.LiveEditInputManager
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceConfig
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceManager
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureDispatcher
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.keyboard.LiveKeyboardEventSupplementManager
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomLinkFragment
import com.bralefen.detail.watch.live.biz.proom.LiveProomManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListenerImpl
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.lifecycle.launchRepeatOnLifecycle
import com.bralefen.live.hard.song.SongRecognitionMonitorVisibilityPolicy
import com.bralefen.musicplayer.api.MusicAudienceRequestContext
import com.bralefen.musicplayer.api.MusicRoomRoleState
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.MultiSyncData
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory, BigGiftContainer, GiftPanelShowHelper,
    GiftPanelListener, WatchSubscriptFragment.WatchSubscriptExpandListener, WeakHandler.IHandler,
    WatchMoreDialogListener, H5WatchGroup.H5StatusListener, WatchMoreDialog.OnWatchMoreClickListener,
    QuerySixinUnReadListener, LiveBizRedPacketFragment.RedPacketFragmentListener,
    LiveBottomContainer, H5WatchGroup.H5WatchGroupCallback, PushFlowHolder, GetViewsFrameHelper,
    NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener, H5PluginFragment.Listener,
    GiftPanelViewModelStoreOwner, LiveChipGiftAnimationContainer, RedPacketGroup.ChipGiftAnimationListener,
    LiveMyUpvoteContainer, LivePraiseContainer, H5WatchGroup.H5ExternalGiftSequenceListener,
    BuffGiftFragment.Listener, LiveClearFragment.Listener, LiveMyEquipmentContainer, PopupViewObserver,
    ValueCallback<String>, WatchMoreWanView.OnWanClickListener, IPlayBottomListener, LiveStateListener,
    IPlayBottomAction, QuitClubCallback, LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener,
    LiveTipManager.LiveTipListener, EditInputFragment.Listener, EditInputView.HotWordsListener,
    EditInputView.InputTextListener, LiveFlyFragment.Listener, OutlayHotWordFragment.Listener,
    NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener, FansGroupTargetFragment.TaskGiftDialog,
    BigGiftLeftAnimVisibilityListener, LiveWorldChatFragment.WorldChatFragmentListener, H5PagListener,
    GiftListHolder, LiveBizTopFragment.Listener, BossClubManagerCallback, H5PluginManager.ProomActionCallback,
    MultiLinkMicFragmentListener, GradualFragment.Listener, LiveProomSettingManager.Listener, CommonCallBack,
    GuardAnimCallback, LiveProomManager.Listener, LiveProomLinkFragment.Listener, CommonRtcBizHolder,
    LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener,
    ChatManager.ChatBeanListener, VoteSurface.PraiseShowListener, LiveCountDownManager.Listener,
    BigGiftPlayListener, GiftAndPagPlayStateListener, DialogGiftPanelFragment.Listener,
    LiveWatchEnterFragment.Listener, GuardVisibilityController, MusicControlHost, MusicControlHostProvider,
    MusicRuntimeProvider, MusicWidgetViewModelOwner, LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {

    private var titleView: TextView? = null
    private var downloadingFlag = false
    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null
    private var visibilityActionButton: Button? = null
    private var proomManager: LiveProomManager? = null
    private var bossClubManager: BossClubManager? = null
    private var videoEnhanceManager: LiveVideoEnhanceManager? = null
    private val roomIdLazy: Lazy<*>
    private val roomRoleFlowLazy: Lazy<StateFlow<MusicRoomRoleState>>
    private val fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport>
    private val musicFixedLyricsState: MutableStateFlow<MusicFixedLyricsRuntimeState>
    private val audienceRequestFlowLazy: Lazy<StateFlow<MusicAudienceRequestContext>>
    private val tag: String
    private val flagLiveData: MutableLiveData<Boolean>
    private val roomConnectLazy: Lazy<*>
    private val visibilityFlagLazy: Lazy<Boolean>
    private val enhanceSurfaceLazy: Lazy<*>
    private val songRecognitionMonitorViewManager: SongRecognitionMonitorViewManager
    private val handler: WeakHandler
    private val shareGroupListener: WatchShareGroupListener
    private val commonRtcBizListener: CommonRtcBizListenerImpl
    private var cachedStatus: String

    // Each step runs after login in this order. A manager that is null skips its own refresh.
    private fun refreshAfterLogin() {
        bossClubManager?.refresh(relateId(), roomId())
        proomManager?.refresh()
        updateNobleInvisibleIcon()
        reportScrollEvent()
        refreshExternalGiftAfterLogin()
    }

    private fun shouldShowSongRecognitionMonitor(roleState: MusicRoomRoleState): Boolean {
        return SongRecognitionMonitorVisibilityPolicy.shouldShowMonitor(
            isSettingEnabled(), getLiveFeed().isPRoom, roleState.isRoleResolved,
            roleState.isHostRole, roleState.isZhubo
        )
    }

    // Nearest parent fragment holding the dy settings, else the activity
    private fun findDySettingHolder(): DySettingHolder? {
        var parent: Fragment? = parentFragment
        while (parent != null && parent !is DySettingHolder) {
            parent = parent.parentFragment
        }
        // as? gives null rather than throwing when neither the parent chain nor the activity is a
        // DySettingHolder.
        return parent as? DySettingHolder ?: activity as? DySettingHolder
    }

    // Returns null while titleView is null. Otherwise it converts the title's drawing rect from
    // its own coordinates into the fragment root's. For example, a 200x40 title with no scroll,
    // placed at (16, 100) in the root, gives Rect(16, 100, 216, 140). The root view must exist and
    // be a ViewGroup with the title inside it, or the cast and offset calls throw.
    private fun getViewRectInRoot(): Rect? {
        return titleView?.let { tv ->
            val rect = Rect()
            tv.getDrawingRect(rect)
            (view as ViewGroup).offsetDescendantRectToMyCoords(tv, rect)
            rect
        }
    }

    // Waits for the live to finish, then notifies the listener
    private fun LifecycleCoroutineScope.handleLiveFinish(): Job = launch {
        getBizViewModel().getLiveStateHolder().getLiveFinishFlow().first()
        getListener()?.onEnterRoom()
    }

    private val isLandscape: Boolean
        get() = false

    // A null message, a message for another room, or one without syncData is ignored. Only
    // current-room data reaches dispatchSyncPull.
    private fun handleChatSync(syncMsg: ChatSyncBean?) {
        if (syncMsg == null) {
            return
        }
        val roomId = syncMsg.roomId
        if (!isCurrentRoom(roomId)) {
            return
        }
        val syncData: MultiSyncData = syncMsg.syncData ?: return
        dispatchSyncPull(syncData)
    }

    // Proom rooms and a backgrounded app drop the dialog here. Only the disturb-mode branch in
    // showPushActiveDialog queues it for later.
    private fun handlePushActiveDialog(pushActiveDialogBean: PushActiveDialogBean?) {
        if (isProom()) {
            return
        }
        if (BaseApplication.getInstance().isBackground()) {
            return
        }
        if (pushActiveDialogBean != null) {
            showPushActiveDialog(pushActiveDialogBean)
        }
    }

    private fun createEditInputManager(): LiveEditInputManager {
        return LiveEditInputManager()
    }

    private val audienceRequestFlow: StateFlow<MusicAudienceRequestContext>
        get() = audienceRequestFlowLazy.value

    private fun handleLiveGesture() {
        // The block runs again each time the lifecycle reaches CREATED, so the dispatcher lookup
        // is repeated on every run.
        launchRepeatOnLifecycle(Lifecycle.State.CREATED) {
            val fragment: Fragment = this@LiveBizFragment
            var parent: Fragment? = fragment.parentFragment
            while (parent != null && parent !is LiveGestureDispatcher) {
                parent = parent.parentFragment
            }
            // Nearest parent fragment that is a LiveGestureDispatcher, else the activity. If
            // neither is one, a null flow is passed on.
            val dispatcher = parent as? LiveGestureDispatcher ?: fragment.activity as? LiveGestureDispatcher
            gestureManager.collectGestures(dispatcher?.getGestureFlow())
        }
    }

    private val isSimpleMode: Boolean
        get() = false

    // Once everything is completed, a pending dismiss runs unless the music dialog is showing
    private fun onMusicStatusChanged(status: String) {
        // An empty status is ignored and does not overwrite cachedStatus, which keeps the last
        // non-empty value.
        if (TextUtils.isEmpty(status)) {
            return
        }
        // Every non-empty status is cached, including ones that lead to no dismiss.
        cachedStatus = status
        // The dismiss only runs when a download was flagged as pending. If the music dialog is
        // showing, the flag is just cleared, so a later all_completed status will not dismiss
        // unless the flag is set again.
        if ("all_completed" == status && downloadingFlag) {
            if (isMusicDialogShowing()) {
                downloadingFlag = false
                return
            }
            dismissMusicRNDialog(true)
        }
    }

    private fun showPushActiveDialog(pushActiveDialogBean: PushActiveDialogBean) {
        // Outside disturb mode the dialog opens only when the scheme is non-empty and a valid URL;
        // any other scheme is dropped.
        if (!DialogDisturbWatcher.getInstance().isInDisturbMode()) {
            if (!TextUtils.isEmpty(pushActiveDialogBean.scheme) && StringUtilsLite.isValidUrl(pushActiveDialogBean.scheme)) {
                JumpUtils.H5Dialog.create(pushActiveDialogBean.scheme).setTransparent(true).setAuthorId(authorId())
                    .setRelateId(relateId()).open()
            }
        } else {
            LogManager.getInstance()
                .writeLog(
                    DialogDisturbWatcher.TAG,
                    "LiveBase TYPE_ACTIVE_LIVE_DIALOG_ACTIVITY 178 \u5904\u4e8e\u514d\u6253\u6270\u6a21\u5f0f"
                )
            // The queued bean is stamped with this room's author and relate ids, so it carries
            // them when shown later. The scheme is not checked before queuing.
            pushActiveDialogBean.mAuthorId = authorId()
            pushActiveDialogBean.mRelateId = relateId()
            DialogDisturbWatcher.getInstance().addPendingDialog(pushActiveDialogBean)
        }
    }

    // The config is checked on every call. When it is disabled, any existing manager is released
    // and dropped, so enabling it again builds a fresh one.
    private fun obtainVideoEnhanceManager(): LiveVideoEnhanceManager? {
        if (!LiveVideoEnhanceConfig.isEnabled()) {
            videoEnhanceManager?.release()
            videoEnhanceManager = null
            return null
        }
        var manager = videoEnhanceManager
        if (manager == null) {
            // The surface is looked up through the lambda when the manager asks for it, not when
            // the manager is created.
            manager = LiveVideoEnhanceManager { surfaceFromContainer(this) }
            videoEnhanceManager = manager
        }
        // start() runs on every call, for a reused manager as well as a new one.
        manager.start()
        return manager
    }

    private val roomRoleFlow: StateFlow<MusicRoomRoleState>
        get() = roomRoleFlowLazy.value

    private fun LifecycleCoroutineScope.handleLiveStreams(): Job = launch {
        getBizViewModel().getLiveStreamFlow().collect { }
    }

    private val visibilityFlag: Boolean
        get() = visibilityFlagLazy.value

    private fun setVisibilityButtonShown(show: Boolean) {
        // GONE also removes the button from layout, not just from sight.
        visibilityActionButton?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
