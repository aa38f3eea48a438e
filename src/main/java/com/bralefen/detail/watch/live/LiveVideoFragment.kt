/*
 * Hosts the main video of one live room: it builds a LiveWidget from the LiveWatch argument,
 * attaches a RenderTextureView once the lifecycle reaches STARTED, and registers the widget with
 * VideoRenderEngine. Layout normally comes from handleLandState, which combines video size,
 * container size, screen orientation and the composite-PK state to pick one of four layouts; while
 * composite PK is active, video positions from parsed SEI metadata drive the layout instead. SEI
 * callbacks feed seiInfoState, which derives compositePkActiveFlow; that flow gates layout, audio
 * of the dynamic widgets and the listener's own flag. After the first render, render-info lists
 * drive a DyWidgetManager for extra widgets. Collaborators are looked up by walking parent
 * fragments and then the activity, and pinch scaling works from the last applied layout rect.
 */
package com.bralefen.detail.watch.live

import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.withStarted
import com.engine.logfile.LogManagerLite
import com.engine.logfile.fileLog
import com.engine.logfile.fileLogError
import com.engine.utils.JSONUtils
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.livelayoutrn.LiveLayoutRnSync
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveVideoScaleGestureState
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveVideoScaleMath
import com.bralefen.detail.watch.live.core.LiveVideoType
import com.bralefen.detail.watch.live.core.OnWidgetExtInfoChanged
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.core.WatchRenderInfoHolder
import com.bralefen.detail.watch.live.core.WidgetStateAction
import com.bralefen.detail.watch.live.dy.DyWidgetListener
import com.bralefen.detail.watch.live.dy.DyWidgetManager
import com.bralefen.detail.watch.live.dy.SimpleLiveWidgetListener
import com.bralefen.detail.watch.live.dy.centerCropRect
import com.bralefen.detail.watch.live.dyview.DyBackground
import com.bralefen.detail.watch.live.mini.HjMiniService
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.stream.LiveStreamData
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkModeEntity
import com.bralefen.detail.watch.live.video.createRenderItemInfo
import com.bralefen.detail.watch.live.video.buildRenderItemInfo
import com.bralefen.env.WidgetZorder
import com.bralefen.lifecycle.repeatAfterState
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.render.LiveWidgetFactory
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.awaitLayout
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.views.RenderTextureView
import com.bralefen.video_render.widget.LiveWidget
import com.bralefen.video_render.widget.LiveWidgetListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LiveVideoFragment : BaseFragment() {
    companion object {
        private const val TAG = "LiveVideoFragment"

        /**
         * The three argument keys written here are the ones the lazy liveWatch and position
         * properties read back, so renaming one side breaks the other.
         */
        fun newInstance(
            liveWatch: LiveWatch,
            viewPortExtra: Rect,
            position: Int
        ): LiveVideoFragment {
            val args = Bundle()
            args.putParcelable("key_live_watch", liveWatch)
            args.putParcelable("key_viewport_extra", viewPortExtra)
            args.putInt("key_position", position)
            val fragment = LiveVideoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Pixels added below the container height when sizing the texture view and the layout target;
     * it is assigned in addMainWidgetWithExtra.
     */
    internal var extraHeight: Int = 0
    internal var viewId: Int = 0
    /**
     * Set inside prepareRender once the lifecycle is STARTED and cleared by clearWidget; the
     * layout helpers return early or wait frame by frame while it is null.
     */
    internal var renderSurface: TargetScreenSurface? = null

    /**
     * Assigned only after VideoRenderEngine.addWidget has run, so a non-null value means the
     * widget is already attached to the surface; handleLandState waits on this before laying out.
     */
    internal var liveWidget: LiveWidget? = null
    private var mainContainer: FrameLayout? = null
    /**
     * Set by checkEmptyRoom; while true, player errors are not forwarded to the listener.
     */
    private var isEmptyRoom: Boolean = false
    /**
     * The rect most recently passed to applyLayout; getSurfaceRect falls back to the full surface
     * while it is null.
     */
    private var currentRect: Rect? = null
    /**
     * A copy of the last applied layout, used as the unscaled base for pinch zoom and for
     * restoreLastRect.
     */
    private var lastLayoutRect: Rect? = null
    /**
     * True only between a zoom step with scale above 1 and the next restore or applyLayout.
     */
    private var isScaled: Boolean = false
    /**
     * Resolved on first access and kept, including a null result, so an ancestor added later is
     * not picked up.
     */
    val viewCache: LiveWatchViewCache? by lazy {
        findInHierarchy()
    }

    // Looks through the parent fragments first, then the hosting activity
    private inline fun <reified T> findInHierarchy(): T? {
        var current = parentFragment
        while (current != null) {
            if (current is T) return current
            current = current.parentFragment
        }
        // Returns null when no ancestor fragment matches and the activity is absent or not a T;
        // the nearest matching fragment wins over the activity.
        return (activity as? T)
    }


    /**
     * Throws on first access if the arguments or the parcelable are missing, so the fragment must
     * be created through newInstance.
     */
    internal val liveWatch: LiveWatch by lazy {
        BundleCompat.getParcelable(requireArguments(), "key_live_watch", LiveWatch::class.java)!!
    }

    /**
     * Null when no ancestor implements WatchRenderInfoHolder; handleRenderInfo then stops without
     * creating dynamic widgets.
     */
    private val renderInfoFlow: StateFlow<List<WatchRenderInfo>>? by lazy {
        findRenderInfoFlow()
    }
    /**
     * Null when no ancestor implements OnWidgetExtInfoChanged, which also ends handleRenderInfo
     * early.
     */
    private val widgetStateFlow: SharedFlow<WidgetStateAction>? by lazy {
        findWidgetExtInfoFlow()
    }
    internal val viewModel by viewModels<LiveWatchVideoViewModel>()
    internal val listener: Listener? by lazy {
        findInHierarchy<Listener>()
    }

    private val infoHolder: LiveVideoInfoHolder? by lazy {
        findInHierarchy<LiveVideoInfoHolder>()
    }
    /**
     * Without a ScreenLandLisenter ancestor this is a constant false flow, so every layout
     * decision treats the screen as portrait.
     */
    private val screenLandState: StateFlow<Boolean> by lazy {
        val lisenter = findInHierarchy<ScreenLandLisenter>()
        val flow = lisenter?.getScreenLandState() ?: MutableStateFlow(false)
        return@lazy flow
    }
    /**
     * Gate for handleRenderInfo and onLiveStreamChanged2; it becomes true on the first frame, for
     * an empty room or via markRendered, and no code here sets it back to false.
     */
    internal val renderedState = MutableStateFlow(false)

    private val userId: String by lazy {
        UserUtilsLite.getUserId()
    }

    /**
     * The last SEI payload parsed from a matching key frame; null before any arrives, after an
     * empty payload, or when parsing yields null.
     */
    val seiInfoState = MutableStateFlow<WatchRNSeiInfo?>(null)
    /**
     * Shared eagerly in the fragment lifecycleScope, so its value can be read synchronously, as
     * handleLandState does after waiting frames.
     */
    val compositePkActiveFlow: StateFlow<Boolean> by lazy {
        createCompositePkActiveFlow()
    }
    private val seiTraceLogger = Pk12SeiTraceLogger()


    /**
     * Player callbacks for the main widget; prepareRender wraps it in a DyWidgetListener before
     * attaching it.
     */
    internal val widgetListener: LiveWidgetListener = object : SimpleLiveWidgetListener() {
        // A first frame marks the fragment rendered, which releases the dynamic-widget and
        // stream-switch coroutines waiting on renderedState.
        override fun onFirstFrameAvailable(uid: String?, sn: String?, pullUrl: String?, renderType: RenderItemInfo.RenderType) {
            listener?.onVideoRendered()
            renderedState.value = true
            fileLog(TAG,"liveId:${liveWatch.relateId},onFirstFrameAvailable() called,position:$position with: uid = $uid, sn = $sn, renderType = $renderType")
        }

        // Every SEI callback is counted by the trace logger first; only key-frame payloads whose
        // UUID equals the constant below are parsed into seiInfoState.
        override fun onCDNPlayerSeiMeta(uid: String?, handle: Int, strUUID: String?, data: ByteArray?, isKey: Boolean) {
            seiTraceLogger.recordSei(
                buildLogTag(),
                uid,
                handle,
                strUUID,
                data?.size ?: 0,
                isKey,
                seiInfoState.value?.isCompositePkActive() == true
            )
            if (isKey && TextUtils.equals(strUUID, "9f3a7c2e4b8d1a6c5e2f7d9b3a4c6e8f")) {
                try {
                    // An empty payload clears the state without parsing; the change is logged only
                    // when there was state to clear, so repeated empty payloads stay quiet.
                    if (data == null || data.isEmpty()){
                        if (seiInfoState.value != null){
                            fileLog(TAG, "isCompositePkActive status changed to false (Received empty SEI)")
                            seiTraceLogger.logStatusChanged(
                                buildLogTag(),
                                false,
                                "emptyCompositeKey",
                                uid,
                                handle,
                                strUUID,
                                data?.size ?: 0,
                                isKey,
                                seiInfoState.value?.isCompositePkActive() == true
                            )
                            seiInfoState.value = null
                        }
                        return
                    }
                    // The payload is decoded as UTF-8 JSON; a null result is stored as null, which
                    // reads as composite PK inactive.
                    val info = JSONUtils.fromJson(
                        WatchRNSeiInfo::class.java,
                        data.toString(Charsets.UTF_8)
                    )
                    val isActive = seiInfoState.value?.isCompositePkActive() == true
                    val nextIsActive = info?.isCompositePkActive() == true
                    // Only an active/inactive transition is logged, while the new info is stored
                    // on every parse so updated video positions still reach handleSeiFastLayout.
                    if (isActive != nextIsActive) {
                        fileLog(TAG,"isCompositePkActive status changed to $nextIsActive (SEI data update)")
                        seiTraceLogger.logStatusChanged(
                            buildLogTag(),
                            nextIsActive,
                            "seiDataUpdate",
                            uid,
                            handle,
                            strUUID,
                            data.size,
                            isKey,
                            isActive
                        )
                    }
                    seiInfoState.value = info
                } catch (e: Exception) {
                    e.printStackTrace()
                    seiTraceLogger.logParseError(
                        buildLogTag(),
                        uid,
                        handle,
                        strUUID,
                        data?.size ?: 0,
                        isKey,
                        e
                    )
                }
            }
        }

        // Empty rooms have no stream, so their player errors are expected and are not reported.
        override fun onError(what: Int, extra: Long) {
            if (isEmptyRoom.not()) {
                listener?.onVideoError()
            }
        }

        // The new video dimensions go to the view model in a coroutine; handleLandState reacts to
        // them through landSizeFlow.
        override fun onSizeChanged(width: Int, height: Int) {
            lifecycleScope.launch {
                viewModel.updateVideoLand2(width, height)
            }
        }
    }

    /**
     * Falls back to -1 when the argument is absent.
     */
    internal val position: Int by lazy {
        arguments?.getInt("key_position", -1) ?: -1
    }
    /**
     * Used as the top offset in layoutByWidth and in the SEI rect calculation.
     */
    private val statusBarHeight: Int by lazy {
        requireContext().resources.getDimensionPixelOffset(R.dimen.E1)
    }

    internal val backgroundManager = LiveBackgroundManager()

    private fun findRenderInfoFlow(): StateFlow<List<WatchRenderInfo>>? {
        val stateFlow = findInHierarchy<WatchRenderInfoHolder>()?.getRenderInfoFlow() ?: return null
        return stateFlow
    }

    private fun findWidgetExtInfoFlow(): SharedFlow<WidgetStateAction>? {
        val stateFlow = findInHierarchy<OnWidgetExtInfoChanged>()?.widgetStateFlow() ?: return null
        return stateFlow
    }

    /**
     * Used by DyWidgetManager to read the main video's rect; with no layout applied yet it needs
     * renderSurface to be set, otherwise the non-null assertion throws.
     */
    private fun getSurfaceRect(): Rect = currentRect ?: Rect(0, 0, renderSurface!!.getWidth(), renderSurface!!.getHeight())

    private val hasRenderInfo: StateFlow<Boolean> by lazy {
        createHasRenderInfo()
    }

    /** The render state again: a room without a stream counts as rendered. */
    internal fun refreshRenderState() = checkEmptyRoom()

    /**
     * Only ever sets the rendered flag to true; a room that later gets a pull URL does not reset
     * it here.
     */
    private fun checkEmptyRoom() {
        isEmptyRoom = liveWatch.liveFeed?.isEmptyPullUrlRoom() == true
        if (isEmptyRoom) {
            listener?.onVideoRendered()
            renderedState.value = true
        }
    }

    /**
     * Fills the whole target area; it returns quietly without a surface but throws if the surface
     * exists and the widget has not been attached.
     */
    private fun layoutFullLandVideo(
        lastRect: Rect?,
        viewWidth: Int,
        viewHeight: Int
    ) {
        val renderSurface = renderSurface ?: return
        val liveWidget = liveWidget!!
        val targetRect = Rect(0, 0, viewWidth, viewHeight)
        applyLayout(targetRect, lastRect, liveWidget, renderSurface)
    }

    /**
     * Passes the center-cropped target area to applyLayout, with the same surface and widget
     * preconditions as layoutFullLandVideo.
     */
    private fun layoutPortraitVideo(
        lastRect: Rect?,
        viewWidth: Int,
        viewHeight: Int
    ) {
        val renderSurface = renderSurface ?: return
        val liveWidget = liveWidget!!
        val initRect = centerCropRect(Rect(0, 0, viewWidth, viewHeight))
        applyLayout(initRect, lastRect, liveWidget, renderSurface)
    }


    /**
     * Resets currentRect, then relays out whenever the combined orientation state changes;
     * collectLatest cancels an in-progress wait when a newer state arrives.
     */
    private suspend fun handleLandState(initRect: Rect? = null) {
        currentRect = initRect
        combine(
            viewModel.landSizeFlow,
            viewModel.containerSizeFlow,
            screenLandState,
            compositePkActiveFlow
        ) { size, containerSize, isScreenLand, active ->
            val isVideoLand = size.width > size.height
            // The info holder is updated on every combined emission, before distinctUntilChanged,
            // so it sees each size and PK change even when no relayout follows.
            infoHolder?.let { holder ->
                holder.setVideoInfo(
                    holder.videoInfoFlow.value.copy(
                        mainSize = size,
                        isCompositePk = active
                    )
                )
            }
            return@combine VideoOrientationState(isVideoLand, isScreenLand, size, containerSize, active)
        }.distinctUntilChanged()
            .collectLatest { state ->
                val isVideoLand = state.isVideoLand
                val isScreenLand = state.isScreenLand
                val size = state.size
                val mainContainerSize = state.mainContainerSize
                val isCompositePkActive = state.isCompositePkActive
                // A zero dimension means the size is not known yet, and layoutByWidth and
                // layoutCentered would divide by it.
                if (size.width == 0 || size.height == 0) return@collectLatest
                // While composite PK is active, handleSeiFastLayout owns the layout; when it turns
                // inactive this flow emits again and the normal layout is restored.
                if (isCompositePkActive) return@collectLatest
                // Waits frame by frame until prepareRender has a surface and
                // addMainWidgetWithExtra has attached the widget.
                while (renderSurface == null || liveWidget == null) {
                    awaitFrame()
                }
                awaitFrame()
                // Rechecked after the frame waits because composite PK may have turned on in the
                // meantime.
                if (compositePkActiveFlow.value) {
                    return@collectLatest
                }

                val targetWidth = mainContainerSize.width
                val containerHeight = mainContainerSize.height
                // A container height of 0 gives a target height of 0; for example 1600 with
                // extraHeight 200 gives 1800.
                val targetHeight = if (containerHeight > 0) containerHeight + extraHeight else 0
                // 视频：横的  屏幕：横的
                if (isVideoLand && isScreenLand) {
                    layoutFullLandVideo(null, targetWidth, targetHeight)
                } else if (isVideoLand.not() && isScreenLand.not()) { // 视频：竖的 屏幕：竖的
                    layoutPortraitVideo(null, targetWidth, targetHeight)
                } else if (isVideoLand && isScreenLand.not()) { // 视频：横的 屏幕：竖的
                    layoutByWidth(size, null, targetWidth)
                } else {
                    // 视频：竖的 屏幕：横的
                    layoutCentered(
                        size = size,
                        lastRect = null,
                        targetWidth = targetWidth,
                        targetHeight = targetHeight
                    )
                }
            }
    }

    /**
     * Keeps the video aspect ratio at the full target width and places the rect just below the
     * status bar; for a 1920x1080 video and width 1080, height is 1080*1080/1920 = 607 in integer
     * division.
     */
    private fun layoutByWidth(
        size: Size,
        lastRect: Rect?,
        targetWidth: Int
    ) {
        if (renderSurface == null) return
        val videoWidth = size.width
        val videoHeight = size.height
        val surface = renderSurface!!
        val widget = liveWidget!!
        val targetHeight = videoHeight * targetWidth / videoWidth
        val targetRect = Rect(0, statusBarHeight, targetWidth, targetHeight + statusBarHeight)
        applyLayout(targetRect, lastRect, widget, surface)
    }

    /**
     * 根据给定尺寸居中
     */
    private fun layoutCentered(
        size: Size,
        lastRect: Rect?,
        targetWidth: Int,
        targetHeight: Int
    ) {
        // The zero-size check in handleLandState keeps videoHeight non-zero for the division
        // below.
        if (renderSurface == null) return
        val videoWidth = size.width
        val videoHeight = size.height
        val surface = renderSurface!!
        val widget = liveWidget!!

        // Width at the fixed height keeps the aspect ratio; for a 720x1280 video, height 1080 and
        // width 2400, this is 607, padding is (2400-607)/2 = 896, and the rect spans 896 to 1503.
        // A video wider than the target makes the padding negative.
        val targetWidthForHeightFixed = targetHeight * videoWidth / videoHeight
        val paddingExtra = (targetWidth - targetWidthForHeightFixed) / 2
        val rect = Rect(
            paddingExtra,
            0,
            paddingExtra + targetWidthForHeightFixed,
            targetHeight
        )
        applyLayout(rect, lastRect, widget, surface)
        return
    }


    /**
     * Waits for the first render, then creates dynamic widgets only while render info is
     * non-empty; when it turns empty, collectLatest cancels the coroutineScope and the manager is
     * destroyed through its completion handler.
     */
    private fun handleRenderInfo(mainContainer: FrameLayout) {
        repeatOnResumed(Lifecycle.State.CREATED) {
            renderedState.first { it }
            val stateFlow = renderInfoFlow ?: return@repeatOnResumed
            val widgetStateFlow = widgetStateFlow ?: return@repeatOnResumed
            hasRenderInfo.collectLatest { hasInfo ->
                if (hasInfo) {
                    // coroutineScope suspends until the coroutines launched by handleDyWidget
                    // finish, which keeps the manager alive for as long as render info exists.
                    coroutineScope {
                        handleDyWidget(this, mainContainer, stateFlow, widgetStateFlow)
                    }
                }
            }
        }
    }

    /**
     * Applies SEI-supplied video positions without animation while composite PK is active; null
     * positions, including the inactive case, are skipped, and handleLandState restores the normal
     * layout.
     */
    private fun handleSeiFastLayout(mainContainer: FrameLayout) {
        repeatAfterState(
            Lifecycle.State.CREATED,
            Lifecycle.State.STARTED
        ) {
            seiInfoState
                .map { info -> info?.takeIf { it.isCompositePkActive() }?.videoPos }
                .distinctUntilChanged()
                .collect { videoPos ->
                    val surface = renderSurface ?: return@collect
                    val widget = liveWidget ?: return@collect
                    if (videoPos == null) return@collect
                    val rect = calculateSeiAbsoluteRect(videoPos, mainContainer.width, mainContainer.height, statusBarHeight)
                    applyLayout(rect, null, widget, surface, false)
                }
        }
    }

    /**
     * Only logs the composite-PK transitions.
     */
    private fun handleSeiSyncRN() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            seiInfoState
                .map { it?.isCompositePkActive() == true }
                .distinctUntilChanged()
                .collect { active ->
                    Log.d(TAG, "syncRN compositePkActive:$active")
                }
        }
    }

    /**
     * Uses the fragment lifecycle scope, so it outlives view recreation. The flow
     * reads false until the first render info list is mapped.
     */
    private fun createHasRenderInfo(): StateFlow<Boolean> {
        // With no render info source the result is a constant false flow, so dynamic widgets are
        // never created.
        val stateFlow = renderInfoFlow
        return stateFlow?.map { it.isNotEmpty() }
            ?.stateIn(lifecycleScope, SharingStarted.Eagerly, false)
            ?: MutableStateFlow(false)
    }

    private fun createCompositePkActiveFlow(): StateFlow<Boolean> {
        return seiInfoState.map { it?.isCompositePkActive() == true }
            .stateIn(lifecycleScope, SharingStarted.Eagerly, false)
    }

    /**
     * Mirrors the composite-PK state into the listener's flow for as long as the view exists;
     * nothing is written when the listener or its flow is null.
     */
    private fun syncCompositePkActive() {
            val lifecycleScope = viewLifecycleOwner.lifecycleScope
            lifecycleScope.launch {
                compositePkActiveFlow.collect { isActive ->
                    listener?.compositePkActiveState()?.value = isActive
                }
            }
    }


    /**
     * Re-keys the link-room map from user id to widget id; if two uids map to the same widget id,
     * associate keeps the later entry.
     */
    private fun mapAudioFlow(source: Flow<Map<String, LinkModeEntity>>): Flow<Map<String, Boolean>> {
        val widgetIdOf = widgetIdProvider(position)
        return source.map { linkMap ->
            linkMap.entries.associate { (uid, entity) -> widgetIdOf(uid) to entity.isAudioEnabled }
        }
    }

    /**
     * The identity hash tells apart log lines from different fragment instances showing the same
     * room and position.
     */
    private fun buildLogTag(): String {
        return "liveId:${liveWatch.relateId},position:$position,fragment:${System.identityHashCode(this)}"
    }

    /**
     * Counts SEI callbacks by category and writes trace lines; its public methods are synchronized
     * on the instance, so counters and timestamps are updated together.
     */
    private class Pk12SeiTraceLogger {
        private var totalCount: Long = 0
        private var compositeCount: Long = 0
        private var nonKeyCount: Long = 0
        private var uuidMismatchCount: Long = 0
        private var emptyCount: Long = 0
        private var emptyCompositeKeyCount: Long = 0
        private var emptyNonKeyCount: Long = 0
        private var emptyUuidMismatchCount: Long = 0
        private var lastCallbackRealtime: Long = 0
        private var lastCompositeRealtime: Long = 0
        private var lastSummaryRealtime: Long = 0
        private var lastUuid: String? = null
        private var lastIsKey: Boolean = false
        private var lastBytesSize: Int = -1
        /**
         * Limits the empty-composite trace line to one per stretch; it is reset only when the
         * status changes to active.
         */
        private var emptyCompositeLogged: Boolean = false

        @Synchronized
        fun logFinalSummary(logTag: String) {
            val now = SystemClock.elapsedRealtime()
            fileLog(
                TAG,
                "PK12Trace seiFinalSummary $logTag,${buildSummary(now)}"
            )
        }

        @Synchronized
        fun logParseError(
            logTag: String,
            uid: String?,
            handle: Int,
            strUUID: String?,
            bytesSize: Int,
            isKey: Boolean,
            error: Exception
        ) {
            fileLogError(
                TAG,
                "PK12Trace seiParseError $logTag,uid:${uid ?: "null"},handle:$handle,uuid:${strUUID ?: "null"},isKey:$isKey,bytesSize:$bytesSize",
                error
            )
        }

        @Synchronized
        fun logStatusChanged(
            logTag: String,
            isCompositePkActive: Boolean,
            reason: String,
            uid: String?,
            handle: Int,
            strUUID: String?,
            bytesSize: Int,
            isKey: Boolean,
            wasCompositePkActive: Boolean
        ) {
            if (isCompositePkActive) {
                emptyCompositeLogged = false
            }
            val now = SystemClock.elapsedRealtime()
            // Restarts the 30-second periodic summary timer, so a status-change line is not
            // followed at once by a summary.
            lastSummaryRealtime = now
            fileLog(
                TAG,
                "PK12Trace seiStatusChanged $logTag,active:$isCompositePkActive,reason:$reason,uid:${uid ?: "null"},handle:$handle,uuid:${strUUID ?: "null"},isKey:$isKey,bytesSize:$bytesSize,activeBefore:$wasCompositePkActive,${buildSummary(now)}"
            )
        }

        @Synchronized
        fun recordSei(
            logTag: String,
            uid: String?,
            handle: Int,
            strUUID: String?,
            bytesSize: Int,
            isKey: Boolean,
            isCompositePkActive: Boolean
        ) {
            val now = SystemClock.elapsedRealtime()
            val uuidMatch = TextUtils.equals(strUUID, "9f3a7c2e4b8d1a6c5e2f7d9b3a4c6e8f")
            val empty = bytesSize == 0

            totalCount += 1
            lastCallbackRealtime = now
            lastUuid = strUUID
            lastIsKey = isKey
            lastBytesSize = bytesSize
            if (uuidMatch) {
                compositeCount += 1
                lastCompositeRealtime = now
            }
            if (!isKey) {
                nonKeyCount += 1
            }
            if (!uuidMatch) {
                uuidMismatchCount += 1
            }
            if (empty) {
                emptyCount += 1
            }
            if (empty && uuidMatch && isKey) {
                emptyCompositeKeyCount += 1
            }
            if (empty && !isKey) {
                emptyNonKeyCount += 1
            }
            if (empty && !uuidMatch) {
                emptyUuidMismatchCount += 1
            }

            // Logs only the first empty composite key-frame payload until the status next becomes
            // active.
            if (empty && uuidMatch && isKey && !emptyCompositeLogged) {
                emptyCompositeLogged = true
                fileLog(
                    TAG,
                    "PK12Trace seiEmptyCompositeKey $logTag,uid:${uid ?: "null"},handle:$handle,activeBefore:$isCompositePkActive,${buildSummary(now)}"
                )
            }

            // The periodic summary is written at most once per 30 seconds, only while composite PK
            // is active and only when a callback arrives.
            if (isCompositePkActive && now - lastSummaryRealtime >= 30_000L) {
                lastSummaryRealtime = now
                fileLog(
                    TAG,
                    "PK12Trace seiSummary $logTag,uid:${uid ?: "null"},handle:$handle,activeBefore:$isCompositePkActive,${buildSummary(now)}"
                )
            }
        }

        private fun buildSummary(now: Long): String {
            // -1 marks that no callback, or no matching-UUID callback, has been seen yet.
            val callbackAgoMs = if (lastCallbackRealtime > 0L) now - lastCallbackRealtime else -1L
            val compositeAgoMs = if (lastCompositeRealtime > 0L) now - lastCompositeRealtime else -1L
            return "total:$totalCount,composite:$compositeCount,nonKey:$nonKeyCount,uuidMismatch:$uuidMismatchCount,empty:$emptyCount,emptyCompositeKey:$emptyCompositeKeyCount,emptyNonKey:$emptyNonKeyCount,emptyUuidMismatch:$emptyUuidMismatchCount,lastUuid:${lastUuid ?: "null"},lastIsKey:$lastIsKey,lastBytesSize:$lastBytesSize,lastCallbackAgoMs:$callbackAgoMs,lastCompositeAgoMs:$compositeAgoMs"
        }

        private companion object
    }

    /**
     * Builds the main widget from the room data as a CDN stream and sets disableAudio on its
     * params, while actual audio follows the audioOnFlow collector below; surface creation is
     * deferred until STARTED.
     */
    private fun prepareRender(mainContainer: FrameLayout) {
        val hjData = liveWatch
        val liveRenderParams = hjData.buildRenderItemInfo(true, position, widgetIdProvider(position), LiveVideoType.PLAY_CDN)
        val liveWidget = LiveWidgetFactory.createLiveWidget(liveRenderParams, WidgetZorder.main_video.ordinal)
        liveRenderParams.disableAudio = true
        LogManagerLite.getInstance().log(TAG,"disableAudio 2 = ${liveRenderParams.disableAudio}")
        val listener = DyWidgetListener(
            hjData.authorId,
            hjData.sn,
            position,
            true,
            widgetListener
        )
        liveWidget.setWidgetListener(listener)
        liveWidget.getRenderConfig().canSetBackground = false
        viewLifecycleOwner.lifecycleScope.launch {
            // The withStarted block cannot suspend, so the layout watcher and the widget
            // attachment are launched from it as a new coroutine.
            lifecycle.withStarted {
                // Reuses a texture view from the view cache when one is offered, otherwise creates
                // one; each time it gets a freshly generated id.
                val textureView = viewCache?.obtainRenderTextureView() ?: RenderTextureView(requireContext())
                viewId = View.generateViewId()
                textureView.id = viewId
                textureView.setRenderEnabled(true)
                val surface = textureView.getTargetSurface()
                VideoRenderEngine.setFrameRate(surface, 60)
                renderSurface = surface
                // The listener is told about the surface before the widget is attached to it.
                this@LiveVideoFragment.listener?.onRenderSurfaceChanged(surface)
                viewLifecycleOwner.lifecycleScope.launch {
                    launch { handleLandState() }
                    addMainWidgetWithExtra(extraHeight, mainContainer, textureView, liveWidget)
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Audio follows audioOnFlow only while the view is at least STARTED; changes made
            // while stopped are applied when collection resumes.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.audioOnFlow.collect { audioOn ->
                    liveWidget.setAudioEnabled(audioOn)
                }
            }
        }

    }

    /**
     * Reports the container's size to the view model only when its bounds actually changed;
     * handleLandState reads it back through containerSizeFlow.
     */
    private val layoutChangeListener =
        View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val width = right - left
            val height = bottom - top
            if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                return@OnLayoutChangeListener
            }
            viewModel.updateContainerSize(width, height)
        }

    private fun addLayoutChangeListener(mainContainer: FrameLayout) {
        mainContainer.addOnLayoutChangeListener(layoutChangeListener)
    }

    /**
     * Adds the texture view at index 0 so it draws beneath the container's other children, then
     * attaches the widget once the view has a non-zero size.
     */
    internal suspend fun addMainWidgetWithExtra(
        extraHeight: Int,
        mainConainer: FrameLayout,
        renderTexture: RenderTextureView,
        liveWidget: LiveWidget
    ) {
        this.extraHeight = extraHeight
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            if (extraHeight == 0) FrameLayout.LayoutParams.MATCH_PARENT else extraHeight
        )
        // A non-zero extraHeight needs the container's measured height, so it waits for layout; a
        // 1600 px container with 200 extra gives a 1800 px texture view.
        if (extraHeight != 0) {
            while (mainConainer.height == 0) {
                mainConainer.awaitLayout()
            }
            lp.height = mainConainer.height + extraHeight
        }
        fileLog(TAG,"mainConainerHeight:${mainConainer.height},lpHeight:${lp.height},mExtraHeight=${this.extraHeight}")
        mainConainer.addView(renderTexture, 0, lp)

        while (renderTexture.width == 0 || renderTexture.height == 0) {
            renderTexture.awaitLayout()
        }
        fileLog(TAG,"addWidget," +
                "position:$position,liveId:${liveWatch.relateId},width:${renderTexture.width},height:${renderTexture.height}," +
                "extraHeight:$extraHeight,mainHeight:${mainConainer.height}")
        VideoRenderEngine.addWidget(
            liveWidget,
            renderTexture.getTargetSurface(),
            centerCropRect(Rect(0, 0, renderTexture.width, renderTexture.height)),
            DisplayMode.CLIP
        )
        // Set last, after addWidget, so handleLandState's wait loop lays out only an attached
        // widget.
        this.liveWidget = liveWidget
    }

    private fun initHjMiniService() {
        HjMiniService.initService(requireContext())
    }

    /**
     * Scales SEI positions by the cropped width over 375, then adds horizontal padding and the
     * status bar, subtracts 15 from the top, and passes each edge through dpToPx; with scale 2, x
     * 10, y 20, w 100, h 50, padding 0 and status bar 40, the edges before conversion are 20, 65,
     * 220 and 165.
     */
    internal fun calculateSeiAbsoluteRect(
        videoPos: LiveLayoutRnSync.VideoPos,
        viewWidth: Int,
        viewHeight: Int,
        statusBarHeight: Int
    ): Rect {
        val initRect = centerCropRect(Rect(0, 0, viewWidth, viewHeight))
        val dpScale = initRect.width() / 375f
        // 将 SEI 里的 dp 坐标转换成当前 View 内的像素坐标
        // 注意：这里我们转自己布局的左上角起点坐标
        val videoPosDp = LiveLayoutRnSync.VideoPos(
            x = videoPos.x * dpScale,
            y = videoPos.y * dpScale,
            w = videoPos.w * dpScale,
            h = videoPos.h * dpScale
        )
        val paddingHorizon = (viewWidth - initRect.width()) / 2
        val topPosDp = videoPosDp.y + statusBarHeight - 15
        val seiAbsoluteRect = Rect(
            DisplayUtils.dpToPx((videoPosDp.x + paddingHorizon)),
            DisplayUtils.dpToPx(topPosDp),
            DisplayUtils.dpToPx((videoPosDp.x + videoPosDp.w + paddingHorizon)),
            DisplayUtils.dpToPx((topPosDp + videoPosDp.h))
        )
        return seiAbsoluteRect
    }


    /**
     * Publishes the rect to the info holder, then animates over 500 ms from oldRect or lays out at
     * once; every call in this class passes null for oldRect, so only other callers reach the
     * animated branch.
     */
    internal fun applyLayout(
        layout: Rect,
        oldRect: Rect?,
        liveWidget: LiveWidget,
        targetScreenSurface: TargetScreenSurface,
        enableAnim: Boolean = true
    ) {
        infoHolder?.let { holder ->
            holder.setVideoInfo(holder.videoInfoFlow.value.copy(rect = layout))
        }
        if (enableAnim && oldRect != null && oldRect != layout) {
            val evaluator = RectEvaluator()
            val anim = ValueAnimator.ofObject(evaluator, oldRect, layout)
            anim.duration = 500
            anim.interpolator = AccelerateDecelerateInterpolator()
            anim.addUpdateListener {
                onRectAnimated(
                    liveWidget,
                    targetScreenSurface,
                    newValue = it
                )
            }
            anim.start()
        } else {
            VideoRenderEngine.layoutWidget(
                liveWidget,
                layout,
                targetScreenSurface,
                DisplayMode.CLIP
            )
        }
        // The rect is recorded immediately, even while an animation is still running, and any
        // pinch zoom is treated as cancelled.
        currentRect = layout
        // Stored as a copy so later changes to the caller's Rect do not move the zoom base.
        lastLayoutRect = Rect(layout)
        isScaled = false
    }

    private fun onRectAnimated(
        liveWidget: LiveWidget,
        targetScreenSurface: TargetScreenSurface,
        newValue: ValueAnimator
    ) {
        // Called on each animation frame with the interpolated rect from RectEvaluator.
        VideoRenderEngine.setWidgetRect(liveWidget, newValue.animatedValue as Rect, targetScreenSurface)
    }

    /**
     * Switches the attached widget to an M3U8 stream, keeping channel, usign, audio flag and uid
     * from the current params; nothing happens before the widget is attached or when it has no
     * params.
     */
    private fun updateMainWithM3U8(stream: String) {
        fileLog(TAG, "updateMainWithM3U8() called with: stream = $stream")
        val liveWidget = liveWidget ?: return
        val params = liveWidget.getRenderItemInfo()
        if (params != null) {
            val newParams = createRenderItemInfo(
                sn = stream,
                pullUrl = null,
                encode = null,
                channel = params.channel,
                usign = params.usign,
                disableAudio = params.disableAudio,
                authorId = params.uid,
                liveType = LiveVideoType.PLAY_M3U8
            )
            liveWidget.updateRenderItemInfo(newParams)
        }

    }


    /**
     * Switches the attached widget to a CDN stream with the given relay values, keeping its
     * current audio flag and uid.
     */
    private fun updateMainWithSn(
        stream: String,
        usign: String,
        channel: String,
        pullUrl: String,
        encode: String
    ) {
        fileLog(TAG, "updateMainWithSn() called with: stream = $stream, usign = $usign, channel = $channel")

        val liveWidget = liveWidget ?: return
        val params = liveWidget.getRenderItemInfo()
        if (params != null) {
            val newParams = createRenderItemInfo(
                sn = stream,
                pullUrl = pullUrl,
                encode = encode,
                channel = channel,
                usign = usign,
                disableAudio = params.disableAudio,
                authorId = params.uid,
                liveType = LiveVideoType.PLAY_CDN
            )
            liveWidget.updateRenderItemInfo(newParams)
        }
    }

    /**
     * The new value reaches the main widget through the prepareRender collector and the dynamic
     * widgets through handleDyAudioChange.
     */
    fun onAudioSwitch(audioOn: Boolean) {
        viewModel.setAudioOn(audioOn)
    }

    /**
     * Runs in the fragment lifecycleScope and waits for the first render, so a change received
     * earlier is applied after it; type 0 is M3U8, type 1 is CDN with missing relay fields passed
     * as empty strings.
     */
    fun onLiveStreamChanged2(liveStreamData: LiveStreamData?) {
        lifecycleScope.launch {
            renderedState.first { it }
            if (liveStreamData == null) return@launch
            when (liveStreamData.type) {
                0 -> updateMainWithM3U8(liveStreamData.stream)
                1 -> {
                    val stream = liveStreamData.stream
                    val usign = liveStreamData.relay?.usign ?: ""
                    val channelId = liveStreamData.relay?.channel ?: ""
                    updateMainWithSn(
                        stream,
                        usign,
                        channelId,
                        liveStreamData.pullUrl ?: "",
                        liveStreamData.encode ?: ""
                    )
                }
                else -> {
                    Log.d(TAG, "onLiveStreamChanged() called unknow type:${liveStreamData.type}")
                }
            }
        }

    }

    /**
     * Without a RenderAreaHolder ancestor, or while the listener offers no background state, no
     * background updates are collected.
     */
    private fun handleBackGround() {
        val renderArea =
            findInHierarchy<RenderAreaHolder>()?.renderAreaState ?: return
        repeatOnResumed(Lifecycle.State.STARTED) {
            val backgroundState = listener?.backgroundState() ?: return@repeatOnResumed
            combine(backgroundState, renderArea) { background, area -> background to area }
                .collect(BackgroundCollector(this@LiveVideoFragment))
        }
    }

    /**
     * Sends the per-widget audio map to the manager only while audio is on and composite PK is
     * inactive; otherwise every dynamic widget is muted. Without link-room data nothing is
     * collected.
     */
    private fun handleDyAudioChange(
        scope: CoroutineScope,
        onChange: (Map<String, Boolean>) -> Unit,
        onDone: () -> Unit
    ) {
        scope.launch {
            val linkMapState=findInHierarchy<GetLinkRoomHolder>()?.getLinkRoomHolder()?.linkModes ?: return@launch
            combine(mapAudioFlow(linkMapState), viewModel.audioOnFlow, compositePkActiveFlow) { audioMap, audioOn, active ->
                if (audioOn && !active) onChange(audioMap) else onDone()
            }.collect()
        }
    }

    /**
     * Requires renderSurface to be set. Skip-frame is enabled only when the listener reports
     * isProom and the proom_skip_frame preference is 1, its default.
     */
    internal fun handleDyWidget(
        scope: CoroutineScope,
        mainContainer: FrameLayout,
        renderInfoFlow: Flow<List<WatchRenderInfo>>,
        widgetExtInfoFlow: Flow<WidgetStateAction>
    ) {
        val isFrameOptimize = (listener?.isProom() == true) && (PreferenceManagerLite.getInt("proom_skip_frame", 1) == 1)
        val dyWidgetManager = DyWidgetManager(
            mainWidget = liveWidget,
            mainUid = liveWidget?.uid,
            target = renderSurface!!,
            currentMainRect = {
                getSurfaceRect()
            },
            position = position,
            rootView = mainContainer,
            activity = requireActivity(),
            isSkipFrame = isFrameOptimize
        )
        // Ties the manager's lifetime to the caller's scope, so cancelling that scope releases the
        // dynamic widgets.
        scope.coroutineContext[Job]?.invokeOnCompletion {
            dyWidgetManager.onDestroy()
        }
        handleDyAudioChange(scope,
            onChange = { audioMap -> dyWidgetManager.onAudioChanged(audioMap) },
            onDone = { dyWidgetManager.muteAll() }
        )
        scope.launch {
            RenderInfoWatcher(renderInfoFlow, dyWidgetManager).collectRenderInfo()
        }
        scope.launch {
            WidgetStateWatcher(widgetExtInfoFlow, dyWidgetManager).collectWidgetState()
        }
    }

    /**
     * Lets a host mark the video rendered without a first-frame callback, releasing the coroutines
     * that wait on renderedState.
     */
    fun markRendered() {
        if (renderedState.value.not()) {
            renderedState.value = true
        }
    }

    /**
     * No-op unless zoomed; returns the widget to the last applied layout without animation.
     */
    fun restoreLastRect() {
        if (!isScaled) return
        val rect = lastLayoutRect ?: currentRect ?: return
        val liveWidget = liveWidget ?: return
        val surface = renderSurface ?: return
        isScaled = false
        VideoRenderEngine.layoutWidget(liveWidget, rect, surface, DisplayMode.CLIP)
    }

    /**
     * Each zoom rect is computed from the unscaled base, so the scale in the state is absolute
     * rather than added to the previous step; a scale of 1 or less restores the base.
     */
    fun onScaleChanged(state: LiveVideoScaleGestureState) {
        val baseRect = lastLayoutRect ?: currentRect ?: return
        val liveWidget = liveWidget ?: return
        val surface = renderSurface ?: return
        if (state.scale <= 1f) {
            restoreLastRect()
            return
        }
        val rect = LiveVideoScaleMath.computeRect(
            baseRect,
            state.scale,
            state.focusX,
            state.focusY,
            state.panX,
            state.panY
        )
        isScaled = true
        VideoRenderEngine.layoutWidget(liveWidget, rect, surface, DisplayMode.CLIP)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initHjMiniService()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val ll = FrameLayout(requireContext())
        // Children may draw outside the container, which matters when extraHeight makes the
        // texture view taller than its parent.
        ll.clipChildren = false
        ll.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        return ll
    }


    /**
     * The background is reset with the surface before clearWidget releases it and sets it to null.
     */
    override fun onDestroy() {
        seiTraceLogger.logFinalSummary(buildLogTag())
        super.onDestroy()
        backgroundManager.resetBackground(renderSurface)
        clearWidget()
    }

    /**
     * Releases the surface in the engine and tells the listener that no surface remains.
     */
    private fun clearWidget() {
        fileLog(TAG,"clearWidget(),position:$position called,renderSurface:$renderSurface,fragment:$this")
        renderSurface?.let {
            VideoRenderEngine.releaseSurface(it, true)
        }
        renderSurface = null
        listener?.onRenderSurfaceChanged(null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener added in onViewCreated so the old container stops feeding the view
        // model.
        mainContainer?.removeOnLayoutChangeListener(layoutChangeListener)
    }

    override fun onPause() {
        super.onPause()
        backgroundManager.pauseVideo()
    }

    override fun onResume() {
        super.onResume()
        backgroundManager.resumeVideo()
    }

    /**
     * The collectors are started in this order: PK mirroring, render setup, empty-room check,
     * dynamic widgets, SEI layout, SEI logging, background, and finally container size tracking.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mainContainer = view as FrameLayout
        syncCompositePkActive()
        prepareRender(mainContainer)
        this.mainContainer = mainContainer

        checkEmptyRoom()
        handleRenderInfo(mainContainer)
        handleSeiFastLayout(mainContainer)
        handleSeiSyncRN()
        handleBackGround()
        addLayoutChangeListener(mainContainer)
    }

    /**
     * Host callbacks found through findInHierarchy; every call site tolerates the host not
     * implementing it.
     */
    interface Listener {
        fun onVideoRendered()
        fun compositePkActiveState(): MutableStateFlow<Boolean>?
        fun isProom(): Boolean
        fun backgroundState(): StateFlow<DyBackground>?
        fun onRenderSurfaceChanged(renderSurface: TargetScreenSurface?)
        fun onVideoError()
    }

    interface LiveWatchViewCache {
        /**
         * A null return makes prepareRender create a new RenderTextureView.
         */
        fun obtainRenderTextureView(): RenderTextureView?
    }
}
