package com.bralefen.detail.watch.live.biz

import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.wallet.WorldRedPacketItemBean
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
import com.bralefen.detail.view.ScrollController
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveDismissWanEvent
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.fly.event.LiveFlyEvent
import com.bralefen.detail.watch.live.biz.fly.startFly
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.event.H5CallBackJS
import com.bralefen.detail.watch.live.biz.h5.event.H5WanItemClickEvent
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.keyboard.LiveKeyboardEventSupplementManager
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordResetEvent
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordSendGuessEvent
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomLinkFragment
import com.bralefen.detail.watch.live.biz.proom.LiveProomManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager
import com.bralefen.detail.watch.live.biz.protocol.LiveBizContainer
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListenerImpl
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.upvote.LiveUpvoteManager
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideDialogReference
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
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.lifecycle.repeatOnLifecycleState
import com.bralefen.live.guesslike.LiveGusseDialog
import com.bralefen.live.hard.song.KtvSingingRecognitionRtcAdapters
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionMicState
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.utils.AudioRoute
import com.bralefen.utils.HeadSetManager
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.json.JSONObject

class LiveBizFragment : BaseFragment(),
    HasDefaultViewModelProviderFactory,
    BigGiftContainer,
    GiftPanelShowHelper,
    GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener,
    WeakHandler.IHandler,
    WatchMoreDialogListener,
    H5WatchGroup.H5StatusListener,
    WatchMoreDialog.OnWatchMoreClickListener,
    QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener,
    LiveBottomContainer,
    H5WatchGroup.H5WatchGroupCallback,
    PushFlowHolder,
    GetViewsFrameHelper,
    NativeViewInfoDispatcher,
    H5NativeView.H5NativeViewListener,
    H5PluginFragment.Listener,
    GiftPanelViewModelStoreOwner,
    LiveChipGiftAnimationContainer,
    RedPacketGroup.ChipGiftAnimationListener,
    LiveMyUpvoteContainer,
    LivePraiseContainer,
    H5WatchGroup.H5ExternalGiftSequenceListener,
    BuffGiftFragment.Listener,
    LiveClearFragment.Listener,
    LiveMyEquipmentContainer,
    PopupViewObserver,
    ValueCallback<String>,
    WatchMoreWanView.OnWanClickListener,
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
    MusicRuntimeProvider,
    MusicWidgetViewModelOwner,
    LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {

    private var headSetManager: HeadSetManager? = null

    private var songRecognitionActive = false

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private val fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport>

    private val musicFixedLyricsRuntimeStateFlow: MutableStateFlow<MusicFixedLyricsRuntimeState>

    private val booleanLiveData: MutableLiveData<Boolean>

    private val songRecognitionMonitorViewManager: SongRecognitionMonitorViewManager

    private val voiceRoomSongRecognitionMicState: VoiceRoomSongRecognitionMicState

    private val keys: Set<String>

    private val liveBizContainerLazy: Lazy<LiveBizContainer>

    private val commonRtcBizListener: CommonRtcBizListenerImpl

    private val guessDialogReference: LiveFeatureGuideDialogReference<LiveGusseDialog>

    private fun initRecordVideoEnableFlow() {
        // Collection is bound to this fragment's lifecycle at CREATED, so record-video changes are
        // only delivered while the lifecycle is in that state or above.
        repeatOnLifecycleState(this, Lifecycle.State.CREATED) {
            getChatManager().getRecordVideoEnableFlow().collect { value ->
                onRecordVideoEnableChanged(value)
            }
        }
    }

    private fun closeLinkMic() {
        // The proom link fragment takes precedence over the multi-link-mic one. When a fragment is
        // found under this tag, the method returns after asking it to exit, so the multi-link-mic
        // fragment is never asked in the same call.
        val fragment = childFragmentManager.findFragmentByTag("LiveProomLinkFragment")
        if (fragment != null) {
            (fragment as? LiveProomLinkFragment)?.requestExitLink(false, null) { z ->
                updateContainerAuthor(this, z)
            }
            return
        }
        (childFragmentManager.findFragmentByTag("MultiLinkMicFragment") as? MultiLinkMicFragment)?.requestExitLink { z ->
            refreshContainerAuthor(this, z)
        }
    }

    private fun getLiveBizContainer(): LiveBizContainer {
        // The container is built on first access; every later call returns that same instance.
        return liveBizContainerLazy.value
    }

    // Waits for the first fly event, then adds the fly fragment to show it.
    private fun LifecycleCoroutineScope.handleFly(): Job {
        return launch {
            // first() suspends until one fly event arrives. The fragment is created only after
            // that, so no fly fragment exists before the first event. The same flow is then passed
            // to startFly.
            val event: LiveFlyEvent = getFlyManager().getFlyEventFlow().first()
            val fragment = LiveFlyFragment.newInstance()
            // The fragment is created and handed to the transaction before startFly receives it,
            // so startFly always gets the instance added under the "LiveFlyFragment" tag.
            childFragmentManager.beginTransaction().c(R.id.uh, fragment, "LiveFlyFragment").l()
            startFly(fragment, event, getFlyManager().getFlyEventFlow())
        }
    }

    override fun onSendGuess() {
        getOutlayHotWordManager().postEvent(LiveOutlayHotWordSendGuessEvent)
    }

    override fun notifyProomLink() {
        val fragment = childFragmentManager.findFragmentByTag("LiveProomLinkFragment")
        // Nothing is notified when no fragment is registered under "LiveProomLinkFragment" or when
        // the tagged fragment has a different type.
        if (fragment != null) {
            (fragment as? LiveProomLinkFragment)?.onProomLinkNotified()
        }
    }

    override fun openWithoutRecord() {
        // Delegates with false, so this path opens without recording.
        openRecord(false)
    }

    override fun onEditInputShow() {
        keyboardEventSupplementManager?.onInputShown()
        // The "edit_input" key is marked as blocked each time the input is shown. Showing the
        // input does not clear the block.
        setBlockedKey("edit_input", true)
        // The hot-word reset is posted only when a plugin fragment is present.
        if (hasPluginFragment()) {
            getOutlayHotWordManager().postEvent(LiveOutlayHotWordResetEvent)
        }
    }

    override fun onWanClick(v: View?, bean: WebAppWatchLiveItemBean?) {
        // The click is dispatched to the H5 native manager before the dismiss event is posted to
        // the bottom manager.
        getH5NativeManager().postEvent(H5WanItemClickEvent(v, bean))
        getBottomManager().postEvent(LiveDismissWanEvent)
    }

    override fun getGiftPagStateFlow(): StateFlow<LiveBizViewModel.GiftPagState> {
        return getBizViewModel().getGiftPagState()
    }

    // Moves the view R.id.dl into R.id.el for index 1, otherwise into R.id.cl.
    override fun moveContainerByIndex(index: Int) {
        val view = requireView()
        var group = view.findViewById<ViewGroup>(R.id.el)
        val group1 = view.findViewById<ViewGroup>(R.id.cl)
        val view1: View = view.findViewById<ViewGroup>(R.id.dl)
        // Every index other than 1, including 0 and negative values, selects R.id.cl.
        if (index != 1) {
            group = group1
        }
        val parent = view1.parent
        // Returns early when the view is already in the target container, which avoids a needless
        // remove and re-add.
        if (group == parent) {
            return
        }
        (parent as? ViewGroup)?.removeView(view1)
        group.addView(view1)
    }

    override fun callBackJs(method: String?, callback: String?, result: JSONObject?) {
        // Null method, callback or result values are wrapped as they are and posted without any
        // checks.
        val js = H5CallBackJS(method, callback, result)
        getH5NativeManager().postEvent(js)
    }

    override fun querySixinUnRead() {
        getPrivateChatManager().queryUnRead()
    }

    override fun onWorldRedPacket(notice: WorldRedPacketItemBean) {
        getBizViewModel().onWorldRedPacketNotice(notice)
    }

    override fun showUserProfile(
        uid: String,
        displayUid: String,
        username: String,
        livingJumpId: String,
        mUserBean: AuchorBean
    ) {
        getProfileGroup().showProfile(uid, displayUid, username, mUserBean, livingJumpId)
    }

    override fun refreshLinkMicState() {
        val bean = getAuthor()
        // Without an author the charm link flag is treated as false. Clear mode and the feed's
        // link state are read on every call.
        updateLinkMicState(bean?.charm_linked ?: false, isClearMode(), getLiveFeed().allLink())
    }

    override fun onReset() {}

    // Moves the view R.id.ll into R.id.ml when on top, otherwise into R.id.jl.
    override fun moveContainerToTop(isTop: Boolean) {
        val view = requireView()
        var group = view.findViewById<ViewGroup>(R.id.ml)
        val group1 = view.findViewById<ViewGroup>(R.id.jl)
        val view1: View = view.findViewById<ViewGroup>(R.id.ll)
        // false selects R.id.jl; true keeps R.id.ml.
        if (!isTop) {
            group = group1
        }
        val parent = view1.parent
        // Same early return as in moveContainerByIndex: nothing changes when R.id.ll already sits
        // in the chosen container.
        if (group == parent) {
            return
        }
        (parent as? ViewGroup)?.removeView(view1)
        group.addView(view1)
    }

    override fun isInClearMode(): Boolean {
        return isClearMode()
    }

    companion object {

        private fun handleBackPressed(fragment: LiveBizFragment, callback: OnBackPressedCallback) {
            // Landscape takes priority: while it is active, back leaves landscape and the overlay
            // is left alone. The overlay is hidden only outside landscape. The callback argument
            // is not read.
            if (fragment.isScreenLandActive()) {
                fragment.exitScreenLand()
            } else {
                fragment.hideOverlay()
            }
        }

        // Walks up the parent fragments, then falls back to the activity.
        private fun findScrollController(fragment: LiveBizFragment): ScrollController? {
            var parentFragment: Fragment? = fragment.parentFragment
            // The walk stops at the nearest ancestor that is a ScrollController, so an inner match
            // wins over an outer one.
            while (parentFragment != null && parentFragment !is ScrollController) {
                parentFragment = parentFragment.parentFragment
            }
            var controller = parentFragment as? ScrollController
            // The activity is consulted only when no parent fragment matched. Null is returned
            // when neither is a ScrollController.
            if (controller == null) {
                controller = fragment.activity as? ScrollController
            }
            return controller
        }

        private fun onVoiceRoomAudioRoute(
            fragment: LiveBizFragment,
            manager: HeadSetManager,
            route: AudioRoute,
            headsetConnected: Boolean
        ) {
            // The identity check drops callbacks from any HeadSetManager other than the one this
            // fragment currently holds, so a replaced or cleared manager cannot change the headset
            // state. The route is forwarded only while song recognition is both active and
            // allowed; otherwise the callback has no effect.
            if (fragment.headSetManager === manager && fragment.songRecognitionActive && fragment.isSongRecognitionAllowed()) {
                logMessage(
                    "LiveBizViewModel",
                    "songRecognition voiceRoomAudioRoute route=$route headsetConnected=$headsetConnected"
                )
                // Only the connected flag reaches the recognition adapters; the route itself is
                // used just for the log line above.
                KtvSingingRecognitionRtcAdapters.setHeadsetConnected(headsetConnected)
            }
        }

        private fun createUpvoteManager(): LiveUpvoteManager {
            // Each call returns a new LiveUpvoteManager; no instance is cached here.
            return LiveUpvoteManager()
        }
    }
}
