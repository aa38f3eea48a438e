package com.bralefen.detail.watch.live.biz

import android.text.TextUtils
import android.util.Size
import android.view.View
import android.view.ViewPropertyAnimator
import android.webkit.ValueCallback
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.gift.model.list.GiftListBean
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
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.buildGiftPanelWithData
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceManager
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.follow.FollowManager
import com.bralefen.detail.watch.live.biz.follow.FollowManagerHolder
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
import com.bralefen.detail.watch.live.syncbiz.LinkRoom
import com.bralefen.detail.watch.live.syncbiz.LiveInfoSync
import com.bralefen.detail.watch.live.syncbiz.SealedLink
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkRoomHolder
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.ExternalGiftPlatformConfig
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.GiftPanelWithData
import com.bralefen.giftnew.ProomData
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.live.hard.KtvCloudConfig
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionLifecyclePolicy
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.proom.bean.ProomUser
import com.bralefen.push.chat.ChatManager
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.cache.AuchorPool
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

@StabilityInferred(parameters = 0)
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

    private var launchJob: Job? = null

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var viewAnimator: ViewPropertyAnimator? = null

    private var videoEnhanceManager: LiveVideoEnhanceManager? = null

    // requireContext() runs on first access, so this and the other lazies that use
    // requireContext() or requireActivity() must not be touched before the fragment is attached.
    private val animHelper: AnimHelper by lazy { AnimHelper(requireContext()) }

    private val liveMyUpvoteManager: LiveMyUpvoteManager by lazy {
        LiveMyUpvoteManager(
            this,
            liveBizViewModel.liveInfo,
        )
    }

    private val fixedLyricsViewport = MutableStateFlow<FixedLyricsViewport?>(null)

    private val fixedLyricsRuntimeState = MutableStateFlow<MusicFixedLyricsRuntimeState?>(null)

    // A missing author uid is passed as an empty string instead of null.
    private val liveMyEquipmentManager: LiveMyEquipmentManager by lazy {
        LiveMyEquipmentManager(
            feed.author?.uid ?: "",
            requireContext(),
            this,
            this,
            liveBizViewModel.liveInfo,
        )
    }

    private val myPlayBottomManager: MyPlayBottomManager by lazy {
        MyPlayBottomManager(R.id.play_bottom_container, requireContext(), this@LiveBizFragment, this@LiveBizFragment)
    }

    private val liveGradualEnterManager: LiveGradualEnterManager by lazy {
        LiveGradualEnterManager(this, liveBizViewModel.getGiftSyncFlow())
    }

    private val liveGradualPlayManager: LiveGradualPlayManager by lazy {
        LiveGradualPlayManager(this, liveBizViewModel.getGradualGiftFlow())
    }

    private val flagLiveData = MutableLiveData<Boolean>()

    private val liveWorldChatManager: LiveWorldChatManager by lazy { LiveWorldChatManager(this) }

    private val liveNobleManager: LiveNobleManager by lazy {
        LiveNobleManager(this, this, this, this, this, liveBizViewModel.liveInfo)
    }

    private val liveSendGiftManager: LiveSendGiftManager by lazy {
        LiveSendGiftManager(this, this, this, this, liveBizViewModel.getLiveSendGiftFlow())
    }

    private var cachedPublicRoom: String = ""

    // attachToHost() runs once, on the first access to this delegate, because it sits inside the
    // lazy initializer.
    private val liveQuizManager: LiveQuizDelegate by lazy {
        LiveQuizDelegate(
            this,
            this,
            this,
            this,
            liveBizViewModel.getQuizInfoFlow(),
            this,
        ).also {
            it.attachToHost()
        }
    }

    private val songRecognitionMonitorViewManager = SongRecognitionMonitorViewManager()

    // Scoped to this fragment's ViewModelStore, so repeated access returns the same instance and
    // it survives configuration changes.
    private val rnLayoutViewModel: RNLayoutViewModel by lazy {
        ViewModelProvider(
            this,
            RNLayoutViewModel.Companion.Factory(),
        ).get(RNLayoutViewModel::class.java)
    }

    val debugManager: LiveDebugManager by lazy {
        LiveDebugManager(requireContext(), this@LiveBizFragment)
    }

    // Unlike the managers around it, this listener is created when the fragment is constructed,
    // not on first use.
    private val commonRtcBizListener = CommonRtcBizListenerImpl(this)

    val liveLinkMicManager: LiveLinkMicManager by lazy {
        LiveLinkMicManager(this, false, this, liveBizViewModel.getMicStateFlow())
    }

    private val liveWanManager: LiveWanManager by lazy {
        LiveWanManager(this, this, liveBizViewModel.wanShowInfoFlow)
    }

    private val liveIntroductionManager: LiveIntroductionManager by lazy {
        LiveIntroductionManager(
            requireActivity(),
            liveBizViewModel.liveInfo,
        )
    }

    // Song recognition is never allowed outside a proom. Inside one, it follows the voice-room
    // policy with the mixed flag always set and the cloud mix-room switch.
    private fun isSongRecognitionAllowed(): Boolean {
        if (!feed.isPRoom) return false
        return VoiceRoomSongRecognitionLifecyclePolicy.isActiveInVoiceRoom(
            isMixed = true,
            kMixVoiceRoomEnabled = KtvCloudConfig.isMixVoiceRoomEnabled(),
        )
    }

    private fun dispatchSizeChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Only a real bounds change is dispatched, so repeated layout passes with the same frame
        // don't re-post the size. For example, 0,0,1920,1080 gives a 1920x1080 size and reports
        // landscape, because width is greater than height. A square frame counts as portrait.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            val width = right - left
            val height = bottom - top
            liveBizViewModel.updateRootViewSize(Size(width, height))
            screenLandListener?.onScreenLandChanged(width > height)
        }
    }

    // The panel is built inside lifecycleScope, so this work is cancelled when the fragment's
    // lifecycle is destroyed. The returned Job lets a caller cancel or join a single request.
    internal fun showGiftPanelInternal(
        platform: Int,
        selectUid: String?,
        pkObj: JSONObject?,
    ): Job =
        lifecycleScope.launch {
            LivingLog.log("LiveBizViewModel", "showGiftPanelInternal")
            val proomData: ProomData?
            if (isProom()) {
                // In a proom there must be at least one linked uid to receive the gift. A null
                // manager behaves the same as an empty list.
                val linkUids = proomManager?.getLinkUids()
                if (linkUids.isNullOrEmpty()) {
                    // The toast depends on whether the viewer is on the mic themselves. Either
                    // way, no panel opens and the coroutine ends here.
                    if (proomManager?.isSelfOnMic() == true) {
                        ToastUtils.showToast(
                            AppEnvLite.getContext(),
                            "\u4e0d\u53ef\u4ee5\u7ed9\u81ea\u5df1\u9001\u793c\u7269\u54e6",
                        )
                    } else {
                        ToastUtils.showToast(
                            AppEnvLite.getContext(),
                            "\u4e3b\u64ad\u6b63\u5728\u6765\u7684\u8def\u4e0a\uff0c\u8bf7\u7a0d\u540e\u518d\u9001\u793c\u7269",
                        )
                    }
                    return@launch
                }
                // Receivers start as the raw uid list. They become ProomUser objects only in seat
                // mode, and only when the pool returns at least one user. Otherwise the uid list
                // is passed on unchanged.
                var receivers: List<*> = linkUids
                if (isSeatMode()) {
                    val users = ArrayList<ProomUser>()
                    val poolUsers = AuchorPool.instance.getProomUsers(linkUids)
                    if (poolUsers != null && poolUsers.size > 0) {
                        for (user in poolUsers) {
                            // Null entries and the viewer's own seat are dropped, so the viewer
                            // can't pick themselves as a receiver.
                            if (user != null && !user.isMe) {
                                // a seat number shows as the title when no readable title is set
                                if (user.sort != null &&
                                    (TextUtils.isEmpty(user.title) || TextUtils.isDigitsOnly(user.title))
                                ) {
                                    // For example, sort 3 with title "07" or an empty title
                                    // becomes "3". A title containing any non-digit is kept as it
                                    // is.
                                    user.title = user.sort.toString()
                                }
                                users.add(user)
                            }
                        }
                        // If every pool user was null or the viewer, receivers ends up as an empty
                        // list rather than falling back to the uids.
                        receivers = users
                    }
                }
                proomData = ProomData(receivers, isProom(), false)
            } else {
                proomData = null
            }
            "showGiftPanelInternal: proomData=$proomData"
            val externalConfig: ExternalGiftPlatformConfig? = liveBizViewModel.externalGiftConfig.value
            // NO_PLATFORM means the caller had no preference, so the fragment's own platform is
            // used. Gifts are filtered for that resolved platform before the panel data is built.
            val realPlatform = if (platform == GiftListBean.NO_PLATFORM) getPlatform() else platform
            giftFilter.filterGifts(realPlatform)

            val liveInfo: LiveInfoSync? = liveBizViewModel.liveInfo.value
            val isPk: Boolean = liveBizViewModel.isPk.value
            // This is null when there is no live info or no gift_sync entries. It is passed on
            // below as an empty list, so the builder never receives null.
            val pkMembers =
                liveInfo?.gift_sync?.map { MultipkGiftAuthorViewManager.PKMember(it.uid, it.live_id) }
            val holder: LinkRoomHolder? = linkRoomHolder
            val link: SealedLink? = holder?.linkStateFlow?.value
            // Only a LinkRoom has members. Any other SealedLink, or no holder, leaves the member
            // count null.
            val room = link as? LinkRoom
            val memberCount = room?.members?.size
            "12PK-Check: Native linkRoomMembers size=$memberCount, isPk=$isPk"
            "showGiftPanelInternal platform = $platform,realPlatform:$realPlatform, selectUid = $selectUid, pkObj = $pkObj,"
            "showGiftPanelInternal externalConfig:$externalConfig,liveInfoState:$liveInfo,isPk:$isPk,exAuthorArray:$pkMembers"

            // A missing external config means external gifts are disabled and an empty extra
            // string is sent.
            val externalEnabled = externalConfig?.enabled ?: false
            val author: AuchorBean = feed.author
            val data: GiftPanelWithData? =
                buildGiftPanelWithData(
                    realPlatform,
                    giftPanelType,
                    author,
                    feed.relateid,
                    selectUid,
                    pkObj,
                    feed.isSupport3DGift,
                    feed.isSupportVirtualGift,
                    feed.tjdot ?: "",
                    externalEnabled,
                    isPk,
                    externalConfig?.extra ?: "",
                    pkMembers ?: emptyList(),
                    proomData,
                    isProom = isProom(),
                    isSeatMode = isSeatMode(),
                )
            // When the builder returns null, no panel is shown and nothing is reported to the
            // user.
            if (data != null) {
                showGiftPanelWithData(data)
            }
        }

    // Walks up the parent-fragment chain to the nearest FollowManagerHolder, and checks the
    // activity only if no ancestor fragment is one. Returns null when neither holds a manager.
    private fun findFollowManager(): FollowManager? {
        var current: Fragment? = parentFragment
        while (current != null && current !is FollowManagerHolder) {
            current = current.parentFragment
        }
        val holder =
            current as? FollowManagerHolder
                ?: activity as? FollowManagerHolder
        return holder?.getFollowManager()
    }
}
