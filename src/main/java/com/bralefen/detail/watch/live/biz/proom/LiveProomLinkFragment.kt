/*
 * Runs the party-room link as a headless fragment that turns host calls, RTC callbacks and push or
 * chat messages into calls on LiveProomLinkViewModel, and passes the view model's callbacks back
 * to the host. The host Listener, the widget listener and the live feed are each found lazily: the
 * nearest parent fragment implementing the type wins, and the activity is tried only after that.
 * On the first onResume, setUpOnce binds the view model and then the sync, dy-layout and
 * permission managers, and starts collecting the chat and dy-view flows. EventBus pushes and chat
 * messages are routed by their integer type, and most are dropped unless they belong to the
 * current live. onStart and onStop pause and resume the link, and onDestroy blocks it and releases
 * the room.
 */
package com.bralefen.detail.watch.live.biz.proom

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkUserListData
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.refactor.livefeature.proom.manager.PRoomLinkStatusGetter
import com.bralefen.detail.refactor.livefeature.proom.manager.PartyRoomOrderManager
import com.bralefen.detail.view.ScrollController
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.dy.ProomDyLayoutManager
import com.bralefen.detail.watch.live.biz.dy.event.DyProomLayoutEvent
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragment
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.sync.ProomMultiSyncManager
import com.bralefen.detail.watch.live.core.WidgetExtInfo
import com.bralefen.detail.watch.live.dyview.component.DyRootRectInWindow
import com.bralefen.detail.watch.live.dyview.event.DyViewEvent
import com.bralefen.detail.watch.personalparty.GetPersonalPartyHolder
import com.bralefen.dialog.CustomDialogV2
import com.bralefen.env.AppEnvLite
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.kotlin.fragment.viewModelHost
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.hard.KtvCloudConfig
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionLifecyclePolicy
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.manager.EventBusManager
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.personparty.manager.PersonPartyManager
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.link.LinkPublishManager
import com.bralefen.proom.link.ProomLinkStateManager
import com.bralefen.proom.link.RoomAudioSpectrumSession
import com.bralefen.proom.msgbean.ChatProomConfirmBean
import com.bralefen.proom.msgbean.ChatProomFlagBean
import com.bralefen.proom.msgbean.ChatProomMsgBean
import com.bralefen.proom.msgbean.ProomAcceptBean
import com.bralefen.proom.msgbean.ProomEndBean
import com.bralefen.proom.msgbean.ProomLinkMsgBean
import com.bralefen.proom.msgbean.ProomRoleChangeBean
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.bean.PushApplyLinkBean
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.StringUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.video_render.engine.TargetScreenSurface
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 派对房连麦：无界面 Fragment，在宿主 [Listener] 与 [LiveProomLinkViewModel] 之间转发调用并分发连麦推送消息。
 */
class LiveProomLinkFragment : BaseFragment(),
    LinkPublishManager.LinkTcrListener,
    LiveProomPermissionManager.Listener,
    LiveProomLinkViewModel.Listener {

    /**
     * Contract with the hosting fragment or activity. Every call goes through a nullable
     * reference, so without a host each query falls back to null, false or a fixed default, and
     * each notification is skipped.
     */
    interface Listener {
        fun openSeatVideo(
            seat: String,
            video: Int,
            zoomable: Boolean,
            bigger: Boolean,
            cloudGame: String,
            disableClickOnMic: Boolean
        )
        fun getHostUid(): String?
        fun onPermissionChanged(pRoomPermission: PRoomPermission)
        fun getDyLayoutEvents(): SharedFlow<DyProomLayoutEvent>?
        fun getSeatByUid(uid: String): Int?
        fun onSessionChanged()
        fun isRoomInForeground(): Boolean
        fun getChatFlow(): Flow<BaseChat>
        fun getDyViewEvents(): SharedFlow<DyViewEvent>?
        fun onApplyClicked()
        fun onLinkStateChanged(state: ProomLinkStateManager.LinkState)
        fun onManagerDialogShown(proomManagerDialogShown: Boolean)
        fun onNetworkQuality(txQuality: Int)
        fun onAudienceClick()
        fun onLinkRequestSent()
        fun isSeatMuted(seat: String): Boolean?
        fun onLinkStopped()
        fun onAuthorPermission(authorBean: AuchorBean?, pRoomPermission: PRoomPermission?)
        fun isLinkingChanged(linking: Boolean)
        fun getLiveId(): String?
        fun onMicOpened()
        fun getRoomId(): String?
        fun onAnchorJoin(auchorBean: AuchorBean)
        fun onApplyCountChanged(count: Int)
        fun getAnchorId(): String?
        fun getSeatIndex(seat: String): Int?
        fun isSeatLocked(seat: String): Boolean?
        fun getSeatSn(uid: String?): String?
        fun onLinkReset()
        fun getDyRootRectFlow(): MutableStateFlow<DyRootRectInWindow>
        fun isPartyActive(): Boolean
        fun onUserClick(
            uid: String?,
            displayuid: String?,
            username: String?,
            livingJumpId: String?,
            userBean: AuchorBean?,
            openSeat: Boolean
        )
        fun getChannel(): String?
        fun getHandler(): WeakHandler
        fun isLinkModeOn(): Boolean
        fun isPlayingBackground(): Boolean
        fun onLinkSwitched()
        fun getRenderSurface(): TargetScreenSurface?
        fun isUserLinked(uid: String): Boolean
        fun isHostLinking(): Boolean
        fun isSeatOccupied(seat: String): Boolean
        fun getRoomState(): StateFlow<PRoomBean>
        fun isVideoEnabled(): Boolean
        fun onAudioVolumeIndication(speakers: Array<IMineRtcListener.AudioVolumeInfo?>?, totalVolume: Int)
        fun onTxQualityChanged(txQuality: Int)
        fun isLinkPaused(): Boolean
        fun onRelateRemoved(id: String?, removeRelate: Boolean)
        fun onPermissionChecked()
        fun getProomUser(uid: String): ProomUser?
        fun isRoomManager(): Boolean
        fun setLowLatency(lowLatency: Boolean)
        fun onLinkCleared()
        fun onLinkReleased()
        fun isLinkVisible(): Boolean
        fun isLinkShowing(): Boolean
        fun setLinkVisible(showLink: Boolean)
        fun getLinkMode(): Int
        fun getLinkRole(): Int
        fun onLeaveRoom()
        fun onRoomEnded()
        fun onLoginRequired()
    }

    companion object {
        /**
         * An empty Bundle is attached so arguments is never null.
         */
        fun newInstance(): LiveProomLinkFragment {
            return LiveProomLinkFragment().apply { setArguments(Bundle()) }
        }

        /**
         * Walks parentFragment upward and returns the first ancestor implementing Listener. The
         * activity is checked only when no ancestor matches, and the result is null when neither
         * does. Example: with fragments A(Listener) > B > this, A is returned even if the activity
         * also implements Listener.
         */
        private fun findListener(fragment: LiveProomLinkFragment): Listener? {
            var parent = fragment.parentFragment
            while (parent != null && parent !is Listener) {
                parent = parent.parentFragment
            }
            return (parent as? Listener) ?: (fragment.activity as? Listener)
        }

        /**
         * Runs the same upward search as findListener, but for OnWidgetChangeListener. The two
         * searches are independent, so they can resolve to different objects.
         */
        private fun findWidgetChangeListener(
            fragment: LiveProomLinkFragment
        ): MultiLinkMicFragment.OnWidgetChangeListener? {
            var parent = fragment.parentFragment
            while (parent != null && parent !is MultiLinkMicFragment.OnWidgetChangeListener) {
                parent = parent.parentFragment
            }
            return (parent as? MultiLinkMicFragment.OnWidgetChangeListener)
                ?: (fragment.activity as? MultiLinkMicFragment.OnWidgetChangeListener)
        }

        /**
         * Runs the same upward search for a LiveFeedContainer. The !! throws when neither an
         * ancestor nor the activity is a container, so feed may only be read while the fragment is
         * attached under one.
         */
        private fun findLiveFeed(fragment: LiveProomLinkFragment): LiveFeed {
            var parent = fragment.parentFragment
            while (parent != null && parent !is LiveFeedContainer) {
                parent = parent.parentFragment
            }
            val container = (parent as? LiveFeedContainer) ?: fragment.activity as? LiveFeedContainer
            return container?.getLiveFeed()!!
        }
    }

    /**
     * Kotlin lazy caches whatever the first read returns, a null included. If the first read
     * happens before attach, when parentFragment and activity are both null, the host stays null
     * for the fragment's lifetime.
     */
    private val listenerLazy: Lazy<Listener?> = lazy { findListener(this) }
    /**
     * Reads the cached host through listenerLazy. The first such read starts the upward search.
     */
    private val listener: Listener? by listenerLazy
    private val widgetChangeListenerLazy: Lazy<MultiLinkMicFragment.OnWidgetChangeListener?> =
        lazy { findWidgetChangeListener(this) }
    /**
     * Reads the cached widget listener. The first read starts the upward search, so calls made
     * before attach leave it null for good.
     */
    private val widgetChangeListener: MultiLinkMicFragment.OnWidgetChangeListener? by widgetChangeListenerLazy
    private val feedLazy: Lazy<LiveFeed> = lazy { findLiveFeed(this) }
    /**
     * First read happens in bindMultiSync during setUpOnce, which is where a missing container
     * would throw.
     */
    private val feed: LiveFeed by feedLazy

    /**
     * viewModels() without a factory uses the defaultViewModelProviderFactory override below, so
     * the instance comes from createViewModel with this fragment as its Listener.
     */
    private val viewModelLazy by viewModels<LiveProomLinkViewModel>()
    private val viewModel: LiveProomLinkViewModel get() = viewModelLazy

    /**
     * Kept lazy because createSyncManager reads syncListener, which is declared further down the
     * class. Property initializers run in declaration order, so an eager initializer here would
     * see it still null. Creating the manager also forces the view model.
     */
    private val syncManagerLazy: Lazy<ProomMultiSyncManager> = lazy { createSyncManager() }
    private val syncManager: ProomMultiSyncManager get() = syncManagerLazy.value

    /**
     * The permission manager gets this fragment as its Listener, and getPermission answers from
     * its permission field.
     */
    private val permissionManagerLazy: Lazy<LiveProomPermissionManager> = lazy { createPermissionManager() }
    private val permissionManager: LiveProomPermissionManager get() = permissionManagerLazy.value

    /**
     * Kept lazy for the same ordering reason as the sync manager: dyLayoutListener is declared
     * later in the class.
     */
    private val dyLayoutManagerLazy: Lazy<ProomDyLayoutManager> = lazy { createDyLayoutManager() }
    private val dyLayoutManager: ProomDyLayoutManager get() = dyLayoutManagerLazy.value

    /**
     * Set once by setUpOnce and never reset, so pause/resume cycles do not repeat the wiring.
     */
    private var setUp = false
    /**
     * True only between onStop and the next onStart. This lets onStart resume the link after a
     * real stop but not on the fragment's first start. onDestroy also clears it.
     */
    private var wasStopped = false
    /**
     * Cleared by dispatchChatMessage when a type 243 chat message arrives from the same uid.
     */
    private var pendingUid: String? = null
    /**
     * Last role-change push handled. handleRoleChange compares the next one against it to detect
     * becoming an admin.
     */
    private var roleChange: ProomRoleChangeBean? = null

    /**
     * Returns no view: the fragment only forwards calls and owns no UI.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }

    /**
     * Supplies a factory that builds the view model through createViewModel, which lets the view
     * model take constructor arguments.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, LiveProomLinkViewModel::class.java) { createViewModel() }

    private fun createPermissionManager(): LiveProomPermissionManager {
        return LiveProomPermissionManager(this)
    }

    private fun createDyLayoutManager(): ProomDyLayoutManager {
        return ProomDyLayoutManager(dyLayoutListener)
    }

    private fun createSyncManager(): ProomMultiSyncManager {
        return ProomMultiSyncManager(syncListener, viewModel)
    }

    /**
     * Passes this fragment as the view model's Listener, so view-model callbacks arrive at the
     * overrides below.
     */
    private fun createViewModel(): LiveProomLinkViewModel {
        return LiveProomLinkViewModel(viewModelHost(), this)
    }

    /**
     * Called only from setUpOnce. The listeners and linkBlocked are set first, so any callback
     * raised by joinLinkChannel or initRoomInfo finds them in place.
     */
    private fun bindViewModel() {
        viewModel.setTcrListener(this)
        // Same upward search as the companion helpers, but for CommonRtcBizHolder. Null is passed
        // on when nothing matches.
        var parent = parentFragment
        while (parent != null && parent !is CommonRtcBizHolder) {
            parent = parent.parentFragment
        }
        val rtcBizHolder = (parent as? CommonRtcBizHolder) ?: (activity as? CommonRtcBizHolder)
        viewModel.setRtcBizListener(rtcBizHolder?.commonRtcBizListener)
        viewModel.roomInfoListener = roomInfoListener
        viewModel.groupListener = groupListener
        // Undoes the true that onDestroy sets.
        viewModel.linkBlocked = false
        // An empty string stands in when the host or its anchor id is missing.
        viewModel.joinLinkChannel(getAnchorId().orEmpty())
        // The third argument is isHost(), which reports the host's isLinkModeOn.
        viewModel.initRoomInfo(listener?.getRoomId().orEmpty(), getLiveId().orEmpty(), isHost())
        // Binds a render surface only if the host already has one. Later surfaces arrive through
        // SetLiveVideoRenderSurfaceEvent in observeDyView.
        listener?.getRenderSurface()?.let { viewModel.setRenderSurface(it) }
    }

    /**
     * Hands this fragment as lifecycle owner. The event flow may be null when there is no host.
     */
    private fun bindDyLayout() {
        dyLayoutManager.handleProomDyLayoutEvent(this, listener?.getDyLayoutEvents())
    }

    /**
     * Only type 297 carrying a ProomRoleChangeBean is acted on. The toast shows only on a
     * transition into admin. Example: previous null and new admin shows it; previous admin and new
     * admin does not. Permission is refreshed on every such push.
     */
    private fun handleRoleChange(data: BasePushMessage?) {
        if (data == null) return
        when (data.mType) {
            297 -> {
                val bean = data as? ProomRoleChangeBean ?: return
                val lastBean = roleChange
                if ((lastBean == null || !lastBean.isPartyAdmin()) && bean.isPartyAdmin()) {
                    ToastUtils.showToast(
                        AppEnvLite.getContext(),
                        StringUtils.getString(com.qihoo.qchatkit.R.string.group_proom_become_host)
                    )
                }
                refreshPermission()
                // Stored after the comparison above, so the comparison always sees the previous
                // bean.
                roleChange = bean
            }
            else -> Unit
        }
    }

    /**
     * The room id may be null when there is no host.
     */
    private fun refreshPermission() {
        permissionManager.requestPermission(getRoomId2())
    }

    /**
     * Does nothing when the fragment is detached (no activity).
     */
    private fun showMultiLoginDialog(bean: ProomAcceptBean) {
        val hostActivity = activity ?: return
        val dialog = CustomDialogV2(hostActivity).apply {
            setTitleText(StringUtilsLite.getString(R.string.proom_link_multi_login_title))
            setContentText(StringUtilsLite.getString(R.string.proom_link_multi_login_content))
            setDismissListener(object : CustomDialogV2.DismissListener {
                override fun Trigger(p0: Any?) = Unit

                override fun onCLickOk() {
                    // Re-checked when OK is tapped, so an accept for a live that is no longer
                    // current is dropped.
                    if (isCurrentLive(bean.live_id)) {
                        viewModel.onLinkAccept(bean)
                    }
                }

                override fun onClickCancel() = Unit
            })
        }
        dialog.show()
    }

    /**
     * Reports a room-creation failure through PersonPartyManager using the current room id. It
     * returns early when the fragment has no activity.
     */
    private fun showLiveParamsIncomplete() {
        val hostActivity = activity ?: return
        PersonPartyManager.getInstance().handleCreateRoomFailed(
            hostActivity,
            listener?.getRoomId().orEmpty(),
            "开播参数不全"
        )
    }

    /**
     * 收集宿主的连麦聊天消息流，按消息 type 分发给 ViewModel。
     */
    private fun collectChatProomFlow() {
        // listener is read inside the block, so a host that is resolved late is picked up once the
        // block runs.
        repeatOnResumed(Lifecycle.State.CREATED) {
            listener?.getChatFlow()?.collect { chatBean ->
                dispatchChatMessage(chatBean)
            }
        }
    }

    /**
     * Each type is forwarded only when the message has the matching bean class, and a mismatched
     * class is ignored. Chat types are a separate numbering from push types: 243 here and 243 in
     * dispatchPushMessage lead to different calls.
     */
    private fun dispatchChatMessage(chatBean: BaseChat) {
        when (chatBean.type) {
            238 -> if (chatBean is ChatProomMsgBean) viewModel.onLinkListRefresh()

            239 -> if (chatBean is ChatProomMsgBean) viewModel.onLinkListUpdate()

            240 -> if (chatBean is ChatProomMsgBean) viewModel.onLinkStatusRefresh()

            241 -> if (chatBean is ChatProomConfirmBean) viewModel.onLinkConfirm(chatBean)

            243 -> if (chatBean is ChatProomMsgBean) {
                viewModel.onChatLinkMessage(chatBean)
                // TextUtils.equals also treats two nulls as equal.
                if (TextUtils.equals(pendingUid, chatBean.uid)) {
                    pendingUid = null
                }
            }

            245 -> if (chatBean is ChatProomFlagBean) viewModel.onLinkAVStateChange(chatBean)

            else -> Unit
        }
    }

    /**
     * Both flows come from the host, and either may be null when there is no host.
     */
    private fun collectDYView() {
        observeDyView(this, listener?.getDyViewEvents(), listener?.getDyRootRectFlow())
    }

    private fun observeDyView(
        lifecycleOwner: LifecycleOwner,
        dyViewFlow: SharedFlow<DyViewEvent>?,
        proomDyViewRectFlow: MutableStateFlow<DyRootRectInWindow>?
    ) {
        // Without a rect flow nothing is collected. A null event flow still starts the block, but
        // it collects nothing.
        val rectFlow = proomDyViewRectFlow ?: return
        lifecycleOwner.repeatOnResumed(Lifecycle.State.CREATED) {
            dyViewFlow?.collect {
                // EmptyEvent and DyLayoutOverEvent are compared by equality, which means they are
                // singletons. The other events are matched by type and carry data.
                if (it == DyViewEvent.EmptyEvent) {
                    return@collect
                } else if (it is DyViewEvent.FirstRenderEvent) {
                    // Replaces the rect with the one from the first render, whatever the old value
                    // was.
                    rectFlow.update { _ -> it.rect }
                } else if (it is DyViewEvent.SetLiveVideoRenderSurfaceEvent) {
                    bindRenderSurface(it.renderSurface)
                } else if (it is DyViewEvent.UpdateRenderRectEvent) {
                    // updateRenderRect drops events whose rect is null.
                    updateRenderRect(it.uid, it.pos, it.rect, it.mediaViewPos, it.full)
                } else if (it == DyViewEvent.DyLayoutOverEvent) {
                    onLayoutOver()
                } else if (it is DyViewEvent.UpdateSeatVideoEvent) {
                    showSeatVideo(it.seat, it.video, it.zoomable, it.bigger, it.cloudGame, it.disableClickOnMic)
                }
            }
        }
    }

    /**
     * 私密派对房：创建信息中带有连麦数据时按推送处理，缺少连麦数据时提示开播参数不全。
     */
    private fun checkPersonalPartyLink() {
        // Same upward search as the companion helpers. The link data is then fed through
        // dispatchPushMessage, so it passes the same type, class and current-live checks as an
        // EventBus push.
        var parent = parentFragment
        while (parent != null && parent !is GetPersonalPartyHolder) {
            parent = parent.parentFragment
        }
        val holder = (parent as? GetPersonalPartyHolder) ?: (activity as? GetPersonalPartyHolder) ?: return
        val info = holder.getCreateInfoHolder()?.getCreateInfo() ?: return
        val linkData = info.link
        if (linkData == null) {
            showLiveParamsIncomplete()
            return
        }
        dispatchPushMessage(linkData)
    }

    /**
     * The order matters. bindViewModel runs first, so the view model has its listeners before
     * createSyncManager passes it to the sync manager. bindMultiSync is the first read of feed.
     * checkPersonalPartyLink runs last because it can drive view-model link calls.
     */
    private fun setUpOnce() {
        if (setUp) return
        setUp = true
        bindViewModel()
        bindMultiSync()
        bindDyLayout()
        refreshPermission()
        // Registers the getter with the PartyRoomOrderManager singleton. Link status and exit
        // requests made through that manager then reach this fragment's view model.
        PartyRoomOrderManager.getInstance().registerLinkStatusGetter(linkStatusGetter)
        collectDYView()
        collectChatProomFlow()
        checkPersonalPartyLink()
    }

    /**
     * Returns the view model's answer directly. The close callback is handed on unchanged.
     */
    fun tryClose(isback: Boolean, livingJumpId: String?, close: (Boolean) -> Unit): Boolean {
        return viewModel.confirmExitRoom(isback, livingJumpId, close)
    }

    /**
     * Acts only when all four checks pass. Example: roomId "12" while the host's room is "34"
     * returns without applying.
     */
    fun joinRoomSeat(roomId: String, seat: String?) {
        if (!isHost() || isDestoryed() || !TextUtils.equals(roomId, listener?.getRoomId()) || seat.isNullOrEmpty()) {
            return
        }
        viewModel.applyLinkSeat(roomId, seat)
    }

    private fun bindMultiSync() {
        syncManager.startProomSync(this, listener?.getRoomState(), feed)
    }

    /**
     * TextUtils.equals returns false when liveId is non-null and the host id is null. Without a
     * host, every push that goes through this check is therefore dropped.
     */
    private fun isCurrentLive(liveId: String): Boolean {
        return TextUtils.equals(liveId, listener?.getLiveId())
    }

    /**
     * Each branch first casts to its expected bean class and returns on a mismatch. Types 297 and
     * 374 never reach this method from onEventMainThread.
     */
    private fun dispatchPushMessage(data: BasePushMessage) {
        when (data.mType) {
            243 -> {
                val bean = data as? ProomEndBean ?: return
                if (!isCurrentLive(bean.live_id)) {
                    return
                }
                viewModel.onLinkEnd(bean)
                if (!TextUtils.isEmpty(bean.reason)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), bean.reason)
                }
                // The host is told the room ended only when the end message names the current
                // user.
                if (TextUtils.equals(UserUtilsLite.getUserId(), bean.uid)) {
                    listener?.onRoomEnded()
                }
            }

            236 -> {
                val bean = data as? ProomLinkMsgBean ?: return
                if (!isCurrentLive(bean.live_id)) {
                    return
                }
                viewModel.refreshLinkRequestListOnEnter()
            }

            237 -> {
                val bean = data as? ProomLinkMsgBean ?: return
                if (!isCurrentLive(bean.live_id)) {
                    return
                }
                viewModel.onLinkApplyTimeout(bean)
            }

            238 -> {
                val bean = data as? ProomLinkMsgBean ?: return
                if (!isCurrentLive(bean.live_id)) {
                    return
                }
                viewModel.onLinkRequestChanged()
            }

            239 -> {
                val bean = data as? ProomAcceptBean ?: return
                LogManager.getInstance().log("proom-new", "servertmid：" + bean.tmid + " localtmid：" + AppEnvLite.getDeviceId())
                // With a tmid, only the device whose id matches continues, and then the
                // current-live check below still applies. Without a tmid, a multi-login accept
                // addressed to the current user never reaches the direct accept. It stops with a
                // toast when rtcJoinBean is null; otherwise the dialog asks, and the dialog calls
                // onLinkAccept itself.
                if (!TextUtils.isEmpty(bean.tmid)) {
                    if (!TextUtils.equals(AppEnvLite.getDeviceId(), bean.tmid)) {
                        return
                    }
                } else if (bean.isMultiLogin && TextUtils.equals(UserUtilsLite.getUserId(), bean.uid)) {
                    if (bean.rtcJoinBean == null) {
                        ToastUtils.showToast(AppEnvLite.getContext(), "目前版本较低，请升级新版本")
                        return
                    }
                    showMultiLoginDialog(bean)
                    return
                }
                if (!isCurrentLive(bean.live_id)) {
                    return
                }
                viewModel.onLinkAccept(bean)
            }

            240 -> {
                val bean = data as? ProomLinkMsgBean ?: return
                LogManager.getInstance().log("proom-new", "push 240:$bean")
                if (!isCurrentLive(bean.live_id)) {
                    return
                }
                viewModel.onLinkCancelled(bean.uid)
            }

            else -> Unit
        }
    }

    /**
     * Hands the seat's video settings from the dy-view event to the host unchanged.
     */
    private fun showSeatVideo(seat: String, video: Int, zoomable: Boolean, bigger: Boolean, cloudGame: String, disableClickOnMic: Boolean) {
        listener?.openSeatVideo(seat, video, zoomable, bigger, cloudGame, disableClickOnMic)
    }

    /**
     * Null surfaces are ignored, so the previously bound surface stays in use.
     */
    private fun bindRenderSurface(renderSurface: TargetScreenSurface?) {
        if (renderSurface == null) return
        viewModel.setRenderSurface(renderSurface)
    }

    /**
     * The elvis return drops the whole update when rect is null.
     */
    private fun updateRenderRect(uid: String?, pos: Int, rect: Rect?, mediaViewPos: Int, full: Boolean) {
        viewModel.updateRenderRect(uid, pos, rect ?: return, mediaViewPos, full)
    }

    fun onViewStopped() {
        viewModel.toggleAudio()
    }

    fun onSessionRefresh() {
        viewModel.dismissLinkRequestList()
    }

    private fun onLayoutOver() {
        viewModel.checkLowLatencyStart()
    }

    /**
     * greenrobot EventBus throws if a subscriber registers twice, hence the isRegistered guard.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    /**
     * Unregistering stops pushes to a destroyed fragment. linkBlocked is set to true here and set
     * back to false only by bindViewModel.
     */
    override fun onDestroy() {
        super.onDestroy()
        wasStopped = false
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
        viewModel.releaseRoom()
        viewModel.hideCameraPreview()
        viewModel.linkBlocked = true
        viewModel.onRoomDestroy()
    }

    /**
     * ThreadMode.MAIN delivers on the main thread. Type 297 goes only to handleRoleChange, 374
     * only updates the apply count, and every other type goes to dispatchPushMessage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: BasePushMessage?) {
        if (bean == null) return
        when (bean.mType) {
            297 -> handleRoleChange(bean)
            374 -> {
                val applyBean = bean as? PushApplyLinkBean ?: return
                listener?.onApplyCountChanged(applyBean.applyNum)
            }
            else -> dispatchPushMessage(bean)
        }
    }

    override fun onPause() {
        super.onPause()
        viewModel.onPauseCameraPreview()
    }

    /**
     * setUpOnce runs before the camera preview resumes, so the view model is bound by then.
     */
    override fun onResume() {
        super.onResume()
        setUpOnce()
        viewModel.onResumeCameraPreview()
    }

    /**
     * The link resumes only after a real stop, when the room is not playing in the background, and
     * when either the link is not paused or the room is in the foreground. Example: paused and not
     * in the foreground leaves canResume false. Without a host, all three reads are false, so it
     * resumes whenever wasStopped is set.
     */
    override fun onStart() {
        super.onStart()
        val linkPause = listener?.isLinkPaused() == true
        val playBackground = listener?.isPlayingBackground() == true
        val roomVisible = listener?.isRoomInForeground() == true
        val canResume = !linkPause || roomVisible
        if (wasStopped && canResume && !playBackground) {
            viewModel.onActivityStart()
        }
        wasStopped = false
    }

    /**
     * Marks the stop so the next onStart may resume the link.
     */
    override fun onStop() {
        super.onStop()
        wasStopped = true
        viewModel.onActivityPause()
    }

    /**
     * The Listener overrides below answer from the host. Without a host they return null or false.
     */
    override fun getSeatIndex(seat: String): Int? {
        return listener?.getSeatIndex(seat)
    }

    override fun getProomUser(uid: String): ProomUser? {
        return listener?.getProomUser(uid)
    }

    override fun isSeatMuted(seat: String): Boolean? {
        return listener?.isSeatMuted(seat)
    }

    override fun isSeatVideoOn(seat: String): Boolean? {
        return listener?.isSeatLocked(seat)
    }

    override fun getSeatOfUid(uid: String?): String? {
        return listener?.getSeatSn(uid)
    }

    override fun getSeatPosition(uid: String): Int? {
        return listener?.getSeatByUid(uid)
    }

    /**
     * Without a host this returns false.
     */
    override fun isLinkingUser(uid: String): Boolean {
        return listener?.isUserLinked(uid) == true
    }

    /**
     * Returns the host's room id, or null when there is no host.
     */
    fun getRoomId2(): String? {
        return listener?.getRoomId()
    }

    fun getLiveId(): String? {
        return listener?.getLiveId()
    }

    /**
     * Returns the host's isPartyActive, false when there is no host.
     */
    fun isAudienceSeat(): Boolean {
        return listener?.isPartyActive() == true
    }

    /**
     * Returns the host's isRoomManager, false when there is no host.
     */
    fun isGuestSeat(): Boolean {
        return listener?.isRoomManager() == true
    }

    fun isBusinessSwitchable(): Boolean {
        return listener?.isHostLinking() == true
    }

    override fun isTipSuppressed(): Boolean {
        return listener?.isVideoEnabled() == true
    }

    /**
     * Returns the host's isLinkModeOn, false when there is no host. joinRoomSeat and
     * linkStatusGetter.joinSeat act only when this is true.
     */
    fun isHost(): Boolean {
        return listener?.isLinkModeOn() == true
    }

    override fun isLinkOperating(): Boolean {
        return listener?.isLinkShowing() ?: false
    }

    /**
     * Falls back to 1 when there is no host.
     */
    fun getLinkMode(): Int {
        return listener?.getLinkMode() ?: 1
    }

    fun getActivity2(): Activity? {
        return activity
    }

    override fun getHandler(): WeakHandler? {
        return listener?.getHandler()
    }

    /**
     * Comes from the permission manager, not from the host.
     */
    override fun getPermission(): PRoomPermission? {
        return permissionManager.permission
    }

    override fun onPermissionUpdated(pRoomPermission: PRoomPermission) {
        listener?.onPermissionChanged(pRoomPermission)
    }

    fun onAuthorPermission(authorBean: AuchorBean?, pRoomPermission: PRoomPermission?) {
        listener?.onAuthorPermission(authorBean, pRoomPermission)
    }

    override fun onLinkStateChanged(state: ProomLinkStateManager.LinkState) {
        listener?.onLinkStateChanged(state)
    }

    /**
     * Copies the non-null element array into an array with nullable elements to fit the host's
     * signature.
     */
    override fun onAudioVolumeIndication(speakers: Array<IMineRtcListener.AudioVolumeInfo>?, totalVolume: Int) {
        listener?.onAudioVolumeIndication(speakers?.let { arrayOf<IMineRtcListener.AudioVolumeInfo?>(*it) }, totalVolume)
    }

    /**
     * Reverse direction: null entries are filtered out before the view model sees them. Example:
     * [a, null, b] becomes [a, b].
     */
    fun updateAudioVolume(speakers: Array<IMineRtcListener.AudioVolumeInfo?>?, totalVolume: Int) {
        viewModel.onAudioVolumeIndication(speakers?.filterNotNull()?.toTypedArray(), totalVolume)
    }

    override fun onLinkCleared() {
        listener?.onLinkCleared()
    }

    fun onAudienceClick() {
        listener?.onAudienceClick()
    }

    fun onBusinessChanged() {
        listener?.onLinkRequestSent()
    }

    override fun stopLinkPreview() {
        listener?.onMicOpened()
    }

    fun onLinkSwitched() {
        listener?.onLinkSwitched()
    }

    override fun onLinkReleased() {
        listener?.onLinkReleased()
    }

    override fun onLinkBackPressed() {
        listener?.onLeaveRoom()
    }

    fun setLinkVisible(showLink: Boolean) {
        listener?.setLinkVisible(showLink)
    }

    override fun onVirtualLiveSelect() {
        widgetChangeListener?.onVirtualSelected()
    }

    /**
     * Reports the current user id with true to the widget listener. Nothing happens without one.
     */
    override fun switchCamera() {
        val listener = widgetChangeListener
        if (listener != null) {
            listener.onUserStateChanged(UserUtilsLite.getUserId(), true)
        }
    }

    fun onLinkControl(linkControl: LinkControlBean) {
        viewModel.showMineControlDialog(linkControl)
    }

    fun onVideoInfoChanged(uid: String?, streamBean: FpsInfo?) {
        viewModel.onStreamInfo(uid, streamBean)
    }

    fun showAuthor(auchorBean: AuchorBean) {
        listener?.onAnchorJoin(auchorBean)
    }

    override fun isSeatOccupied(seat: String): Boolean {
        return listener?.isSeatOccupied(seat) == true
    }

    fun onSeatEmptyClick(seat: String, asHost: Boolean, asGuest: Boolean) {
        viewModel.requestLinkSeat(seat, asHost, asGuest)
    }

    fun onMySeatClick() {
        viewModel.showLinkCtrlDialog()
    }

    override fun onLinkingChanged(isLinking: Boolean) {
        listener?.isLinkingChanged(isLinking)
    }

    fun onUserRectChanged(puser: ProomUser?, rect: Rect) {
    }

    fun onLinkStreamUpdate(
        uid: String?,
        sn: String?,
        pullUrl: String?,
        encode: String?,
        usign: String?,
        rect: Rect,
        viewPos: Int,
        muteAudio: Boolean
    ) {
    }

    /**
     * The apply count becomes applies.total, or 0 when the response or applies is null. Failures
     * leave the count unchanged.
     */
    private fun loadLinkApplies() {
        val cb = object : ModelRequestListener<LinkUserListData> {
            override fun onResponse(response: LinkUserListData?) {
                String.format("loadLinkApplyData data:%s", response?.data)
                listener?.onApplyCountChanged(response?.applies?.total ?: 0)
            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, response: LinkUserListData?) {
            }

            override fun onAsyncResponse(bean: LinkUserListData?) {
            }
        }
        ProomNetUtils.fetchLiveList(getLiveId(), "0", "", cb)
    }

    private fun notifyNetworkQuality(quality: Int) {
        listener?.onNetworkQuality(quality)
    }

    fun onRemoteFirstFrame(uid: String?, width: Int, height: Int, elapsed: Int) {
        viewModel.onFirstFrameRendered(uid, width, height, elapsed)
    }

    fun onVideoSizeChanged(uid: String?, width: Int, height: Int, rotation: Int) {
        viewModel.onVideoSizeChanged(uid, width, height, rotation)
    }

    fun onJoinedChannel(channel: String, uid: String, elapsed: Int) {
        viewModel.onUserJoined(channel, uid, elapsed)
    }

    override fun onRtcMessage(msg: Message?) {
        if (msg == null) return
        widgetChangeListener?.onMessage(msg)
    }

    fun onRtcStats(stats: IMineRtcListener.RtcStats?) {
        viewModel.onRtcStats(stats)
    }

    override fun showWidget(widgetExtInfo: WidgetExtInfo) {
        widgetChangeListener?.onWidgetInfo(widgetExtInfo)
    }

    fun onRoleChanged(oldRole: Int, newRole: Int) {
        viewModel.onRoleChanged(oldRole, newRole)
    }

    fun onErrorWithCode(err: Int, errorCode: Int) {
        viewModel.onRtcError(err, errorCode)
    }

    fun onErrorCode(errCode: Int) {
        viewModel.onLinkError(errCode)
    }

    fun onLocalVideoStats(stats: IMineRtcListener.LocalVideoStats?) {
        viewModel.onLocalVideoStats(stats)
    }

    fun onRemoteVideoStats(stats: IMineRtcListener.RemoteVideoStats?) {
        viewModel.onRemoteVideoStats(stats)
    }

    fun onLeaveChannel(stats: IMineRtcListener.RtcStats?) {
        viewModel.onRtcStatsSnapshot(stats)
    }

    fun onUserOffline(uid: String?, reason: Int) {
        viewModel.onLinkDisconnect(uid, reason)
    }

    fun onNetworkQuality(uid: String?, txQuality: Int, rxQuality: Int) {
        viewModel.onNetworkQuality(uid, txQuality, rxQuality)
    }

    /**
     * Refreshes only for a logged-in user.
     */
    fun startLinkIfMe() {
        if (UserUtilsLite.isLogin()) {
            viewModel.refreshRtcUser()
        }
    }

    fun resetLinkState() {
        viewModel.resetLinkRequestList()
    }

    fun refreshLinkList(from: String?) {
        viewModel.onLinkEntryClicked(from)
    }

    fun clearLink() {
        viewModel.showQuitLinkDialog()
    }

    fun startLinkSession() {
        viewModel.onLinkStatusRefresh()
    }

    fun applyLink() {
        viewModel.onLinkListUpdate()
    }

    fun releaseLink() {
        viewModel.stopLinkAndRelease()
    }

    fun getAudioSpectrumSession(): RoomAudioSpectrumSession {
        return viewModel.getAudioSpectrumSession()
    }

    /**
     * Tells the host whether the view model's request list is currently showing.
     */
    fun syncManagerDialogShown() {
        listener?.onManagerDialogShown(viewModel.isRequestListShowing())
    }

    override fun onLowLatencyChanged(lowLatency: Boolean) {
        listener?.setLowLatency(lowLatency)
    }

    private fun getAnchorId(): String? {
        return listener?.getAnchorId()
    }

    /** Leaves the link and the room (back or a close), then hands the result to [close]. */
    fun requestExitLink(isBack: Boolean, livingJumpId: String?, close: (Boolean) -> Unit) {
        viewModel.exitRoom(isBack, true, livingJumpId, close)
    }

    /**
     * Registered with PartyRoomOrderManager in setUpOnce. It answers from the view model while
     * this fragment lives.
     */
    private val linkStatusGetter: PRoomLinkStatusGetter = object : PRoomLinkStatusGetter {
        override fun isLinking(): Boolean {
            return viewModel.isLinking()
        }

        override fun exitLink() {
            // The boolean result of the exit is ignored. The host is only told to run
            // onPermissionChecked.
            viewModel.exitRoom(false, true, null) { _ -> listener?.onPermissionChecked() }
        }

        override fun joinSeat(roomId: String) {
            // Only applies when isHost() is true.
            if (!isHost()) {
                return
            }
            viewModel.applyLinkSeat(roomId)
        }

        override fun getActivity(): Activity? {
            return this@LiveProomLinkFragment.activity
        }
    }

    fun onRelateRemoved(id: String?, removeRelate: Boolean) {
        listener?.onRelateRemoved(id, removeRelate)
    }

    // The dy layout's and the multi-sync manager's listeners, answered by this fragment's members
    // (a Fragment cannot take their activity and getRoomId(): Int members itself).
    private val dyLayoutListener = object : ProomDyLayoutManager.Listener {
        // Each member forwards to the same-named fragment member, or to a host call. The
        // properties are read at call time, so they reflect the current host.
        override fun onPlayMediaView(uid: String?, sn: String?, pullUrl: String?, encode: String?, usign: String?, rect: Rect, viewPos: Int, muteAudio: Boolean) =
            onLinkStreamUpdate(uid, sn, pullUrl, encode, usign, rect, viewPos, muteAudio)
        override fun onAudienceClick() = this@LiveProomLinkFragment.onAudienceClick()
        override fun onLoginRequired() { listener?.onLoginRequired() }
        override fun onLinkControl(linkControl: LinkControlBean) = this@LiveProomLinkFragment.onLinkControl(linkControl)
        override fun onMySeatClick() = this@LiveProomLinkFragment.onMySeatClick()
        override fun onPlayVideo(puser: ProomUser?, rect: Rect) = onUserRectChanged(puser, rect)
        override fun showAuthor(auchorBean: AuchorBean) = this@LiveProomLinkFragment.showAuthor(auchorBean)
        override fun onSeatEmptyClick(seat: String, asHost: Boolean, asGuest: Boolean) =
            this@LiveProomLinkFragment.onSeatEmptyClick(seat, asHost, asGuest)
        override fun onVideoInfoChanged(uid: String?, streamBean: FpsInfo?) = this@LiveProomLinkFragment.onVideoInfoChanged(uid, streamBean)
        override fun showAuthorCard(authorBean: AuchorBean?, pRoomPermission: PRoomPermission?) = onAuthorPermission(authorBean, pRoomPermission)
        override val activity: Activity? get() = getActivity2()
        override val isGuestSeat: Boolean get() = this@LiveProomLinkFragment.isGuestSeat()
        override val isHost: Boolean get() = this@LiveProomLinkFragment.isHost()
        override val permission: PRoomPermission? get() = getPermission()
        override val roomId: String? get() = getRoomId2()
        override val isAudienceSeat: Boolean get() = this@LiveProomLinkFragment.isAudienceSeat()
        override val liveId: String? get() = getLiveId()
    }

    private val syncListener = object : ProomMultiSyncManager.Listener {
        override fun updateMultiRoomLink(id: String?, removeRelate: Boolean) = onRelateRemoved(id, removeRelate)
        // A missing or non-numeric room id maps to 0. Example: "1024" gives 1024, "abc" gives 0.
        override fun getRoomId(): Int = listener?.getRoomId()?.toIntOrNull() ?: 0
        override fun onProomInfoUpdated() = onLinkSwitched()
        override fun isBusinessSwitchable(): Boolean = this@LiveProomLinkFragment.isBusinessSwitchable()
        override fun onBusinessChanged() = this@LiveProomLinkFragment.onBusinessChanged()
        override fun setLinkVisible(showLink: Boolean) = this@LiveProomLinkFragment.setLinkVisible(showLink)
    }

    /**
     * Handed to the view model in bindViewModel. The room id and channel come from the host at
     * call time.
     */
    private val roomInfoListener = object : LiveProomLinkViewModel.ProomLinkRoomInfoListener {
        override fun getRoomId(): String? {
            return listener?.getRoomId()
        }

        override fun getChannel(): String? {
            return listener?.getChannel()
        }

        override fun isRoomActive(): Boolean {
            // Active means the host reports the link as visible, false without a host.
            return listener?.isLinkVisible() == true
        }

        override fun onSeiMeta(uid: String?, type: Int, timestamp: Long, meta: ByteArray?) {
        }

        override fun onLinkStreamReady(uid: String?, sn: String?, pullUrl: String?) {
        }

        override fun onRoomRelease() {
        }

        // Searches for a ScrollController on every call, ancestors first and the activity second.
        // The change is skipped when none is found.
        override fun onLinkUserChanged(linkUser: Boolean) {
            var parent = parentFragment
            while (parent != null && parent !is ScrollController) {
                parent = parent.parentFragment
            }
            val controller = (parent as? ScrollController) ?: (activity as? ScrollController)
            controller?.onLinkUserChanged(linkUser)
        }
    }

    private val groupListener = object : LiveProomLinkViewModel.ProomLinkGroupListener {
        // Starts at -1 so the first quality report always differs and is passed on.
        private var lastTxQuality = -1

        override fun isLinkEnabled(): Boolean {
            return checkLinkPermission()
        }

        override fun onUserClicked(uid: String?, displayuid: String?, username: String?, livingJumpId: String?, userBean: AuchorBean?) {
            listener?.onUserClick(uid, displayuid, username, livingJumpId, userBean, false)
        }

        // Always reports the back press as handled.
        override fun onBackPressed(): Boolean {
            return true
        }

        override fun onLinkConfirmed() {
            listener?.onApplyClicked()
        }

        // Non-hosts always pass true as effectAllowed, while hosts depend on the cloud config. The
        // policy then decides whether the host hears onSessionChanged. Example: a non-host calls
        // isAllowedInPartyRoom(false, true).
        override fun onLinkStarted() {
            val host = isHost()
            val effectAllowed = !host || KtvCloudConfig.isSingingRecognitionEnabled()
            if (!VoiceRoomSongRecognitionLifecyclePolicy.isAllowedInPartyRoom(host, effectAllowed)) {
                return
            }
            listener?.onSessionChanged()
        }

        // Uses the same policy gate as onLinkStarted. Past it the host is told the link stopped.
        // Hosts stop there, and other users reload the apply count only when they are not on a
        // guest seat and hold link-manage permission.
        override fun onLinkReleased() {
            val host = isHost()
            val effectAllowed = !host || KtvCloudConfig.isSingingRecognitionEnabled()
            if (!VoiceRoomSongRecognitionLifecyclePolicy.isAllowedInPartyRoom(host, effectAllowed)) {
                return
            }
            listener?.onLinkStopped()
            if (host) {
                return
            }
            if (!isGuestSeat() && PRoomPermission.hasLinkManagePermission(permissionManager.permission)) {
                loadLinkApplies()
            }
        }

        // Duplicate values are suppressed. Example: reports 3, 3, 4 notify for 3 and 4 only, and
        // each notification goes to both onTxQualityChanged and onNetworkQuality.
        override fun onTxQuality(quality: Int) {
            if (lastTxQuality != quality) {
                listener?.onTxQualityChanged(quality)
                notifyNetworkQuality(quality)
                lastTxQuality = quality
            }
        }

        override fun onLargeSubtitleSelected() {
            listener?.onLinkReset()
        }

        override fun onLinkInterrupted() {
            listener?.onLoginRequired()
        }

        // 宿主要求登录且当前未登录时先引导登录
        private fun checkLinkPermission(): Boolean {
            val hostListener = listener
            // Returns false only when a host exists, its link role is 0 and nobody is logged in.
            // Without a host it returns true.
            if (hostListener != null && hostListener.getLinkRole() == 0 && !UserUtilsLite.isLogin()) {
                listener?.onLoginRequired()
                return false
            }
            return true
        }
    }
}
