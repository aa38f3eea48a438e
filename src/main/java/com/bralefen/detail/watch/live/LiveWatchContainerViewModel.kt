/*
 * Drives one live room inside a watch container: it merges the container's visibility, the watch
 * lifecycle, the fetched feed, pause, background and privacy flags into businessState, and derives
 * watching, scaling, audio and loading flows from it. Callers push state through setters and the
 * container-state calls, while fragments collect the read-only flows and the event buffers fed by
 * the emit helpers. Two collectors started at init keep the room in step: one resets feed and
 * lifecycle to LOADING whenever the container hides, pauses in preview or goes to background, and
 * one polls the live status every 20 seconds while the business state is PRE.
 */
package com.bralefen.detail.watch.live

import android.app.Application
import android.graphics.Rect
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.LiveFeedExt
import com.bralefen.detail.WatchConfig
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveVideoScalePolicy
import com.bralefen.detail.watch.live.biz.core.getFeedInfo
import com.bralefen.detail.watch.live.biz.dy.event.DyProomLayoutEvent
import com.bralefen.detail.watch.live.dyview.event.DyRoomEvent
import com.bralefen.detail.watch.live.dyview.event.DyViewEvent
import com.bralefen.detail.watch.live.event.LoginEvent
import com.bralefen.detail.watch.live.event.WatchContainerEvent
import com.bralefen.detail.watch.live.preview.batchCheckLiveStatus
import com.bralefen.detail.watch.simple.SelectFeedAudioSwitchHolder
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.user.UserUtilsLite
import com.engine.logfile.logMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 直播 Container 级 ViewModel。
 */
class LiveWatchContainerViewModel(
    val liveWatch: LiveWatch,
    app: Application,
    private val containerManager: LiveWatchContainerStateManagerImpl = LiveWatchContainerStateManagerImpl()
) : AndroidViewModel(app) {
    /**直播的生命周期*/
    val watchState = MutableStateFlow(LiveWatchState.LOADING)

    /**
     * Also read as bindVolPanelVisible below: true lets a VISIBLE container count as watching
     * while watchState is not yet WATCHING.
     */
    val preVisible = MutableStateFlow(false)

    companion object

    val relateId = liveWatch.relateId
    val containerState = containerManager.getState()

    /**
     * Filled by checkLiveState and cleared to null by resetToLoading; only a LiveFeed value counts
     * as having a feed.
     */
    val feedFlow = MutableStateFlow<BaseFocusFeed?>(null)
    val simplePreview = MutableStateFlow(liveWatch.simplePreview)
    val closed = MutableStateFlow(false)
    /**
     * True while a privacy stream is not yet authorized, which holds businessState at NOT_READY;
     * set by checkLiveState and cleared by onPrivacyAuthorized.
     */
    val streamReady = MutableStateFlow(false)

    private var previewFlow: MutableStateFlow<Boolean>? = null

    /**
     * Mirrored into pendingFlag by setHasPending so the plain getter and the pausePreState flow
     * stay in step.
     */
    private var hasPending = false
    private val pendingFlag = MutableStateFlow(false)

    private val pauseFlow = MutableStateFlow(false)

    val backgroundFlow = MutableStateFlow(false)

    /**
     * True only when previewing, paused and nothing is pending; a true value holds businessState
     * at NOT_READY and triggers resetToLoading.
     */
    val pausePreState: Flow<Boolean> = combine(
        pauseFlow, simplePreview, pendingFlag
    ) { pause, preview, pending ->
        preview && pause && !pending
    }
    private var permission: PRoomPermission? = null
    private var commonEventData: LiveRoomCommonEventData? = null

    /**
     * Set by markVisibleTime and consumed once by consumeVisibleDelay.
     */
    private var visibleTime: Long? = null

    /**
     * No replay and a 1000-slot buffer that drops the oldest event, so tryEmit never fails, but a
     * collector attached after an emit misses it.
     */
    private val loginEvents =
        MutableSharedFlow<LoginEvent>(
            replay = 0,
            extraBufferCapacity = 1000,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    /**
     * Exposes the same mutable flow, so outside code may emit into it too.
     */
    val loginEventsPublic: MutableSharedFlow<LoginEvent> = loginEvents

    private val viewEvents = MutableSharedFlow<DyViewEvent>(
        replay = 0,
        extraBufferCapacity = 100,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val viewEventsPublic: MutableSharedFlow<DyViewEvent> = viewEvents

    /**
     * Uses the array form of combine because the typed overloads stop at five flows, so the casts
     * below depend on the order of this list.
     */
    val businessState: StateFlow<BusinessState> = combine<Any?, BusinessState>(
        watchState,
        containerState,
        feedFlow,
        pausePreState,
        simplePreview,
        backgroundFlow,
        preVisible,
        streamReady
    ) { args ->
        val watch = args[0] as LiveWatchState
        val container = args[1] as LiveWatchContainerState
        val feed = args[2] as BaseFocusFeed?
        val pause = args[3] as Boolean
        val isPre = args[4] as Boolean
        val background = args[5] as Boolean
        val bindVolPanelVisible = args[6] as Boolean
        val streamReady = args[7] as Boolean
        val hasFeed = feed is LiveFeed
        //pRoom 场景下不判断观看状态
        val ready =
            (feed is LiveFeed && feed.isPRoom) || (container == LiveWatchContainerState.VISIBLE
                    && (watch == LiveWatchState.WATCHING || bindVolPanelVisible)
                    && hasFeed
                    && !pause
                    && !background
                    && !streamReady)
        // PRE needs both readiness and simple preview; a ready non-preview room is NORMAL.
        when {
            !ready -> BusinessState.NOT_READY
            isPre -> BusinessState.PRE
            else -> BusinessState.NORMAL
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, BusinessState.NOT_READY)
    val goBackToPre = businessState.map { it.isNormal() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Only the visibility half of businessState's test, with no feed, pause, background or privacy
     * checks, so it can be true while businessState is NOT_READY.
     */
    val mainWatchingState = combine(watchState, containerState, preVisible) { watch, container, bindVisible ->
        container == LiveWatchContainerState.VISIBLE && (watch == LiveWatchState.WATCHING || bindVisible)
    }.distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * True only when the LiveWatch enables goBackToPre and the business state is NORMAL.
     */
    val backToPreState = businessState.map {
        liveWatch.goBackToPre && it == BusinessState.NORMAL
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val blockedFlow = MutableStateFlow(false)

    private val blockedInput = MutableStateFlow(false)

    /**
     * Read-only view of blockedInput; blockedFlow, set by setBlocked, stays private, and either
     * one disables scaling.
     */
    val blockedState: StateFlow<Boolean> = blockedInput

    val scalePolicy = combine(
        feedFlow,
        businessState,
        mainWatchingState,
        blockedFlow,
        blockedState
    ) { feed, state, watchState, blocked, blockedInput ->
        val liveFeed = feed as? LiveFeed
        // Scaling needs a normal, watched, unblocked plain video room, excluding party rooms,
        // audio mode and PK, plus the per-user config switch; maxScale always comes from config.
        val enabled = liveFeed != null && state == BusinessState.NORMAL && watchState && !blocked && !blockedInput &&
                !liveFeed.isPRoom && !liveFeed.isAudioMode() && !liveFeed.hasPk() &&
                WatchConfig.isVideoScaleEnabled(UserUtilsLite.getUserId())
        LiveVideoScalePolicy(enabled = enabled, maxScale = WatchConfig.getVideoScaleY())
    }.distinctUntilChanged()
        .stateIn(viewModelScope, SharingStarted.Eagerly, LiveVideoScalePolicy.getDefault())

    /**
     * In simple preview the global audio switch must also be on; otherwise audio follows
     * mainWatchingState alone.
     */
    val audioOnState = combine(mainWatchingState, simplePreview, SelectFeedAudioSwitchHolder.getAudioSwitchFlow()) { visible, preview, audioOn ->
        if (preview) visible && audioOn else visible
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val roomEvents = MutableSharedFlow<DyRoomEvent>(
        replay = 0,
        extraBufferCapacity = 100,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    private val proomLayoutEvents = MutableSharedFlow<DyProomLayoutEvent>(
        replay = 0,
        extraBufferCapacity = 100,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val proomLayoutEventsPublic: SharedFlow<DyProomLayoutEvent> = proomLayoutEvents
    val roomEventsPublic: SharedFlow<DyRoomEvent> = roomEvents

    private val containerEvents = MutableSharedFlow<WatchContainerEvent>(
        replay = 0,
        extraBufferCapacity = 100,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val containerEventsPublic: SharedFlow<WatchContainerEvent> = containerEvents

    /** True once a party room's business is ready: its watch state does not wait for the player. */
    val proomWatchReady: StateFlow<Boolean> = businessState.map {
        // Reads feedFlow's current value instead of combining it, so it is recomputed only when
        // businessState emits.
        it == BusinessState.NORMAL && (feedFlow.value as? LiveFeed)?.isPRoom == true
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val pageResume = MutableStateFlow(false)

    /** The watch list came back to this page (true), cleared a second after the page resumes. */
    fun setPageResume(resume: Boolean) {
        pageResume.value = resume
    }

    private var liveStateJob: Job? = null

    val lowLatencyFlow = MutableStateFlow(false)
    private val landscapeFlow = MutableStateFlow(false)
    val landscapePublic: StateFlow<Boolean> = landscapeFlow

    /**
     * Runs after the property initializers above, so businessState already exists when the status
     * poller starts collecting it; both collectors live until viewModelScope is cancelled.
     */
    init {
        resetToLoading(viewModelScope)
        checkLiveStatusWhenPreVisible(viewModelScope)
    }

    fun getPermission() = permission

    private fun resetToLoading(scope: CoroutineScope): Job = scope.launch {
        // combine re-emits on every change, so each new true value clears the feed again, e.g.
        // toggling background while hidden.
        combine(containerState, pausePreState, backgroundFlow) { containerState, pause, background ->
            containerState == LiveWatchContainerState.HIDE || pause || background
        }.filter { it }.collect {
            feedFlow.value = null
            watchState.value = LiveWatchState.LOADING
        }
    }

    fun getPreviewFlow(): MutableStateFlow<Boolean>? = previewFlow

    fun setPreviewFlow(flow: MutableStateFlow<Boolean>?) {
        previewFlow = flow
    }

    fun markVisibleTime() {
        visibleTime = SystemClock.elapsedRealtime()
    }

    fun emitViewEvent(event: DyViewEvent) {
        viewEvents.tryEmit(event)
    }

    /**
     * tryEmit on these DROP_OLDEST buffers never suspends or fails; events emitted with no
     * collector are lost.
     */
    private fun emitProomLayoutEvent(event: DyProomLayoutEvent) {
        proomLayoutEvents.tryEmit(event)
    }

    private fun emitRoomEvent(event: DyRoomEvent) {
        roomEvents.tryEmit(event)
    }

    fun getHasPending(): Boolean = hasPending

    fun setHasPending(pending: Boolean) {
        hasPending = pending
        pendingFlag.value = pending
    }

    fun consumeVisibleDelay(): Long {
        // Returns what remains of a 2000 ms wait since markVisibleTime and clears the mark, e.g.
        // 500 ms elapsed gives 1500, 2500 ms gives 0, and no mark gives 0.
        return visibleTime?.let { start ->
            visibleTime = null
            (2000L - (SystemClock.elapsedRealtime() - start)).coerceAtLeast(0L)
        } ?: 0L
    }

    fun setPermission(newPermission: PRoomPermission?) {
        permission = newPermission
    }

    fun resumePlayback() {
        pauseFlow.value = false
        // Clears the pause and moves the container to PEEKING, the only state in which isPlaying
        // returns true.
        containerManager.peek()
    }

    fun setPauseFlow(pause: Boolean) {
        pauseFlow.value = pause
    }

    fun setBackground(pause: Boolean) {
        // A true background flag holds businessState at NOT_READY and triggers resetToLoading.
        backgroundFlow.value = pause
    }

    fun setBlocked(blocked: Boolean) {
        // A true blocked flag disables video scaling only.
        blockedFlow.value = blocked
    }

    fun emitLoginSuccess() {
        loginEvents.tryEmit(LoginEvent.LoginSuccessEvent)
    }

    fun getCommonEventData(): LiveRoomCommonEventData? = commonEventData

    fun setCommonEventData(data: LiveRoomCommonEventData?) {
        commonEventData = data
    }


    fun setSimplePreview(isPre: Boolean) {
        // Switches businessState between PRE and NORMAL and makes audioOnState depend on the
        // global switch.
        simplePreview.value = isPre
    }

    fun resetAudioSwitch() {
        SelectFeedAudioSwitchHolder.resetAudioSwitch()
    }

    fun setLowLatency(lowLatency: Boolean) {
        lowLatencyFlow.value = lowLatency
    }

    fun setBlockedInput(blockedInput: Boolean) {
        this.blockedInput.value = blockedInput
    }

    fun sendUpdateMiniLayout() {
        emitRoomEvent(DyRoomEvent.UpdateMiniLayoutEvent)
    }

    fun sendMultiRoomLinkId(id: String?, removeRelate: Boolean) {
        emitRoomEvent(DyRoomEvent.UpdateMultiRoomLinkIdEvent(id, removeRelate))
    }

    fun setLandscape(isLand: Boolean) {
        landscapeFlow.value = isLand
    }

    fun sendProomPermission(pRoomPermission: PRoomPermission) {
        emitRoomEvent(DyRoomEvent.UpdateProomPermissionEvent(pRoomPermission))
    }

    fun onAudioVolumeIndication(speakers: Array<IMineRtcListener.AudioVolumeInfo>?, totalVolume: Int) {
        emitRoomEvent(DyRoomEvent.OnAudioVolumeIndicationEvent(speakers, totalVolume))
    }

    fun syncProomUsers(proomUsers: ProomUsers?) {
        emitRoomEvent(DyRoomEvent.SyncProomUsersEvent(proomUsers))
    }

    fun onProomUsersFollowStateUpdate() {
        emitRoomEvent(DyRoomEvent.ProomUsersFollowStateUpdateEvent)
    }

    fun onSeatUserClick(puser: ProomUser?, type: Int) {
        emitProomLayoutEvent(DyProomLayoutEvent.SeatUserClickEvent(puser, type))
    }

    fun onSeatMuteControlClick(linkControl: LinkControlBean) {
        emitProomLayoutEvent(DyProomLayoutEvent.SeatMuteControlClickEvent(linkControl))
    }

    fun onSeatEmptyClick(seat: String, asHost: Boolean, asGuest: Boolean) {
        emitProomLayoutEvent(DyProomLayoutEvent.SeatEmptyClickEvent(seat, asHost, asGuest))
    }

    fun onAudienceClick() {
        emitProomLayoutEvent(DyProomLayoutEvent.AudienceClickEvent)
    }

    fun onContributeClick(uid: String) {
        emitProomLayoutEvent(DyProomLayoutEvent.ContributeClickEvent(uid))
    }

    fun onFollowClick(uid: String, userIcon: String?) {
        emitProomLayoutEvent(DyProomLayoutEvent.FollowClickEvent(uid, userIcon))
    }

    fun onVideoInfoChanged(uid: String?, streamBean: FpsInfo?) {
        emitProomLayoutEvent(DyProomLayoutEvent.ChangeVideoInfoEvent(uid, streamBean))
    }

    fun onPlayVideo(puser: ProomUser?, rect: Rect) {
        emitProomLayoutEvent(DyProomLayoutEvent.PlayVideoEvent(puser, rect))
    }

    fun onPlayMediaView(
        uid: String?,
        sn: String?,
        pullUrl: String?,
        encode: String?,
        usign: String?,
        rect: Rect,
        viewPos: Int,
        muteAudio: Boolean
    ) {
        emitProomLayoutEvent(
            DyProomLayoutEvent.PlayMediaViewEvent(
                uid,
                sn,
                pullUrl,
                encode,
                usign,
                rect,
                viewPos,
                muteAudio
            )
        )
    }

    fun onSelectProomUser(authorUid: String, select: Boolean) {
        emitRoomEvent(DyRoomEvent.SelectProomUserEvent(authorUid, select))
    }

    fun onClearSelectProomUser() {
        emitRoomEvent(DyRoomEvent.ClearSelectProomUserEvent)
    }

    fun onStopStateManager() {
        containerManager.preview()
    }

    fun onRecaleSize() {
        emitRoomEvent(DyRoomEvent.RecaleSizeEvent)
    }

    fun onPause() {
        // HIDE makes resetToLoading clear the feed and return the lifecycle to LOADING.
        containerManager.hide()
    }

    fun onDetach() {
        // Sets VISIBLE, which with a feed and WATCHING state can make businessState ready.
        containerManager.show()
    }

    fun setPrimary(asPrimary: Boolean) {
        containerManager.setPrimary(asPrimary)
    }

    fun isPlaying() = containerManager.isPeeking()

    fun markPreVisible() {
        preVisible.value = true
    }

    fun markWatching() {
        // Only LOADING moves to WATCHING, so a FINISH state is not overwritten.
        if (watchState.value == LiveWatchState.LOADING) {
            watchState.value = LiveWatchState.WATCHING
        }
    }

    fun markFinished() {
        watchState.value = LiveWatchState.FINISH
    }

    fun isFinished(): Boolean {
        return watchState.value == LiveWatchState.FINISH
    }

    fun getFeed(): BaseFocusFeed? = feedFlow.value

    /**隐私直播鉴权通过后放开视频流*/
    fun onPrivacyAuthorized(
        sn: String?,
        m3u8: String?,
        channel: String?,
        usign: String?,
        videoUrl: String?,
        encode: String?
    ) {
        // Lifts the privacy block on businessState at once and marks the held feed's privacy info
        // as authorized in place.
        streamReady.value = false
        val feed = getFeed()
        if (feed is LiveFeed) {
            feed.privacy_info?.authorized = "Y"
        }
    }

    fun sendH5Call(method: String?, callback: String?, result: JSONObject?) {
        emitContainerEvent(WatchContainerEvent.H5CallEvent(method, callback, result))
    }

    fun emitContainerEvent(event: WatchContainerEvent) {
        containerEvents.tryEmit(event)
    }

    fun checkLiveState() {
        // Only one fetch runs at a time; a call while one is active is dropped, not queued.
        val job = liveStateJob
        if (job?.isActive == true) {
            return
        }
        liveStateJob = viewModelScope.launch {
            val result = getFeedInfo(liveWatch.relateId)
            val data = result.getData().apply {
                // Only a LiveFeed is patched; null or other data passes through unchanged.
                val liveFeed = this as? LiveFeed ?: return@apply
                // The outer feed's subtitle and three business levels are copied only when the
                // outer feed has a subtitle.
                liveWatch.liveFeed?.let { outerFeed ->
                    outerFeed.feed_ext?.sub_title_name?.let { subTitleName ->
                        val feedExt = liveFeed.feed_ext
                        if (feedExt == null) {
                            // Builds a fresh extension holding just the subtitle, with empty lists
                            // and defaults elsewhere.
                            liveFeed.feed_ext = LiveFeedExt(
                                emptyList(), emptyList(), null, emptyList(),
                                subTitleName, "", 1, 0, null
                            )
                        } else {
                            liveFeed.feed_ext = feedExt.copy(sub_title_name = subTitleName)
                        }
                        liveFeed.business_level_1 = outerFeed.business_level_1
                        liveFeed.business_level_2 = outerFeed.business_level_2
                        liveFeed.business_level_3 = outerFeed.business_level_3
                    }
                }
            }
            feedFlow.value = data

            // Anything other than a LiveFeed, including null, marks the room closed.
            val isClose = data !is LiveFeed
            logMessage("LiveWatchContainer", "checkLiveState,getFeedInfo,id:${liveWatch.relateId} isClose:$isClose")
            closed.value = isClose
            if (data is LiveFeed) {
                val isStreamPrivacy = data.isPrivacy()
                val pass = data.privacy_info?.isAuthorized() ?: false
                // Only a LiveFeed updates streamReady; on a closed result the previous value
                // stays.
                streamReady.value = isStreamPrivacy && !pass
            }
        }

    }

    /**每20秒检查一次直播状态，直到直播关闭*/
    private suspend fun checkLiveStatus() {
        // A missing id or status 0 means finished; the loop sets closed on every pass and ends on
        // the first finished result.
        var snIds = batchCheckLiveStatus(listOf(liveWatch.relateId))
        while (true) {
            val status = snIds[liveWatch.relateId] ?: 0
            val isFinish = status == 0
            logMessage("LiveWatchContainer", "checkLiveStatus,id:${liveWatch.relateId} isClose:$isFinish")
            closed.value = isFinish
            if (isFinish) {
                break
            }
            // Polls every 20 seconds while the status stays non-zero.
            delay(20 * 1000)
            snIds = batchCheckLiveStatus(listOf(liveWatch.relateId))
        }
    }

    private fun checkLiveStatusWhenPreVisible(scope: CoroutineScope): Job = scope.launch {
        // collectLatest cancels a running poll when the state leaves PRE, at its next delay or
        // suspending call, and starts a fresh one on re-entry.
        businessState.map { it == BusinessState.PRE }.distinctUntilChanged().collectLatest {
            if (it) {
                checkLiveStatus()
            }
        }
    }
}

fun LiveFeed.hasPk() : Boolean {
    // PK counts if the extension has PK entries or the base feed carries a PK status or a
    // non-empty PK id.
    val hasPkExt = feed_ext?.pk_info?.isNotEmpty() == true
    val hasPkBase = pkStatus != null || !pkId.isNullOrEmpty()
    return hasPkExt || hasPkBase
}
