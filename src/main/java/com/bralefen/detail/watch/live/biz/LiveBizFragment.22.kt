package com.bralefen.detail.watch.live.biz

import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.ValueCallback
import android.widget.ImageView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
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
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.buff.emperorBuffInfoChanges
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.editinput.config
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.event.H5ActionCloseEvent
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.leftgift.LiveLeftGiftManager
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.LiveOutlayHotWordManager
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomLinkFragment
import com.bralefen.detail.watch.live.biz.proom.LiveProomManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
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
import com.bralefen.kotlin.extension.children
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.hard.song.KtvSingingRecognitionRtcAdapters
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.musicplayer.api.MusicRoomRoleState
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.user.UserUtils
import com.bralefen.utils.HeadSetManager
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.bralefen.vip.VipMemberManager
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class LiveBizFragment : BaseFragment(),
    HasDefaultViewModelProviderFactory,
    BigGiftContainer,
    GiftPanelShowHelper,
    GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener,
    WeakHandler.IHandler,
    WatchMoreDialogListener, H5WatchGroup.H5StatusListener, WatchMoreDialog.OnWatchMoreClickListener,
    QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener,
    LiveBottomContainer, H5WatchGroup.H5WatchGroupCallback, PushFlowHolder,
    GetViewsFrameHelper, NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener, H5PluginFragment.Listener,
    GiftPanelViewModelStoreOwner,
    LiveChipGiftAnimationContainer, RedPacketGroup.ChipGiftAnimationListener, LiveMyUpvoteContainer,
    LivePraiseContainer,
    H5WatchGroup.H5ExternalGiftSequenceListener, BuffGiftFragment.Listener, LiveClearFragment.Listener,
    LiveMyEquipmentContainer, PopupViewObserver, ValueCallback<String>, WatchMoreWanView.OnWanClickListener,
    IPlayBottomListener,
    LiveStateListener,
    IPlayBottomAction,
    QuitClubCallback,
    LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener,
    LiveTipManager.LiveTipListener,
    EditInputFragment.Listener,
    EditInputView.HotWordsListener,
    EditInputView.InputTextListener,
    LiveFlyFragment.Listener,
    OutlayHotWordFragment.Listener,
    NobleInvisibleHelper.InvisibleCallBack,
    LiveSnapManager.Listener,
    FansGroupTargetFragment.TaskGiftDialog,
    BigGiftLeftAnimVisibilityListener,
    LiveWorldChatFragment.WorldChatFragmentListener,
    H5PagListener,
    GiftListHolder,
    LiveBizTopFragment.Listener,
    BossClubManagerCallback,
    H5PluginManager.ProomActionCallback,
    MultiLinkMicFragmentListener,
    GradualFragment.Listener,
    LiveProomSettingManager.Listener,
    CommonCallBack,
    GuardAnimCallback,
    LiveProomManager.Listener,
    LiveProomLinkFragment.Listener,
    CommonRtcBizHolder,
    LeftGiftAnimFragment.Listener,
    GiftExtraTitleManager.GiftExtraTitleListener,
    ChatManager.ChatBeanListener,
    VoteSurface.PraiseShowListener,
    LiveCountDownManager.Listener,
    BigGiftPlayListener,
    GiftAndPagPlayStateListener,
    DialogGiftPanelFragment.Listener,
    LiveWatchEnterFragment.Listener,
    GuardVisibilityController,
    MusicControlHost,
    MusicControlHostProvider,
    MusicRuntimeProvider, MusicWidgetViewModelOwner, LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {

    private var headSetManager: HeadSetManager? = null

    private var isRoomActive = false

    private var nobleInvisibleIcon: ImageView? = null

    private val fragmentKey: String

    private val handler = WeakHandler(this)

    // Fallback for requestClose. It runs the same close step as an immediate close once the JS
    // bridge timeout has passed.
    private val delayedCloseRunnable = Runnable { bindLinkMicCallbacks() }

    private val colorMap = mutableMapOf<Int, Int>()

    // Waits for the first event on eventFlow, then adds EditInputFragment and passes it that event
    // plus the flow for later ones. If the returned Job is cancelled, or the scope ends before any
    // event, the fragment is never added.
    private fun handleEditInput(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            val event = editInputManager.eventFlow.first()
            val fragment = EditInputFragment.newInstance()
            childFragmentManager.p().c(R.id.Xh, fragment, "EditInputFragment").l()
            fragment.config(event, editInputManager.eventFlow)
        }
    }

    // Without an icon view, the method returns before the helper flag is touched. Otherwise the
    // flag is reset to false first. It ends up true only if the low-access check passes and the
    // user's stored value is true.
    private fun updateNobleInvisibleIcon() {
        if (nobleInvisibleIcon == null) {
            return
        }
        NobleInvisibleHelper.setNobleInvisible(false)
        if (VipMemberManager.getInstance().isLowAccessOpen(UserUtils.getUserId())) {
            val nobleInvisibleValue = UserUtils.getNobleInvisible()
            NobleInvisibleHelper.setNobleInvisible(nobleInvisibleValue)

            // The chat manager gets the same value as the helper, so the two stay in step.
            liveBizViewModel.chatManager.setNobleInvisible(nobleInvisibleValue)

            if (nobleInvisibleValue) {
                nobleInvisibleIcon?.setImageResource(R.drawable.W5)
                nobleInvisibleIcon?.visibility = View.VISIBLE
                // Whenever the icon is shown, message 208 is also posted after 5000 ms. The hidden
                // branch posts nothing.
                handler.sendEmptyMessageDelayed(208, 5000)
            } else {
                nobleInvisibleIcon?.setImageResource(R.drawable.V5)
                nobleInvisibleIcon?.visibility = View.GONE
            }
        } else {
            nobleInvisibleIcon?.visibility = View.GONE
        }

        // The mystery-man icon is considered only when noble invisibility ended up off, so noble
        // invisibility takes precedence. Both paths post the same delayed message.
        if (!NobleInvisibleHelper.isNobleInvisible()) {
            if (VipMemberManager.getInstance().isMysteryManOpen(UserUtils.getUserId()) && UserUtils.isMysteryManOn()) {
                nobleInvisibleIcon?.visibility = View.VISIBLE
                nobleInvisibleIcon?.setImageResource(R.drawable.X5)
                handler.sendEmptyMessageDelayed(208, 5000)
            }
        }
    }

    // When force is false and the switch is on, the H5 side gets a close event and the close step
    // is deferred by the configured timeout. For example, a value of 3000 delays it by 3 s.
    // Otherwise it runs at once.
    private fun requestClose(force: Boolean) {
        if (!force && PreferenceManagerLite.isJsbridgeCloseLiveSwitch()) {
            LogManager.getInstance().log(
                "H5PluginManager",
                "JSBeforeClose::mJSBridgeReturnTimeOut:delayTime:${PreferenceManagerLite.getJsbridgeCloseLiveReturnTimeout().toLong()}"
            )
            // This is scheduled before the event is posted, so the close still happens if the page
            // never answers.
            handler.postDelayed(delayedCloseRunnable, PreferenceManagerLite.getJsbridgeCloseLiveReturnTimeout().toLong())
            h5NativeManager.postEvent(H5ActionCloseEvent)
        } else {
            bindLinkMicCallbacks()
        }
    }

    // A null or empty room id skips the request. liveStateCode is read once into a local, so the
    // request uses a single value.
    private fun refreshGiftExtraTitle(initWatchRoom: Boolean) {
        val roomId = getRoomId()
        if (roomId.isNullOrEmpty()) {
            return
        }
        val liveStateCode = liveStateCode
        val authorUid = getHostUid()
        GiftExtraTitleManager.getInstance().requestExtraTitle(roomId, liveStateCode, authorUid, initWatchRoom)
    }

    private val songRecognitionMonitorViewManager = SongRecognitionMonitorViewManager()

    private fun updateSongRecognitionMonitor(roleState: MusicRoomRoleState) {
        if (!shouldShowSongRecognition(roleState)) {
            songRecognitionMonitorViewManager.release()
            return
        }
        songRecognitionMonitorViewManager.attachTo(activity, view as? ViewGroup)
    }

    // There are three modes. clear hides the whole root. record shows the root, saves each child's
    // visibility in colorMap and hides the child. Otherwise the root is shown, and saved child
    // states are restored unless the root was INVISIBLE.
    private fun toggleContentVisibility(
        contentRoot: ViewGroup?,
        clear: Boolean,
        record: Boolean
    ) {
        if (contentRoot == null) {
            return
        }
        if (clear) {
            contentRoot.visibility = View.INVISIBLE
        } else if (record) {
            contentRoot.visibility = View.VISIBLE
            // Any earlier snapshot is dropped, so only the latest record call can be restored.
            colorMap.clear()
            // 记录子 View 的可见性后将其隐藏
            contentRoot.children().forEach {
                // Child A3 and ViewStubs are neither saved nor hidden, so they keep their own
                // state across record and restore.
                if (it.id != R.id.A3 && it !is ViewStub) {
                    colorMap[it.id] = it.visibility
                    it.visibility = View.INVISIBLE
                }
            }
        } else if (contentRoot.visibility == View.INVISIBLE) {
            contentRoot.visibility = View.VISIBLE
        } else {
            contentRoot.visibility = View.VISIBLE
            // Restoring needs a snapshot. Children with no saved entry keep their current
            // visibility, and the map is emptied afterwards so a restore applies once.
            if (colorMap.isNotEmpty()) {
                //恢复可见
                contentRoot.children().forEach {
                    colorMap[it.id]?.let { visibility ->
                        it.visibility = visibility
                    }
                }
                colorMap.clear()
            }
        }
    }

    private val leftGiftManager: LiveLeftGiftManager by lazy {
        LiveLeftGiftManager()
    }

    private fun observeEmperorBuffInfo() {
        // This is tied to viewLifecycleOwner. observePRoomMultiSync passes the fragment itself
        // instead.
        repeatOnResumed(viewLifecycleOwner, Lifecycle.State.CREATED) {
            liveBizViewModel.buffInfoFlow
                .emperorBuffInfoChanges()
                .collect(EmperorBuffInfoCollector(fragment = this@LiveBizFragment))
        }
    }

    private fun observePRoomMultiSync() {
        repeatOnResumed(this@LiveBizFragment, Lifecycle.State.CREATED) {
            // The PRoom check is made when the block runs, not when the observer is registered.
            // Non-PRoom feeds never collect users.
            if (!liveFeed.isPRoom) return@repeatOnResumed
            liveBizViewModel.proomUsersFlow.collect(ProomUsersCollector(fragment = this@LiveBizFragment))
        }
    }

    /**
     * 按连麦状态注册或释放耳机监听
     * @param onMic 是否连麦中
     * @param reason 调用方标识，用于日志区分
     * @param adapterAlreadyReleased KTV 演唱识别适配器是否已被释放，为 true 时不再释放
     */
    internal fun updateHeadsetState(onMic: Boolean, reason: String, adapterAlreadyReleased: Boolean) {
        // When song recognition is not allowed, nothing changes, including isRoomActive.
        if (!isSongRecognitionAllowed()) return

        // onMic 和上一次状态相同时不做重复操作
        if (this.isRoomActive == onMic) return
        // isRoomActive holds the last onMic value, so repeated calls with the same value do
        // nothing. For example, true, true, false creates one manager and releases it once.
        this.isRoomActive = onMic

        if (!onMic) {
            headSetManager?.release()
            headSetManager = null
            // Passing true skips a second release of the voice room. The reason is added to the
            // log tag as "LiveBizFragment.<reason>".
            if (!adapterAlreadyReleased) {
                KtvSingingRecognitionRtcAdapters.releaseVoiceRoom("LiveBizFragment.$reason")
            }
            return
        }
        // The manager is built on the application context rather than the fragment's context.
        val manager = HeadSetManager(requireContext().applicationContext)
        headSetManager = manager
        // The listener captures this manager instance, so each route change is reported together
        // with the manager that raised it.
        manager.setAudioRouteListener { route, isPlug ->
            onVoiceRoomAudioRouteChanged(this@LiveBizFragment, manager, route, isPlug)
        }
        attachSongRecognitionRtc(VideoRenderEngine.getRtcEngine())
    }

    companion object {
        @JvmStatic
        fun getFragmentKey(fragment: LiveBizFragment): String {
            return fragment.fragmentKey
        }

        private fun dispatchUidUpdate(fragment: LiveBizFragment, uid: String) {
            fragment.sendUidRequest(uid = uid)
        }

        @JvmStatic
        fun getOutlayHotWordManager(fragment: LiveBizFragment): LiveOutlayHotWordManager {
            return fragment.outlayHotWordManager
        }
    }
}
