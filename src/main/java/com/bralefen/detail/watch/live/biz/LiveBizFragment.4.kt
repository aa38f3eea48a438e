package com.bralefen.detail.watch.live.biz

import android.text.TextUtils
import android.view.ViewPropertyAnimator
import android.webkit.ValueCallback
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.event.GiftViewEventBean
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.gift.model.backpack.BackpackItem
import com.bralefen.detail.refactor.AudienceFileter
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
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceManager
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gift.big.LiveBizFullEffectFragment
import com.bralefen.detail.watch.live.biz.gift.big.collectFullEffects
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
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.watchsubscript.LiveWatchSubscriptManager
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.data.NamedGiftInfo
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.musicplayer.api.MusicDialogEvents
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicRNDialog
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.utils.DisplayUtils
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.LiveMode
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class LiveBizFragment :
    BaseFragment(),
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
    H5PluginFragment.Listener, GiftPanelViewModelStoreOwner,
    LiveChipGiftAnimationContainer, RedPacketGroup.ChipGiftAnimationListener,
    LiveMyUpvoteContainer, LivePraiseContainer, H5WatchGroup.H5ExternalGiftSequenceListener,
    BuffGiftFragment.Listener,
    LiveClearFragment.Listener,
    LiveMyEquipmentContainer,
    PopupViewObserver, ValueCallback<String>, WatchMoreWanView.OnWanClickListener,
    IPlayBottomListener, LiveStateListener, IPlayBottomAction, QuitClubCallback,
    LiveGestureManager.LiveGestureListener, LivePrivateChatManager.LivePrivateChatListener,
    LiveTipManager.LiveTipListener, EditInputFragment.Listener,
    EditInputView.HotWordsListener, EditInputView.InputTextListener, LiveFlyFragment.Listener, OutlayHotWordFragment.Listener,
    NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener, FansGroupTargetFragment.TaskGiftDialog,
    BigGiftLeftAnimVisibilityListener,
    LiveWorldChatFragment.WorldChatFragmentListener, H5PagListener, GiftListHolder, LiveBizTopFragment.Listener,
    BossClubManagerCallback, H5PluginManager.ProomActionCallback,
    MultiLinkMicFragmentListener,
    GradualFragment.Listener,
    LiveProomSettingManager.Listener,
    CommonCallBack, GuardAnimCallback, LiveProomManager.Listener, LiveProomLinkFragment.Listener,
    CommonRtcBizHolder,
    LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener, ChatManager.ChatBeanListener,
    VoteSurface.PraiseShowListener, LiveCountDownManager.Listener,
    BigGiftPlayListener, GiftAndPagPlayStateListener, DialogGiftPanelFragment.Listener,
    LiveWatchEnterFragment.Listener, GuardVisibilityController,
    MusicControlHost, MusicControlHostProvider, MusicRuntimeProvider,
    MusicWidgetViewModelOwner,
    LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {

    private var musicRnDialog: MusicRNDialog? = null

    private var isMusicRnDialogShowing = false

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var translationAnimator: ViewPropertyAnimator? = null

    private var videoEnhanceManager: LiveVideoEnhanceManager? = null

    private val handler = WeakHandler(this)

    private val watchSubscriptManager by lazy { LiveWatchSubscriptManager() }

    private val countDownManager by lazy { LiveCountDownManager(handler, this) }

    // Without clear, a showing dialog is only hidden and reset to its first tab
    // when it can be reused; otherwise it is dismissed and released.
    private fun dismissMusicRnDialog(clear: Boolean) {
        val fragment = musicRnDialog ?: return
        if (!clear) {
            val dialog = fragment.dialog
            if (dialog != null) {
                // Without clear, a dialog that is not showing returns here untouched:
                // musicRnDialog stays set and isMusicRnDialogShowing is not reset.
                if (!dialog.isShowing) {
                    return
                }
                dialog.hide()
                setBlockedKey("music_rn", false)
                // When a ready dialog exists, the fragment is kept for reuse and
                // isMusicRnDialogShowing is left as it was. With no ready dialog, the code falls
                // through to the full release below. A null dialog also falls through.
                val readyDialog = getReadyMusicRnDialog()
                if (readyDialog != null) {
                    readyDialog.sendEvent(MusicDialogEvents.initTab())
                    return
                }
            }
        }
        isMusicRnDialogShowing = false
        // dismissAllowingStateLoss is called only while the fragment is attached to a manager. The
        // reference is dropped either way, so a detached dialog is simply forgotten.
        if (musicRnDialog?.fragmentManager != null) {
            musicRnDialog?.dismissAllowingStateLoss()
        }
        musicRnDialog = null
        // The "music_rn" key is unblocked on every path that hides or releases the dialog, so it
        // cannot stay blocked after a dismiss.
        setBlockedKey("music_rn", false)
    }

    private fun LifecycleCoroutineScope.handleFollowMap(): Job = launch {
        // repeatOnLifecycle cancels collection when the fragment drops below RESUMED and restarts
        // it on the next resume. followManager is read again on each restart, so a null manager
        // only skips that round.
        this@LiveBizFragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            followManager?.followMapFlow()?.collect { onFollowMapChanged(it) }
        }
    }

    private fun initVideoFlow() {
        val listener = getScreenLandListener()
        // The listener is looked up once at call time. If it is null then, no video flow
        // collection is ever set up by this call.
        if (listener != null) {
            repeatOnResumed(Lifecycle.State.RESUMED) {
                listener.collectVideoFlow(this@LiveBizFragment)
            }
        }
    }

    private fun onNamedGiftSelected(info: NamedGiftInfo) {
        getGiftPanelViewModel().setNamedGift(info)
    }

    private fun translateAnimatedView(up: Boolean) {
        if (up) {
            // A duration of 0 makes the view jump straight to -400 px instead of animating.
            // Passing false moves it back to 0. Nothing happens while translationAnimator is null.
            translationAnimator?.translationY(-400.0f)
            translationAnimator?.setDuration(0L)
            translationAnimator?.start()
        } else {
            translationAnimator?.translationY(0.0f)
            translationAnimator?.setDuration(0L)
            translationAnimator?.start()
        }
    }

    private fun handleFollowMap() {
        repeatOnResumed(Lifecycle.State.RESUMED) {
            // A missing manager or flow ends this block without collecting. The same checks run
            // again the next time the block is started.
            val manager = followManager ?: return@repeatOnResumed
            val flow = manager.followMapFlow() ?: return@repeatOnResumed
            flow.collect { onFollowMapChanged(it) }
        }
    }

    private fun initVideoStateChangeFlow() {
        lifecycleScope.launch {
            // combine emits nothing until both the video state flow and the layout flow have
            // emitted once. After that, a change in either one re-sends the latest pair. This runs
            // in lifecycleScope with no RESUMED gate.
            combine(chatManager.videoStateFlow(), rnLayoutViewModel.layoutFlow()) { videoState, layout ->
                videoState to layout
            }.collect { (videoState, layout) ->
                onVideoStateChanged(videoState, layout)
            }
        }
    }

    // Preselects the panel tab, backpack item and gift described by the event, then opens the panel.
    private fun onGiftViewEvent(bean: GiftViewEventBean) {
        // Once detached, the event is dropped without touching the panel view model.
        if (isDetached) {
            return
        }
        getGiftPanelViewModel().setPanelType(bean.type)
        val type = bean.type
        " onEventMainThread type:$type"
        // The backpack selection is overwritten on every event. Any type other than 2, or an
        // itemId of 0 or less, clears it.
        if (bean.type == 2 && bean.itemId > 0L) {
            val item = BackpackItem()
            item.item_id = bean.itemId
            getGiftPanelViewModel().setSelectedBackpackItem(item)
        } else {
            getGiftPanelViewModel().setSelectedBackpackItem(null)
        }
        // A name alone is enough to preselect a gift. With itemId 0 and itemName "x", giftid
        // becomes "0". For type 1 with neither id nor name, the earlier gift selection is left in
        // place.
        if (bean.type == 1 && (bean.itemId > 0L || !TextUtils.isEmpty(bean.itemName))) {
            val model = GiftModel()
            model.giftname = bean.itemName
            model.giftid = bean.itemId.toString()
            getGiftPanelViewModel().setSelectedGift(model)
        }
        showGiftPanel()
    }

    private fun updateAudienceLiveMode(isSpecial: Boolean) {
        // Only the orientation, read at call time, and isSpecial vary here. Every other LiveMode
        // flag is always passed as false.
        AudienceFileter.setLiveMode(LiveMode(DisplayUtils.isLandscape(), false, false, false, false, isSpecial, false))
    }

    // Waits for the first full-effect chat, then attaches the effect fragment and feeds it the chat flow.
    private fun LifecycleCoroutineScope.handleFullEffect(): Job = launch {
        // first() suspends until the first full-effect chat arrives. The fragment is created and
        // attached only then. If the scope is cancelled earlier, nothing is added.
        val chat = chatManager.fullEffectChatFlow().first()
        val fragment = LiveBizFullEffectFragment.newInstance()
        childFragmentManager.p().c(R.id.di, fragment, "LiveBizFullEffectFragment").l()
        // The first chat is handed over along with the flow, so the value consumed by first() is
        // still passed to collectFullEffects.
        collectFullEffects(fragment, chat, chatManager.fullEffectChatFlow())
    }
}
