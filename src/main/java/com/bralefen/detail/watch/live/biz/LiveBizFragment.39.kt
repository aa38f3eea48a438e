package com.bralefen.detail.watch.live.biz

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.MutableLiveData
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.chat.ChatStream
import com.bralefen.bean.event.OpenUserProfileDialogEvent
import com.bralefen.countdown.CountdownManager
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
import com.bralefen.detail.watch.live.biz.dy.event.DyProomLayoutEvent
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gesture.RoomHorizontalGestureState
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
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
import com.bralefen.detail.watch.live.dyview.event.DyViewEvent
import com.bralefen.detail.watch.live.event.WatchContainerEvent
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.MultiCallBack
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.guard.model.GuardH5SetFightStatusBusBean
import com.bralefen.guard.model.GuardH5ShowFightDialogBusBean
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.PlayPagData
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicRNDialog
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.mytaskredpoint.RedPointEventBus
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpRequest
import com.bralefen.network.Request.ModelRequest
import com.bralefen.personnal.PersonalPartyQuitInfo
import com.bralefen.proom.ProomStateGetter
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.push.chat.ChatManager
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.share.SharePopupMenu
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory, BigGiftContainer,
    GiftPanelShowHelper, GiftPanelListener, WatchSubscriptFragment.WatchSubscriptExpandListener,
    WeakHandler.IHandler, WatchMoreDialogListener, H5WatchGroup.H5StatusListener,
    WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener, LiveBottomContainer, H5WatchGroup.H5WatchGroupCallback,
    PushFlowHolder, GetViewsFrameHelper, NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener,
    H5PluginFragment.Listener, GiftPanelViewModelStoreOwner, LiveChipGiftAnimationContainer,
    RedPacketGroup.ChipGiftAnimationListener, LiveMyUpvoteContainer, LivePraiseContainer,
    H5WatchGroup.H5ExternalGiftSequenceListener, BuffGiftFragment.Listener,
    LiveClearFragment.Listener, LiveMyEquipmentContainer, PopupViewObserver, ValueCallback<String>,
    WatchMoreWanView.OnWanClickListener, IPlayBottomListener, LiveStateListener,
    IPlayBottomAction, QuitClubCallback, LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener, LiveTipManager.LiveTipListener, EditInputFragment.Listener,
    EditInputView.HotWordsListener, EditInputView.InputTextListener, LiveFlyFragment.Listener,
    OutlayHotWordFragment.Listener, NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener,
    FansGroupTargetFragment.TaskGiftDialog, BigGiftLeftAnimVisibilityListener,
    LiveWorldChatFragment.WorldChatFragmentListener, H5PagListener,
    GiftListHolder, LiveBizTopFragment.Listener, BossClubManagerCallback,
    H5PluginManager.ProomActionCallback, MultiLinkMicFragmentListener, GradualFragment.Listener,
    LiveProomSettingManager.Listener,
    CommonCallBack, GuardAnimCallback, LiveProomManager.Listener, LiveProomLinkFragment.Listener, CommonRtcBizHolder,
    LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener, ChatManager.ChatBeanListener,
    VoteSurface.PraiseShowListener, LiveCountDownManager.Listener, BigGiftPlayListener, GiftAndPagPlayStateListener,
    DialogGiftPanelFragment.Listener, LiveWatchEnterFragment.Listener, GuardVisibilityController, MusicControlHost,
    MusicControlHostProvider, MusicRuntimeProvider, MusicWidgetViewModelOwner, LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {

    // Held as a Lazy, not a delegate, so callers read .value and the handle is built on first
    // access, not at fragment construction. Its arguments (binding, viewModel, watchProxy,
    // flagLiveData, playerContainer) are read at that moment, so the first access must come after
    // they are all set.
    private val verticalVideoHandle = lazy {
        VerticalVideoHandle(
            this,
            lifecycle,
            viewModel.watchManager,
            watchProxy.videoTextureViewHolder,
            watchViewModel,
            viewModel.watchParams,
            playerContainer,
            flagLiveData,
            binding.videoBg
        )
    }
    // Same Lazy pattern: the filter is created with a null argument on first .value and then
    // reused for the life of the fragment.
    private val giftFilter = lazy {
        WatchGiftFilter(null)
    }
    private var container: ViewGroup? = null
    private var chipGiftAnimJob: Job? = null
    private lateinit var mOnEventTimeListener: EventTimeListener
    private val progressAnimManager = lazy {
        LiveProgressAnimManager(this)
    }
    // Lateinit and read by the verticalVideoHandle initializer, so it must be assigned before that
    // handle's first .value. Otherwise Kotlin throws UninitializedPropertyAccessException.
    private lateinit var flagLiveData: MutableLiveData<Boolean>
    // Built on first use, reading lifecycleScope, watchViewModel.coreViewModel and
    // watchProxy.danmakuViewHolder at that time. These must already exist when .value is first
    // touched.
    private val proomManager = lazy {
        LiveProomManager(
            this,
            lifecycleScope,
            watchViewModel.coreViewModel,
            watchProxy.danmakuViewHolder
        )
    }
    private val proomFeedHandler = lazy {
        LiveProomFeedHandler(
            this, binding,
            lifecycleScope, watchViewModel
        )
    }
    private var musicRNDialog: MusicRNDialog? = null
    // Captures binding.leftContainer and listener at first access. A later change to either is not
    // seen by this manager.
    private val redPacketManager = lazy {
        LiveRedPacketManager(
            this, binding,
            binding.leftContainer, watchProxy.videoTextureViewHolder, listener
        )
    }
    private val voteManager = lazy {
        LiveVoteManager(this, watchViewModel, binding.proomAuthorInfoContainer)
    }
    private val gestureHelper = lazy {
        LiveGestureHelper(
            this, watchProxy.videoTextureViewHolder, watchViewModel.coreViewModel,
            viewModel.watchParams, binding.layoutGestureDetail
        )
    }
    private val privateChatManager = lazy {
        LivePrivateChatManager(this, viewModel.watchParams, watchViewModel.coreViewModel, this)
    }
    private val anchorInfoManager = lazy {
        LiveAnchorInfoManager(this, viewModel.watchParams)
    }
    private val tipManager = lazy {
        LiveTipManager(this)
    }
    // Created eagerly with the fragment, unlike the lazy managers above.
    private val roomHorizontalGestureState = RoomHorizontalGestureState()
    // The handler receives this fragment as its IHandler; delayed posts such as the finish in the
    // quit handler go through it.
    private val handler = WeakHandler(this)
    private lateinit var layoutChangeListener: View.OnLayoutChangeListener
    private lateinit var multiCallBack: MultiCallBack
    private lateinit var playPagFlow: MutableSharedFlow<PlayPagData>

    // Ends the activity when a personal-party quit arrives while in a proom. A null bean, or a
    // state where canHandleBack() is false, does nothing.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: PersonalPartyQuitInfo?) {
        if (!canHandleBack()) return
        if (ProomStateGetter.isInProom() && bean != null) {
            // Party info is sent and the toast shown before finishing. Finishing is deferred by
            // 500 ms on the handler, so both happen first.
            sendPersonalPartyInfo()
            ToastUtils.showToast(AppEnvLite.getContext(), "直播异常，请重新开播")
            handler.postDelayed({
                finishActivity(this@LiveBizFragment)
            }, 500)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: RedPointEventBus?) {
        if (bean == null) {
            return
        }
        // Events of type 200101 are dropped here and never refresh the task red point.
        if (bean.type == 200101) {
            return
        }
        // Logged-out users get no red-point update. The 1000 ms delay runs on ThreadUtils rather
        // than on this fragment's handler.
        if (UserUtilsLite.isLogin()) {
            ThreadUtils.postDelayed({
                updateTaskRedPoint(this, bean)
            }, 1000)
        }
    }

    private lateinit var countdownPointListener: CountdownManager.PointListener


    // Forwards the bean unchanged, null included; any null handling is left to the view model.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: GuardH5SetFightStatusBusBean?) {
        viewModel.sendGuardH5SetFight(bean)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: GuardH5ShowFightDialogBusBean?) {
        viewModel.sendGuardH5ShowFightDialog(bean)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: OpenUserProfileDialogEvent?) {
        // A null event or an empty uid returns before any request is built, so no network call is
        // made.
        if (bean == null) return
        if (TextUtils.isEmpty(bean.uid)) {
            return
        }
        val modelRequestListener: ModelRequestListener<UserPrivateInfo> =
            object : ModelRequestListener<UserPrivateInfo> {
                override fun onRequest(request: ModelRequest<*>?) {}
                override fun onAttachParser(request: ModelRequest<*>?, createParser: Parser<*>?) {}
                override fun onPreRequest(request: ModelRequest<*>?): Boolean {
                    return false
                }

                // The result is posted to the UI thread before the view model is touched. A null
                // body shows nothing.
                override fun onSuccess(request: ModelRequest<*>, data: UserPrivateInfo?) {
                    ThreadUtils.runOnUiThread(Runnable {
                        if (data == null) {
                            return@Runnable
                        }
                        // Type 1 opens the user dialog; every other type, including unknown ones,
                        // falls back to the user card.
                        if (bean.type == 1) {
                            viewModel.showDialogUser(data, bean)
                        } else {
                            viewModel.showUserCard(data, bean)
                        }
                    })
                }

                // Failures are ignored, so no dialog or card appears and the user sees no message.
                override fun onFailure(request: ModelRequest<*>?, e: HttpError) {}
            }
        val request: HttpRequest =
            ModelRequest(1, HttpConstant.Login.USER_INFO, modelRequestListener)
        // The uid goes as a POST parameter; it is the only parameter this call adds.
        request.addPostParameter("uid", bean.uid)
        HttpClient.executeAsync(request)
    }


    // Intentionally a no-op for this container.
    override fun clear() {
    }

    interface ClearScreenListener {
        fun onClearScreenChanged(isClear: Boolean)
    }

    interface Listener {
        fun getLiveId(): String?
        fun getAuthorId(): String?

        fun selectAuthor(authorUid: String, select: Boolean)
        fun onProomSettingChanged()
        fun onProomPermission(pRoomPermission: PRoomPermission)

        fun getChannel(): String?
        fun getStreamId(): String?
        fun getPartyId(): String?
        fun getRoomId(): String?
        fun onEnterRoomFailed()

        /**
         * fromRelease tells the listener whether the close comes from a release path rather than a
         * normal close.
         */
        fun onCloseRoom(fromRelease: Boolean)

        fun onRoomExit()
        fun bindLinkingState(proomLinkingPlayerState: MutableStateFlow<Boolean>?)
        fun setLinking(isLinking: Boolean)
        fun setGiftDisabled(disable: Boolean)
        fun isPartyRoom(): Boolean
        fun isMultiLink(): Boolean
        fun isLandscape(): Boolean
        fun isAlive(): Boolean
        fun getWatchTime(): Long
        fun getDyViewEvents(): SharedFlow<DyViewEvent>
        fun getProomLayoutEvents(): SharedFlow<DyProomLayoutEvent>
        fun getWatchContainerEvents(): SharedFlow<WatchContainerEvent>
        fun getStartTime(): Long

        fun onAudioVolumeIndication(
            speakers: Array<IMineRtcListener.AudioVolumeInfo?>?,
            totalVolume: Int
        )

        fun setWatchBlocked(blocked: Boolean)

        fun setLowLatency(lowLatency: Boolean)

        fun updateProomUsers(proomUsers: ProomUsers?)


        fun handleJsonData(jsonData: JSONObject, handleByClick: Boolean)
        fun switchVideoUrl(videoUrl: String?, fromSetting: Boolean)
        fun setChatBlocked(blocked: Boolean)

        fun showImageUrl(imgUrl: String?, fromSetting: Boolean)
        fun showChatStream(chatStream: ChatStream)
        fun removeRelatedItem(id: String?, removeRelate: Boolean)
        fun onEnterRoom()
        fun updateHeat(currentHeat: Long, highHeat: Long)
        fun refreshState()
        fun handleFromAction(fromAction: String)
    }

    companion object {
        /**
         * Values go through the arguments bundle, not constructor parameters. Android recreates
         * fragments with the no-arg constructor and restores arguments, so these survive
         * recreation.
         */
        fun newInstance(
            liveWatch: LiveWatch,
            from: String,
            externalGiftRefreshAfterLoginDelayMs: Long
        ): LiveBizFragment {
            val bundle = Bundle()
            // Key strings must match the ones read back from arguments; a renamed key silently
            // yields null or 0.
            bundle.putParcelable("key_live_watch", liveWatch)
            bundle.putString("key_from", from)
            // Delay is in milliseconds as the name states; a value of 0 is stored as given.
            bundle.putLong(
                "key_external_gift_refresh_after_login_delay_ms",
                externalGiftRefreshAfterLoginDelayMs
            )
            val fragment = LiveBizFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // Both callbacks use the same "share_menu" key, so the block set by one is lifted by the
    // other. Changing the key in only one place leaves keys blocked.
    inner class SharePopupMenuListener : SharePopupMenu.ShareDismissListener {
        override fun bb() {
            setKeyBlocked("share_menu", true)
            // Controls are hidden only on this callback; the other callback lifts the block but
            // does not show them again.
            setControlsVisible(false)
        }

        override fun A7() {
            setKeyBlocked("share_menu", false)
        }
    }

    // The fragment implements MusicControlHost itself, so it is returned directly.
    override fun getMusicControlHost(): MusicControlHost {
        return this
    }

    // Always returns the constant 2, whatever the fragment's state.
    override fun getMusicControlOwner(): Int {
        return 2
    }
}
