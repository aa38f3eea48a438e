package com.bralefen.detail.watch.live.biz

import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import androidx.core.os.BundleCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope

import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.base.BaseActivity
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.countdown.CountdownManager
import com.bralefen.detail.WatchTimeManger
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
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.dy.listener.DySettingHolder
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterManager
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.gradual.GradualManager
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.keyboard.LiveKeyboardEventSupplementManager
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager
import com.bralefen.detail.watch.live.biz.proom.bindProomEvents
import com.bralefen.detail.watch.live.biz.proom.LiveProomLinkFragment
import com.bralefen.detail.watch.live.biz.proom.LiveProomManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener
import com.bralefen.detail.watch.live.biz.redpacket.configureRedPacket
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListenerImpl
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.live.syncbiz.NO_LINK
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.event.LiveRoomViewsState
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.giftnew.observer.GiftEventCenter
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeLayout
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class LiveBizFragment : BaseFragment(),
    HasDefaultViewModelProviderFactory, BigGiftContainer, GiftPanelShowHelper, GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener, WeakHandler.IHandler, WatchMoreDialogListener, H5WatchGroup.H5StatusListener,
    WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener, LiveBizRedPacketFragment.RedPacketFragmentListener,
    LiveBottomContainer, H5WatchGroup.H5WatchGroupCallback, PushFlowHolder, GetViewsFrameHelper,
    NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener, H5PluginFragment.Listener, GiftPanelViewModelStoreOwner,
    LiveChipGiftAnimationContainer, RedPacketGroup.ChipGiftAnimationListener, LiveMyUpvoteContainer,
    LivePraiseContainer, H5WatchGroup.H5ExternalGiftSequenceListener, BuffGiftFragment.Listener,
    LiveClearFragment.Listener, LiveMyEquipmentContainer, PopupViewObserver, ValueCallback<String>,
    WatchMoreWanView.OnWanClickListener, IPlayBottomListener, LiveStateListener, IPlayBottomAction, QuitClubCallback,
    LiveGestureManager.LiveGestureListener, LivePrivateChatManager.LivePrivateChatListener, LiveTipManager.LiveTipListener,
    EditInputFragment.Listener, EditInputView.HotWordsListener, EditInputView.InputTextListener, LiveFlyFragment.Listener,
    OutlayHotWordFragment.Listener, NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener,
    FansGroupTargetFragment.TaskGiftDialog, BigGiftLeftAnimVisibilityListener, LiveWorldChatFragment.WorldChatFragmentListener,
    H5PagListener, GiftListHolder, LiveBizTopFragment.Listener, BossClubManagerCallback,
    H5PluginManager.ProomActionCallback, MultiLinkMicFragmentListener, GradualFragment.Listener,
    LiveProomSettingManager.Listener, CommonCallBack,
    GuardAnimCallback, LiveProomManager.Listener, LiveProomLinkFragment.Listener, CommonRtcBizHolder,
    LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener, ChatManager.ChatBeanListener,
    VoteSurface.PraiseShowListener, LiveCountDownManager.Listener, BigGiftPlayListener, GiftAndPagPlayStateListener,
    DialogGiftPanelFragment.Listener, LiveWatchEnterFragment.Listener, GuardVisibilityController,
    MusicControlHost, MusicControlHostProvider, MusicRuntimeProvider, MusicWidgetViewModelOwner,
    LiveVideoEnhanceSurfaceReadyListener, MusicFragment.Listener {

    private var giftDiscountManager: LiveGiftDiscountManager? = null
    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null
    private var proomManager: LiveProomManager? = null
    private val fixedLyricsViewport: MutableStateFlow<FixedLyricsViewport>
    private val fixedLyricsRuntimeState: MutableStateFlow<MusicFixedLyricsRuntimeState>
    private var cachedPublicRoom: String
    private val weakHandler: WeakHandler
    private val watchTimeManager: WatchTimeManger
    private val commonRtcBizListener: CommonRtcBizListenerImpl
    private val countDownManagerLazy: Lazy<LiveCountDownManager>
    private val dySettingHolderLazy: Lazy<DySettingHolder>
    private val liveWatchEnterManagerLazy: Lazy<LiveWatchEnterManager>

    private val liveWatch: LiveWatch by lazy {
        // Throws on first access if the arguments are missing, or if they hold no LiveWatch under
        // "key_live_watch". Read it only after the arguments are set.
        BundleCompat.getParcelable(requireArguments(), "key_live_watch", LiveWatch::class.java)!!
    }

    private val giftEventCenter by lazy { GiftEventCenter() }

    private val giftTargetsFlow by lazy {
        // A null holder or manager gets a fixed NO_LINK state or an empty follow map, so the
        // combine still emits whenever the recipients do. Both are read only once, on first
        // access, so a holder set later is never picked up.
        val linkStateFlow = linkRoomHolder?.linkStateFlow ?: MutableStateFlow(NO_LINK)
        val followStatesFlow = followManager?.followStates ?: MutableStateFlow(emptyMap())
        combine(viewModel.giftRecipientsFlow, linkStateFlow, followStatesFlow) { recipients, linkState, followStates ->
            buildGiftTargets(recipients, linkState, followStates)
        }
    }

    // 向上查找实现了 ClearScreenListener 的父 Fragment，找不到时取 Activity
    private val clearScreenListener: ClearScreenListener? by lazy {
        var parent = parentFragment
        while (parent != null && parent !is ClearScreenListener) {
            parent = parent.parentFragment
        }
        // The loop ends on either null or a listener. A null result from the fragments falls back
        // to the host Activity. The lazy caches a null too, so reading this before attach leaves
        // it null for good.
        parent as? ClearScreenListener ?: activity as? ClearScreenListener
    }

    private val gradualManager by lazy { GradualManager() }

    private fun liveWatchEnterManager(): LiveWatchEnterManager {
        // Created on first call, not when the fragment is built.
        return liveWatchEnterManagerLazy.value
    }

    private fun prepareH5() {
        // Each videoSizeFlag value goes to the Activity. A host that is not a BaseActivity ignores
        // it. requireActivity throws if the collect runs while detached.
        repeatOnResumed(Lifecycle.State.CREATED) {
            viewModel.videoSizeFlag.collect {
                (requireActivity() as? BaseActivity)?.showH5Plugin(it)
            }
        }
    }

    private val countdownPointListener = object : CountdownManager.PointListener {
        override fun pointCountdownRemain(scene: Int, id: String, remainUs: Long) {
            // The id is dropped, so only scene and remaining time reach the countdown manager.
            countDownManager().pointCountdownRemain(scene, remainUs)
        }
    }

    // Resolved on first use, so the first countdown callback may create the manager.
    private fun countDownManager() = countDownManagerLazy.value

    private fun launchWorldChatPosition(scope: LifecycleCoroutineScope, view: View): Job {
        // The job is returned so the caller can cancel it. It also ends when the given scope is
        // cancelled.
        return scope.launch {
            handleWorldChatPosition(view, this@LiveBizFragment)
        }
    }

    private fun dySettingHolder() = dySettingHolderLazy.value

    private fun handleWorldGiftFlag() {
        // TextUtils.equals returns false for a null source, so a missing listener or source ends
        // here.
        if (!TextUtils.equals("worldGift", listener?.getSource())) return

        // The jump is checked only once the shared timeout flag is set.
        if (LiveRoomViewsState.timedOutFlag.get()) checkWorldGiftJump()
    }

    private fun logFixedLyricsState(
        version: Long,
        mode: String,
        reason: String,
        runtimeLayout: MusicFixedLyricsRuntimeLayout?,
    ) {
        // Bounds of left 0, top 120, width 1080 and height 200 give "0,120,1080,200". With no
        // layout or no bounds the value is "none".
        val rectSummary = runtimeLayout
            ?.bounds
            ?.let { "${it.left},${it.top},${it.width},${it.height}" }
            ?: "none"
        // For example, version 3, mode "fixed" and reason "resize" give
        // "3:fixed:resize:0,120,1080,200". Any change in any part counts as a new state.
        val state = "$version:$mode:$reason:$rectSummary"

        // 与上次相同则不重复记录
        if (state == cachedPublicRoom) {
            return
        }
        // cachedPublicRoom holds the last logged state, so only back-to-back repeats are skipped.
        // A state seen earlier is logged again once another state comes between.
        cachedPublicRoom = state
        logMessage(
            "LiveBizViewModel",
            "fixedLyrics version=$version,mode=$mode,reason=$reason,rect=$rectSummary"
        )

    }

    private fun setupProomManager(tran: FragmentTransaction) {
        proomManager = LiveProomManager(this)
        // The linking state is handed to the listener before any observation starts.
        listener?.setProomLinkingPlayerState(proomManager?.linkingState)
        // Each observation uses this fragment as the lifecycle owner, so every flow is scoped to
        // it.
        proomManager?.observeSyncData(this, viewModel.syncDataFlow)
        proomManager?.observeProomUsers(this, viewModel.proomUsersFlow)
        proomManager?.observeProomUsersSort(this, viewModel.proomSortFlow)
        proomManager?.observeUpvote(this, viewModel.proomUpvoteFlow)

        val fragment = LiveProomLinkFragment.newInstance()
        // proomManager was assigned at the top of this method, so it is non-null here. Both event
        // flows are bound before the fragment joins the transaction. The caller commits, so they
        // are ready before the fragment's lifecycle starts.
        fragment.bindProomEvents(
            proomManager!!.eventFlow,
            commonRtcBizListener.eventFlow
        )
        tran.add(fragment, "LiveProomLinkFragment")
    }

    private fun updateProfileGroup(uid: String, displayuid: String, username: String, livingJumpId: String, mUserBean: AuchorBean, pRoomPermission: PRoomPermission, proom_room_type: String, proom_invariable_id: String, liveid: String, showTag: Boolean, showGiftIcon: Boolean) {
        // Returns without updating when there is no author, or when the author's uid is null. An
        // empty uid also skips the update.
        val authorUid = author?.uid ?: return
        if (authorUid.isNotEmpty()) {
            // The followed flag is the inverse of isPartyRoom2. No follow data is consulted.
            val isFollowed = isPartyRoom2.not()
            profileGroup.updateProfile(
                uid, displayuid, username, mUserBean, livingJumpId, pRoomPermission,
                proom_room_type, proom_invariable_id, liveid, showTag, isFollowed, showGiftIcon
            )
        }
    }

    private fun observeFansGroupRemind(scope: LifecycleCoroutineScope): Job {
        // Collects for as long as the scope lives. The returned job lets the caller stop it
        // earlier.
        return scope.launch {
            viewModel.fansGroupRemindFlow.collect {
                onFansGroupRemind(it)
            }
        }
    }

    private fun addRedPacketFragment() {
        val tran = childFragmentManager.beginTransaction()
        val fragment = LiveBizRedPacketFragment.newInstance(false)
        // Placed in container R.id.GN, unlike the proom and multi-link fragments, which are added
        // with no container.
        tran.add(R.id.GN, fragment, "LiveBizRedPacketFragment")
        // Configured after add but before commit. Since commit runs later, the flows are in place
        // before the fragment is created.
        fragment.configureRedPacket(
            actionEventFlow = viewModel.actionEventFlow,
            actionEventState = watchLiveChatManager.actionEventState,
            worldRedPacketFlow = viewModel.worldRedPacketPkg,
            fansRedPacketFlow = redPacketManager.fansRedPacketFlow,
        )
        // A plain commit throws IllegalStateException if it runs after the host has saved its
        // state.
        tran.commit()
    }

    private fun addMultiLinkMicFragment(tran: FragmentTransaction) {
        // relateid is passed as the room id.
        val roomId = liveFeed.relateid
        val uid = liveFeed.authorId
        val fragment = MultiLinkMicFragment.newInstance(roomId, uid)
        tran.add(fragment, "MultiLinkMicFragment")
        // Bound before the caller commits the transaction, so the fragment sees the RTC events
        // from its first lifecycle callback.
        fragment.bindRtcEvents(
            rtcEventFlow = commonRtcBizListener.eventFlow,
        )
    }
}
