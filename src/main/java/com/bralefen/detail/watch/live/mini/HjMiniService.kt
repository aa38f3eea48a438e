/*
 * Shows a live room in a floating mini window and keeps that window open until the room ends, the
 * user closes or expands it, or the service is stopped. The companion's startService packs the
 * room and UI arguments into an Intent. onStartCommand reads them once per run, builds the
 * LiveWatchRender and FloatingViewHolder, and starts coroutines on lifecycleScope: render-info
 * widgets, room sync for proom rooms, a 10-second live-status poll, and a feed fetch used later
 * for the watch-time report. Widget size changes flow through sizeFlow into resizeFloat. onDestroy
 * tears all of this down and reports watch time unless isRoomKept was set.
 */
package com.bralefen.detail.watch.live.mini

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Binder
import android.os.IBinder
import android.os.Parcelable
import android.os.PowerManager
import android.os.SystemClock
import android.text.TextUtils
import android.util.Size
import android.widget.FrameLayout
import androidx.core.content.IntentCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import com.engine.logfile.logMessage
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.WatchEventHelper
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.live.AudioWaveRoomSessionSnapshot
import com.bralefen.detail.watch.live.LiveWatchRender
import com.bralefen.detail.watch.live.biz.core.getFeedInfo
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.dy.DyWidgetManager
import com.bralefen.detail.watch.live.dy.SimpleLiveWidgetListener
import com.bralefen.detail.watch.live.preview.batchCheckLiveStatus
import com.bralefen.detail.watch.live.sync.buildSyncKeys
import com.bralefen.detail.watch.live.sync.RoomSync
import com.bralefen.imchat.utils.ImChatUitl
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpListener
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.user.UserUtilsLite
import com.bralefen.video_render.engine.VideoRenderEngine
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.parcelize.Parcelize
import kotlin.coroutines.resume

class HjMiniService : LifecycleService() {

    /**
     * Acquired in onCreate without a timeout, so it stays held until onDestroy releases it.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    internal var floatingViewHolder: FloatingViewHolder? = null
    internal var liveWatchRender: LiveWatchRender? = null

    /**
     * Initial window sizes in pixels (100x180 dp portrait, 180x100 dp landscape); one is chosen
     * from KEY_IS_VIDEO_LAND only when the holder is first created.
     */
    private val portraitSize = Size(ImChatUitl.dip2px(100f), ImChatUitl.dip2px(180f))
    private val landscapeSize = Size(ImChatUitl.dip2px(180f), ImChatUitl.dip2px(100f))

    internal var liveWatch: LiveWatch? = null
    /**
     * Never reassigned here, so LiveWatchRender and DyWidgetManager always get position 0.
     */
    private var watchIndex = 0
    /**
     * Lets onExpand act only once, so repeated expand taps launch stopSelf a single time; each
     * accepted start command resets it to false.
     */
    private var isClosing = false
    private var tag = ""
    /**
     * Read from the start intent and copied into the watch-time event as referer and playType,
     * with null sent as an empty string.
     */
    private var firstSource: String? = ""
    private var playType: String? = ""
    internal var audioWaveSession: AudioWaveRoomSessionSnapshot? = null
    private var liveFeed: LiveFeed? = null

    /*为 true 时销毁不上报观看时长*/
    internal var isRoomKept = false
    private var isShowing = false
    private var isDismissed = false
    /**
     * Set by prepareRoomSync. It is cleared by releaseRoomSync when the service scope completes,
     * and again in onDestroy.
     */
    private var roomSync: RoomSync? = null
    /**
     * Non-null once room sync is set up, so a second initRoomSync call returns early; onDestroy
     * cancels it.
     */
    private var serviceScope: CoroutineScope? = null

    /**
     * Latest widget size from widgetListener. The 0x0 start value is ignored by handleSizeChange,
     * and a StateFlow does not re-emit an equal Size, so a repeated size does not resize again.
     */
    internal val sizeFlow = MutableStateFlow(Size(0, 0))

    internal val widgetListener = object : SimpleLiveWidgetListener() {
        override fun onSizeChanged(width: Int, height: Int) {
            sizeFlow.value = Size(width, height)
        }
    }

    /**
     * Runs in lifecycleScope, so size collection stops when the service lifecycle is destroyed.
     */
    init {
        lifecycleScope.launch {
            sizeFlow.collect { originSize ->
                handleSizeChange(originSize)
            }
        }
    }

    private fun handleSizeChange(originSize: Size) {
        // A zero side means no real size yet, and a zero width would also make fitToPortraitWidth
        // divide by zero.
        if (originSize.width == 0 || originSize.height == 0) {
            return
        }
        floatingViewHolder?.resizeFloat(fitToPortraitWidth(originSize))
    }

    /**
     * Keeps the aspect ratio at a width of 180 and truncates the height. For example, 360x640
     * gives ratio 2.0 and height 320, so the result is 180x320; 1280x720 gives ratio 7.11 and
     * height 101.25, so the result is 180x101.
     */
    fun fitToPortraitWidth(size: Size): Size {
        val ratio = size.width.toFloat() / 180
        val targetHeight = (size.height / ratio).toInt()
        return Size(180, targetHeight)
    }

    /**
     * An extension on the caller's scope, so the widget coroutine is a child that ends when that
     * scope is cancelled. The render is prepared and joined first when needed. After preparation
     * liveWatchRender must exist with a surface, or the !! throws.
     */
    internal fun CoroutineScope.startDyWidget(
        containerRoot: FrameLayout,
        filterWidgetFlow: Flow<List<WatchRenderInfo>>
    ) {
        launch {
            if (liveWatchRender?.isPrepared != true) {
                liveWatchRender?.prepareRender(containerRoot)?.join()
            }
            val dyWidgetManager = DyWidgetManager(
                liveWatchRender?.widget,
                liveWatch?.authorId,
                liveWatchRender?.surface!!,
                currentMainRect = { surfaceRect() },
                position = watchIndex,
                rootView = containerRoot
            )
            // Runs on both cancellation and normal completion, so the manager is destroyed
            // whenever this widget coroutine ends.
            this.coroutineContext[Job]?.invokeOnCompletion {
                dyWidgetManager.onDestroy()
            }
            // renderInfoFlow is a StateFlow, so this collect never finishes by itself; the manager
            // lives until the scope is cancelled.
            filterWidgetFlow.collect { dyWidgetManager.setRenderInfos(it) }
        }
    }

    /**
     * A rectangle at the origin with the surface's size, or an empty Rect when there is no render
     * or surface. It is passed as a lambda so DyWidgetManager reads the current size on each call.
     */
    private fun surfaceRect() = liveWatchRender?.surface?.run {
        Rect(0, 0, getWidth(), getHeight())
    } ?: Rect()

    private fun handleRenderInfo(container: FrameLayout): Job = lifecycleScope.launch {
        val wrapRectFlow = renderInfoFlow
            .mapNotNull { renderInfoList -> if (renderInfoList.isEmpty()) null else surfaceRect() }
            .stateIn(this, SharingStarted.Eagerly, Rect())
        // collectLatest cancels the previous block when the value changes, and coroutineScope
        // keeps the block waiting on its widget child. A widget therefore runs while the value is
        // true and is destroyed when it turns false. Because the value comes from a StateFlow,
        // only changes between empty and non-empty restart it.
        hasRenderInfoFlow.collectLatest { hasRenderInfo ->
            coroutineScope {
                if (hasRenderInfo) {
                    startDyWidget(container, renderInfoFlow)
                }
            }
        }
    }

    private fun initRoomSync(proomId: String?) {
        lifecycleScope.launch {
            if (serviceScope != null) {
                return@launch
            }
            val job = coroutineContext[Job]
            // The SupervisorJob is a child of this launch, so this job stays active until
            // serviceScope is cancelled, and one failing sync child does not cancel its siblings.
            val serviceScope = CoroutineScope(SupervisorJob(parent = job) + Dispatchers.Main)
            observeRoomSync(prepareRoomSync(serviceScope, proomId).getSyncStates(), proomId)
            // prepareRoomSync has already stored roomSync, so this safe call reaches the new
            // instance.
            roomSync?.markInRoomTime()
            this@HjMiniService.serviceScope = serviceScope
        }
    }

    private fun observeRoomSync(
        syncKeysFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>,
        proomId: String?,
    ) {
        // Collects in lifecycleScope rather than serviceScope, so observation lasts until the
        // service lifecycle ends.
        lifecycleScope.launch {
            syncKeysFlow.collect { map ->
                handleSyncKey(map, proomId)
            }
        }
    }

    private fun prepareRoomSync(serviceScope: CoroutineScope, proomId: String?): RoomSync {
        val relateId = liveWatch?.relateId ?: ""
        val authorId = liveWatch?.authorId ?: ""
        // No replay, so collectors only see values sent after they subscribe. Up to 100 values are
        // buffered, and when the buffer is full the oldest is dropped instead of suspending the
        // sender.
        val valuesFlow =
            MutableSharedFlow<SyncValue>(
                replay = 0,
                extraBufferCapacity = 100,
                onBufferOverflow = BufferOverflow.DROP_OLDEST
            )

        val roomSync = RoomSync(relateId, valuesFlow, serviceScope)
        // When the service scope is cancelled, sync ends and the field is cleared; here this is
        // the service, since the lambda has no receiver.
        serviceScope.coroutineContext[Job]?.invokeOnCompletion {
            releaseRoomSync(roomSync, this)
        }
        serviceScope.launch {
            // The third argument is true only when a proom id is present.
            roomSync.startSync(buildSyncKeys(relateId, authorId, !proomId.isNullOrEmpty(), proomId, false, false), true)
        }
        this.roomSync = roomSync
        return roomSync
    }

    private fun releaseRoomSync(roomSync: RoomSync, service: HjMiniService) {
        roomSync.endSync()
        service.roomSync = null
    }

    private fun reportWatchTime() {
        // Milliseconds since the shared lastEnterTime, sent as whole seconds. For example, 95,400
        // ms is reported as 95.
        val watchTime = (SystemClock.elapsedRealtime() - lastEnterTime)
        // Nothing is reported until the getFeedInfo coroutine has stored a LiveFeed.
        liveFeed?.let {
            val watchEvents = WatchEventHelper.getInstance().buildCommonEventData(it, false).copy(
                referer = firstSource ?: "",
                playType = playType ?: "",
                rankNum = liveWatch?.rankNum ?: -1,
                posLabel = liveWatch?.corner_upper_half_id,
                posUrl = liveWatch?.corner_left_id,
            )
            if (watchEvents != null) {
                FinderEventsManager.reportLiveWatchTime(
                    watchEvents,
                    watchTime / 1000,
                    true
                )
            }
        }
    }

    override fun stopService(name: Intent?): Boolean {
        // Clears the running flag before delegating, so a later start command is accepted.
        isServiceRunning = false
        return super.stopService(name)
    }

    fun closeFloatingWindow(leaveRoom: Boolean) {
        // Releases the render surface to VideoRenderEngine before dismissing the window. Close,
        // sync, poll and onDestroy all call this, so it can run more than once per instance.
        liveWatchRender?.surface?.let {
            VideoRenderEngine.releaseSurface(it, true)
        }
        floatingViewHolder?.dismiss()
        isShowing = false
        isDismissed = true
    }

    private fun handleSyncKey(
        map: Map<SyncKey.KeyOfSyncKey, SyncValue>,
        proomId: String?
    ) {
        val realKeys =
            map[SyncKey.KeyOfSyncKey.REAL_KEYS]?.bean as? List<String>
        val hjRealKeys =
            map[SyncKey.KeyOfSyncKey.HJ_REAL_KEYS]?.bean as? List<String>
        // Both lists must be present and lack their id: authorId is missing from REAL_KEYS and
        // proomId is missing from HJ_REAL_KEYS. If a list is absent, the comparison is null rather
        // than false, and nothing closes.
        if (realKeys?.contains(liveWatch?.authorId) == false && hjRealKeys?.contains(proomId) == false) {
            val onStageStateChange = map[SyncKey.KeyOfSyncKey.ON_STAGE_STATE_CHANGE]
            if (onStageStateChange != null) {
                // Only a Boolean bean equal to true closes the window; any other value or type is
                // ignored.
                val closeFloatingWindow = onStageStateChange.bean as? Boolean == true
                if (closeFloatingWindow) {
                    closeFloatingWindow(true)
                    stopSelf()
                }
            }
        }
    }

    /**
     * Checks once right away, then every 10 seconds until lifecycleScope is cancelled. Proom rooms
     * ask queryProomExist; other rooms use batchCheckLiveStatus, where a missing entry counts as
     * status 0, which means closed.
     */
    private suspend fun checkLiveStatus(isProom: Boolean) {
        val ids = listOf(liveWatch?.relateId ?: "")
        while (true) {
            val isClose = if (isProom) {
                !queryProomExist(liveWatch?.relateId ?: "")
            } else {
                val statusMap = batchCheckLiveStatus(ids)
                val status = statusMap[liveWatch?.relateId ?: ""] ?: 0
                status == 0
            }
            if (isClose) {
                closeFloatingWindow(true)
                stopSelf()
            }
            delay(10 * 1000)
        }
    }

    /**
     * Turns the callback request into a suspend call. An empty id returns false without a request,
     * a non-null parsed response means the room exists, and a failure means it does not.
     */
    private suspend fun queryProomExist(relatedId: String): Boolean =
        suspendCancellableCoroutine { cancellableContinuation ->
            if (TextUtils.isEmpty(relatedId)) {
                cancellableContinuation.resume(false)
                return@suspendCancellableCoroutine
            }
            val modelRequestListener = object : com.bralefen.network.Request.ModelRequestListener<BaseFocusFeed> {
                override fun onAsyncResponse(response: BaseFocusFeed?) {}

                override fun onResponse(response: BaseFocusFeed?) {
                    cancellableContinuation.resume(response != null)
                }

                override fun onFailure(e: com.bralefen.network.HttpError?, errno: Int, msg: String?, response: BaseFocusFeed?) {
                    cancellableContinuation.resume(false)
                }
            }
            val request =
                ModelAdapterRequest(0, HttpConstant.FEED.FEED_INFO, modelRequestListener)
            request.setParser(
                BaseFocusFeed.FocusFeedParser()
            )
            request.addGetParameter("relateid", relatedId)
            request.addGetParameter("privacy", "Y")
            HttpClient.executeAsync(request)
        }

    override fun onBind(intent: Intent): IBinder {
        // LifecycleService needs super.onBind for its lifecycle events; the returned LocalService
        // has no members.
        super.onBind(intent)
        logMessage(TAG, "onBind:$this")
        return binder
    }

    /**
     * 绑定本服务时返回的 Binder
     */
    inner class LocalService : Binder() {
    }

    private val binder = LocalService()

    /**
     * onExpand sets isRoomKept so onDestroy skips the report. onClose closes the window first and
     * then stops the service.
     */
    private val floatingListener = object : FloatingViewHolder.Listener {
        override fun onExpand() {
            if (isClosing) {
                return
            }
            isClosing = true
            lifecycleScope.launch {
                isRoomKept = true
                stopSelf()
            }
        }

        override fun onClose() {
            lifecycleScope.launch {
                closeFloatingWindow(true)
                stopSelf()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // Keeps the screen on and bright while the service exists; the tag only labels the lock.
        wakeLock =
            powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "MyApp:KeepScreenOn"
            )
        wakeLock?.apply {
            acquire()
        }
    }

    override fun onDestroy() {
        audioWaveSession = null
        isServiceRunning = false
        closeFloatingWindow(true)
        wakeLock?.apply {
            if (isHeld) wakeLock?.release()
        }
        // Cancelling the scope triggers releaseRoomSync through invokeOnCompletion before the
        // explicit stopSync below.
        serviceScope?.cancel()
        serviceScope = null
        roomSync?.stopSync()
        roomSync = null
        if (!isRoomKept) {
            reportWatchTime()
            lastEnterTime = 0L
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // The flag is process-wide, so only the first start command per run takes effect. Later
        // ones are logged and ignored until onDestroy or stopService clears it.
        if (isServiceRunning) {
            logMessage(
                TAG,
                "HjMiniService is Running,startCommand intenet:$intent,flags:$flags,startId:$startId"
            )
            return START_NOT_STICKY
        }
        isServiceRunning = true
        // Requires a non-null intent. START_NOT_STICKY means the system does not recreate the
        // service with a null intent after killing it.
        val startIntent = intent!!
        val liveWatchArg =
            IntentCompat.getParcelableExtra(startIntent, KEY_LIVE_WATCH, HjMiniServiceArg::class.java)

        val isAudio = startIntent.getBooleanExtra(KEY_IS_AUDIO, false)
        val proomId = startIntent.getStringExtra(KEY_PROOMID)
        val avatar = startIntent.getStringExtra(KEY_AVATAR)
        val nickName = startIntent.getStringExtra(KEY_NICKNAME)
        tag = startIntent.getStringExtra(KEY_TAG) ?: ""
        val isVideoLand = startIntent.getBooleanExtra(KEY_IS_VIDEO_LAND, false)
        lastEnterTime = startIntent.getLongExtra(KEY_LAST_ENTERTIME, 0L)
        firstSource = startIntent.getStringExtra(KEY_FIRST_SOURCE)
        playType = startIntent.getStringExtra(KEY_PLAY_TYPE)

        val isProom = !TextUtils.isEmpty(proomId)
        this.liveWatch = liveWatchArg?.liveWatch
        isClosing = false
        val localUid = if (UserUtilsLite.isUserLogin()) UserUtilsLite.getUserId() ?: "" else ""
        // A snapshot whose room or user does not match this room's relateId and the current uid is
        // dropped. A logged-out user counts as an empty uid, the same value startService stamps.
        audioWaveSession = AudioWaveRoomSessionSnapshot.fromBundle(
            startIntent.getBundleExtra(KEY_AUDIO_WAVE_SESSION)
        ).takeIf {
            it?.matches(liveWatch?.relateId ?: "", localUid) == true
        }

        val currentLiveWatch = liveWatch
        if (currentLiveWatch != null) {
            liveWatchRender = LiveWatchRender(
                this,
                currentLiveWatch,
                this,
                widgetListener,
                watchIndex
            )
        }

        // Created once per service instance. The fourth argument is true for audio or proom rooms.
        if (floatingViewHolder == null) {
            floatingViewHolder = FloatingViewHolder(
                this,
                floatingListener,
                if (isVideoLand) landscapeSize else portraitSize,
                isAudio || isProom,
                avatar ?: "",
                nickName ?: "",
                isProom
            )
        }
        floatingViewHolder?.show(lifecycleScope)

        // Needs the holder created above; its root must be a FrameLayout.
        handleRenderInfo(floatingViewHolder!!.floatRoot as FrameLayout)

        // Only proom rooms seed render infos and start room sync. Otherwise renderInfoFlow stays
        // empty and no widget starts.
        if (isProom) {
            if (liveWatchArg?.renderInfoList != null) {
                renderInfoFlow.value = liveWatchArg.renderInfoList
            }
            initRoomSync(proomId)
        }

        lifecycleScope.launch {
            checkLiveStatus(isProom)
        }

        lifecycleScope.launch {
            val response = getFeedInfo(liveWatch?.relateId ?: "")
            val feed = response.getData()
            // Only a LiveFeed is kept, since reportWatchTime needs it; other results leave
            // liveFeed unchanged.
            if (feed != null && feed is LiveFeed) {
                liveFeed = feed
            }
        }

        return START_NOT_STICKY
    }

    internal val renderInfoFlow = MutableStateFlow<List<WatchRenderInfo>>(emptyList())

    /**
     * Eager sharing keeps the value current before handleRenderInfo collects it. stateIn drops
     * repeats, so only changes between empty and non-empty are emitted.
     */
    private val hasRenderInfoFlow: StateFlow<Boolean> = renderInfoFlow.map { it.isNotEmpty() }
        .stateIn(lifecycleScope, SharingStarted.Eagerly, false)

    companion object {
        @Parcelize
        data class HjMiniServiceArg(
            val liveWatch: LiveWatch,
            val renderInfoList: List<WatchRenderInfo>
        ) : Parcelable

        // Shared by all instances. It is set from each start intent and read or reset through the
        // two functions below.
        private var lastEnterTime = 0L

        fun getLastEnterTime(): Long {
            return lastEnterTime
        }

        fun resetLastEnterTime() {
            lastEnterTime = 0L
        }

        private const val TAG = "HjMiniService"

        private var isServiceRunning = false

        private const val KEY_LIVE_WATCH = "live_watch"

        private const val KEY_IS_AUDIO = "key_is_audio"

        private const val KEY_PROOMID = "key_proomid"

        private const val KEY_AVATAR = "key_avatar"

        private const val KEY_NICKNAME = "key_nickname"

        private const val KEY_TAG = "key_tag"

        private const val KEY_IS_VIDEO_LAND = "key_is_video_land"

        private const val KEY_LAST_ENTERTIME = "key_last_entertime"

        private const val KEY_FIRST_SOURCE = "key_first_source"

        private const val KEY_PLAY_TYPE = "key_play_type"

        private const val KEY_AUDIO_WAVE_SESSION = "seat_audio_wave_session"

        /**
         * 启动悬浮窗服务并传递直播间数据
         */
        fun startService(
            context: Context,
            liveWatch: LiveWatch,
            watchRenderInfo: List<WatchRenderInfo>,
            proomId: String,
            avatar: String,
            nickName: String,
            isAudio: Boolean,
            tag: String,
            isVideoLand: Boolean,
            lastEnterTime: Long,
            firstSource: String?,
            playType: String?,
            audioWaveSession: AudioWaveRoomSessionSnapshot?,
        ) {
            val intent = Intent(context, HjMiniService::class.java)

            // The session is stamped with this room's relateId and the current uid, and
            // onStartCommand checks the same pair. A null session puts a null extra.
            val bundle = audioWaveSession
                ?.withAccount(
                    liveWatch.relateId,
                    if (UserUtilsLite.isUserLogin()) UserUtilsLite.getUserId() ?: "" else "",
                )
                ?.toBundle()

            intent.putExtra(
                KEY_AUDIO_WAVE_SESSION,
                bundle
            )

            intent.putExtra(
                KEY_LIVE_WATCH,
                HjMiniServiceArg(liveWatch, watchRenderInfo)
            )
            intent.putExtra(KEY_IS_AUDIO, isAudio)
            intent.putExtra(KEY_PROOMID, proomId)
            intent.putExtra(KEY_AVATAR, avatar)
            intent.putExtra(KEY_NICKNAME, nickName)
            intent.putExtra(KEY_TAG, tag)
            intent.putExtra(KEY_IS_VIDEO_LAND, isVideoLand)
            intent.putExtra(KEY_LAST_ENTERTIME, lastEnterTime)
            intent.putExtra(KEY_FIRST_SOURCE, firstSource)
            intent.putExtra(KEY_PLAY_TYPE, playType)
            context.startService(intent)
        }

        /** A room page opens: the floating window of the room watched before closes. */
        fun initService(context: Context) {
            // Stops only when the flag shows a run is active.
            if (isServiceRunning) {
                stopService2(context)
            }
        }

        fun stopService2(context: Context) {
            // An explicit intent for this service; Context.stopService leads to onDestroy when the
            // service is running.
            val intent = Intent(context, HjMiniService::class.java)
            context.stopService(intent)
        }
    }
}
