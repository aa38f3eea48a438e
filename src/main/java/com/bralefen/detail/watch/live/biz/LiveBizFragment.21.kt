package com.bralefen.detail.watch.live.biz

import android.text.TextUtils
import android.webkit.ValueCallback
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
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
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.introduce.LiveBizIntroduceFragment
import com.bralefen.detail.watch.live.biz.keyboard.LiveKeyboardEventSupplementManager
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.notice.NoticeBase
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager
import com.bralefen.detail.watch.live.biz.prize.LivePrizeFragment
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
import com.bralefen.kotlin.extension.gone
import com.bralefen.lifecycle.repeatOnState
import com.bralefen.musicplayer.MusicHelper
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsFragment
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicRNDialog
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.JsonRequest
import com.bralefen.push.chat.ChatManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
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

    private var musicRNDialog: MusicRNDialog? = null

    /**
     * 音乐卡片 fragment（不显示音乐时不创建，musicFragment 保持 null）
     */
    private var musicFragment: MusicFragment? = null

    // Holds the introduce fragment; hideIntroduceFragment hides it and removes that fragment.
    private var firstFragmentContainer: FragmentContainerView? = null

    /** 奖品 fragment 的容器（第二 FragmentContainerView） */
    private var fragmentContainer2: FragmentContainerView? = null

    // Set to true by hidePrizeFragment once the prize container has been hidden.
    private val prizeHidden: AtomicBoolean = AtomicBoolean(false)

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var chipGiftAnimJob: Job? = null

    private var actionButton: Button? = null
    private var mode: Int = 0

    // 直播间画质增强
    private var videoEnhanceManager: LiveVideoEnhanceManager? = null

    // Combined with the music audience entry state to lay out the fixed lyrics.
    private val fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport>

    // The manager is created on the first getH5NativeManager call, not when the fragment is built.
    private val h5NativeManagerLazy: Lazy<H5NativeManager>

    private val commonRtcBizListener: CommonRtcBizListenerImpl

    // Forwards each multi-sync value from the chat manager to the closest ChatSyncObserver.
    private fun initMultiSyncFlow() {
        // 向上查找实现 ChatSyncObserver 的父 fragment，找不到再用 activity
        var fragment: Fragment? = parentFragment
        while (fragment != null && fragment !is ChatSyncObserver) {
            fragment = fragment.parentFragment
        }
        // The nearest ancestor fragment implementing ChatSyncObserver wins over the activity. It
        // is resolved once here, so a parent attached later is not seen. If none is found, values
        // are still collected but dropped.
        val chatSyncObserver = fragment as? ChatSyncObserver ?: activity as? ChatSyncObserver
        repeatOnState(Lifecycle.State.CREATED) {
            getChatManager().getMultiSyncFlow().collect { value ->
                chatSyncObserver?.onMultiSync(value)
            }
        }
    }

    // Reports joining this room with the room id, user id, join source, distance and, if present,
    // ar_type.
    private fun reportJoinRoom() {
        val request: HttpRequest<JSONObject> = JsonRequest(1, HttpConstant.LASHOU.JOIN_REPORT, null)
        request.addPostParameter("rid", getRoomId())
        request.addPostParameter("uid", UserUtilsLite.getUserId())
        // A non-String value under new_join_from, join_from or distance makes the cast throw.
        // new_join_from wins unless it is null or empty. For example, new_join_from "" with
        // join_from "feed" sends join_from=feed.
        var joinFrom = getLiveBizViewModel().getJoinParams()["new_join_from"] as String? ?: ""
        if (TextUtils.isEmpty(joinFrom)) {
            joinFrom = getLiveBizViewModel().getJoinParams()["join_from"] as String? ?: ""
        }
        val distance = getLiveBizViewModel().getJoinParams()["distance"] as String? ?: ""
        request.addPostParameter("join_from", joinFrom)
        request.addPostParameter("distance", distance)
        val arType = getArType2()
        // ar_type is sent only when non-empty, while join_from and distance are always sent, as
        // empty strings when absent.
        if (!TextUtils.isEmpty(arType)) {
            request.addPostParameter("ar_type", arType)
        }
        HttpClient.executeAsync(request)
    }

    private fun hideIntroduceFragment() {
        // The container is hidden and the position flag cleared even when it holds no
        // LivePrizeIntroduceFragment; removal happens only for that type.
        firstFragmentContainer?.gone()
        getLiveBizViewModel().getPositionManager().setIntroduceVisible(false)
        (firstFragmentContainer?.getFragment<Fragment>() as? LiveBizIntroduceFragment)?.removeFromParent()
    }

    private fun checkWorldGiftJump() {
        val strChatBean = getListener()?.getAnchorName()
        LogManager.getInstance()
            .info("LiveBizViewModel", "checkWorldGiftJump:strChatBean.isEmpty:" + TextUtils.isEmpty(strChatBean))
        if (TextUtils.isEmpty(strChatBean)) return

        // The check above already returned on null or empty, so this elvis return only satisfies
        // nullability.
        getLiveBizViewModel().postNotice(NoticeBase.HandleWorldGiftEvent(strChatBean ?: return))
    }

    private fun getH5NativeManager(): H5NativeManager = h5NativeManagerLazy.value

    private fun handleContainerEvent() {
        repeatOnState(Lifecycle.State.RESUMED) {
            // With no listener or no event flow, this run of the block returns without collecting
            // anything.
            val flow = getListener()?.getWatchContainerEvents() ?: return@repeatOnState
            flow.collect { event ->
                onWatchContainerEvent(event)
            }
        }
    }

    private fun initMusicView2() {
        val showMusic = isVisibilityFlagOn()
        StringBuilder().append("initMusicView() showMusic : ").append(showMusic)
        if (!isVisibilityFlagOn()) return
        musicFragment = MusicFragment.newInstance(isProom(), false).also { fragment ->
            childFragmentManager.p().apply {
                c(R.id.nF, fragment, "MusicFragment")
                // The fixed lyrics fragment is added only in proom mode, alongside the music card.
                if (isProom()) {
                    c(R.id.oF, MusicFixedLyricsFragment(), "MusicFixedLyricsFragment")
                }
            }.l()
        }
    }

    private fun observeFixedLyricsLayout() {
        lifecycleScope.launch {
            // combine emits nothing until both flows have a value, then reapplies the layout on
            // every change of either. This runs in lifecycleScope, so it keeps collecting until
            // the fragment is destroyed, including while stopped.
            combine(
                getLiveBizViewModel().getMusicAudienceEntryState(),
                fixedLyricsViewportFlow
            ) { musicAudienceEntered, viewport ->
                musicAudienceEntered to viewport
            }.collect { (musicAudienceEntered, viewport) ->
                getLiveBizViewModel().applyFixedLyricsLayout(musicAudienceEntered, viewport)
            }
        }
    }

    /**
     * 隐藏奖品 fragment 及其容器
     */
    private fun hidePrizeFragment() {
        fragmentContainer2?.gone()
        getLiveBizViewModel().getPositionManager().setPrizeVisible(false)
        (fragmentContainer2?.getFragment<Fragment>() as? LivePrizeFragment)?.removeFragment()
        // This is set even when the container holds no LivePrizeFragment. The flag records that
        // hiding was requested, not that a fragment was removed.
        prizeHidden.set(true)
    }

    private fun clearOrphanMusicDownloads() {
        // A null play list, or entries with no order_user, count as no own song, because the null
        // chain compares unequal to true. Downloads are kept only while the current user has
        // ordered a song in the list.
        val hasOwnSong = getLiveBizViewModel().getSongPlayListFlow().value
            ?.play_list
            ?.any { it.order_user?.uid == UserUtilsLite.getUserId() } == true
        if (!hasOwnSong) {
            // requireContext throws if the fragment is detached, so this must run while attached.
            MusicHelper.clearMusicDownloads(requireContext().applicationContext)
        }
    }
}
