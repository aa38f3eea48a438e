package com.bralefen.detail.watch.live.biz

import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withResumed
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.chat.ChatZhongJiangChat
import com.bralefen.bean.event.ShowInputEventBean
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
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.live.LiveVideoInfoHolder
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveActionCommentEvent
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.editinput.event.LiveSetSelectFlyIdEvent
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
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
import com.bralefen.giftnew.data.NamedGiftInfo
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.thread.ThreadUtils
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class LiveBizFragment : BaseFragment(),
    HasDefaultViewModelProviderFactory, BigGiftContainer, GiftPanelShowHelper, GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener, WeakHandler.IHandler,
    WatchMoreDialogListener, H5WatchGroup.H5StatusListener, WatchMoreDialog.OnWatchMoreClickListener,
    QuerySixinUnReadListener, LiveBizRedPacketFragment.RedPacketFragmentListener, LiveBottomContainer,
    H5WatchGroup.H5WatchGroupCallback,
    PushFlowHolder, GetViewsFrameHelper, NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener,
    H5PluginFragment.Listener,
    GiftPanelViewModelStoreOwner, LiveChipGiftAnimationContainer, RedPacketGroup.ChipGiftAnimationListener,
    LiveMyUpvoteContainer, LivePraiseContainer, H5WatchGroup.H5ExternalGiftSequenceListener,
    BuffGiftFragment.Listener, LiveClearFragment.Listener, LiveMyEquipmentContainer, PopupViewObserver,
    ValueCallback<String>, WatchMoreWanView.OnWanClickListener, IPlayBottomListener, LiveStateListener,
    IPlayBottomAction, QuitClubCallback, LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener, LiveTipManager.LiveTipListener, EditInputFragment.Listener,
    EditInputView.HotWordsListener, EditInputView.InputTextListener, LiveFlyFragment.Listener,
    OutlayHotWordFragment.Listener,
    NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener, FansGroupTargetFragment.TaskGiftDialog,
    BigGiftLeftAnimVisibilityListener,
    LiveWorldChatFragment.WorldChatFragmentListener, H5PagListener, GiftListHolder,
    LiveBizTopFragment.Listener,
    BossClubManagerCallback,
    H5PluginManager.ProomActionCallback, MultiLinkMicFragmentListener,
    GradualFragment.Listener,
    LiveProomSettingManager.Listener, CommonCallBack, GuardAnimCallback,
    LiveProomManager.Listener, LiveProomLinkFragment.Listener, CommonRtcBizHolder,
    LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener, ChatManager.ChatBeanListener,
    VoteSurface.PraiseShowListener, LiveCountDownManager.Listener, BigGiftPlayListener,
    GiftAndPagPlayStateListener, DialogGiftPanelFragment.Listener,
    LiveWatchEnterFragment.Listener,

    GuardVisibilityController,
    MusicControlHost, MusicControlHostProvider, MusicRuntimeProvider, MusicWidgetViewModelOwner,
    LiveVideoEnhanceSurfaceReadyListener, MusicFragment.Listener {

    private val handler = WeakHandler(this)

    private var coverImageView: ImageView? = null

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var proomManager: LiveProomManager? = null

    // With no replay and no buffer, emit suspends until every subscriber has taken the value, and
    // values emitted with no subscriber are dropped.
    private val zhongJiangChatFlow = MutableSharedFlow<ChatZhongJiangChat>()

    // Keys of everything currently blocking the watch view
    private val blockedKeys: MutableSet<String> = HashSet()

    // The holder is created on first access and then kept for the fragment's lifetime.
    private val liveVideoInfoHolder: LiveVideoInfoHolder by lazy { LiveVideoInfoHolder() }

    // The first access must happen while the fragment is attached, or requireContext throws. It
    // also throws ClassCastException if the host context does not implement LiveWatch.
    private val liveWatch: LiveWatch by lazy { requireContext() as LiveWatch }

    private fun updateMiniInfo(isProomMode: Boolean) {
        // The proom name is used only when proom mode is requested and isProom() is true;
        // otherwise the author's nickname is used.
        val text = if (isProomMode && isProom()) getProomName() else getLiveFeed().author.nickname
        // A null avatar becomes an empty string, but a null name throws at text!!.
        getBizContainer()?.switchToMini(isProomMode, getLiveFeed().author.avatar ?: "", text!!, false)
    }

    private fun refreshMiniInfo(isProomMode: Boolean) {
        val text = if (isProomMode && isProom()) getProomName() else getLiveFeed().author.nickname
        // This builds the same text and arguments as updateMiniInfo.
        getBizContainer()?.switchToMini(isProomMode, getLiveFeed().author.avatar ?: "", text!!, false)
    }

    // The Job is returned so the caller can cancel this fly-position handling on its own.
    private fun LifecycleCoroutineScope.handleFlyPosition(view: View): Job = launch {
        handleFlyPositionBlock(view).invoke()
    }

    private fun initSongRecognitionMonitorView() {
        // This is scoped to the view's lifecycle, so collection ends when the view is destroyed,
        // even if the fragment lives on.
        viewLifecycleOwner.lifecycleScope.launch {
            // The collector restarts each time the view reaches STARTED and is cancelled when it
            // drops below.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                songRecognitionMonitorCollector(this@LiveBizFragment)
            }
        }
    }

    private fun showCommentInput(activity: FragmentActivity, bean: ShowInputEventBean) {
        // No events are sent once the activity is finishing or destroyed.
        if (!activity.isFinishing && !activity.isDestroyed) {
            getBottomManager().sendEvent(LiveActionCommentEvent(false))
            // The fly id is selected 500 ms after the comment event, so selectFlyId must check the
            // activity state again.
            ThreadUtils.postDelayed({ selectFlyId(activity, bean) }, 500L)
        }
    }

    // Notifies the listener only when the set of blocking keys actually changes
    private fun setBlockedKey(key: String, blocked: Boolean) {
        // A repeat block or an unknown unblock changes nothing and sends nothing; the watch view
        // stays blocked until the last key is removed.
        if (blocked && blockedKeys.add(key) || !blocked && blockedKeys.remove(key)) {
            getListener()?.setWatchBlocked(blockedKeys.isNotEmpty())
        }
    }

    private fun waitAndNotifyResume() {
        lifecycleScope.launch {
            // notifyResumed runs once, at the first RESUMED state of the fragment lifecycle. If
            // the lifecycle is destroyed first, it never runs.
            withResumed {
                getBizViewModel().notifyResumed()
            }
        }
    }

    private fun handleFollowChanged() {
        repeatOnResumed(Lifecycle.State.RESUMED) {
            // If followManager is null when the block starts, nothing is collected until the next
            // resume.
            followManager?.followChanges?.collect {
                followChangeCollector(it)
            }
        }
    }

    private fun bindRelateId() {
        // The sync is bound to the fragment's lifecycleScope, not the view's, so it survives view
        // recreation.
        configSyncPull(getBizViewModel().syncDataFlow, liveWatch.relateId, lifecycleScope)
    }

    private fun selectFlyId(activity: FragmentActivity, bean: ShowInputEventBean) {
        // The activity may have finished during the 500 ms delay, so this check is repeated here.
        if (!activity.isFinishing && !activity.isDestroyed) {
            try {
                // Only type 1 with a non-empty flyId selects a fly id; any other bean does
                // nothing.
                if (bean.type == 1 && !TextUtils.isEmpty(bean.flyId)) {
                    val flyId = bean.flyId
                    // A non-numeric flyId throws NumberFormatException here; the catch below
                    // swallows it and no fly id is selected.
                    val parseInt = Integer.parseInt(flyId)
                    getEditInputManager().sendEvent(LiveSetSelectFlyIdEvent(parseInt))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun showPlaceholderImage() {
        coverImageView?.visibility = View.VISIBLE
        coverImageView?.setImageResource(R.drawable.live_placeholder_image)
        // Message 208 comes back to this fragment's handleMessage 5000 ms later.
        handler.sendEmptyMessageDelayed(208, 5000L)
    }

    private fun updateNamedGift(info: NamedGiftInfo) {
        getGiftPanelViewModel().updateNamedGift(info)
    }

}
