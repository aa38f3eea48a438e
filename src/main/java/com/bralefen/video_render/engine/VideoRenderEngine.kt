package com.bralefen.video_render.engine

import com.bralefen.video_render.IVideoAudioVolumeListener
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.bralefen.rtc.IRtcEngine
import com.bralefen.video_render.DisplayMode
import com.bralefen.video_render.widget.LiveWidget
import com.bribenor.BaseGLRenderer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The render engine of the live screens: one render thread on which all drawing runs, the screen
 * surfaces that views hand it (RenderTextureView registers its surface while rendering is enabled)
 * and the frame clock. While rendering is not paused and a registered surface is available, the
 * clock ticks on the render thread at the highest frame rate asked for a surface (30 when none was
 * asked for); work queued with runAfterNextFrame runs after the next tick.
 */
object VideoRenderEngine {
    private const val DEFAULT_FRAME_RATE = 30

    /** How the gift layer's video surfaces decode (0: the device's default decoder). */
    @JvmField
    var decodeOption: Int = 0

    private val glRenderer by lazy { BaseGLRenderer() }

    /** The GL renderer whose work thread creates and releases the engine's surfaces. */
    fun getRenderEngine(): BaseGLRenderer = glRenderer

    /** Handler of the main thread. */
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    private val lock = Any()
    private var renderThread: HandlerThread? = null
    private var renderHandler: Handler? = null
    private val surfaces = CopyOnWriteArrayList<TargetScreenSurface>()
    private val frameRates = HashMap<TargetScreenSurface, Int>()
    private val afterNextFrame = ArrayList<() -> Unit>()
    private var paused = false
    private var ticking = false
    @Volatile
    private var rtcEngine: IRtcEngine? = null
    private val liveWidgets = ConcurrentHashMap<String, LiveWidget>()
    @Volatile
    private var linkAudioOnly = false
    @Volatile
    private var linkClientType = 0

    /** The RTC engine of the room's current link, which link renders play and record through. */
    fun getRtcEngine(): IRtcEngine? = rtcEngine

    /** Set when a link's RTC engine is up, null when the link ends. */
    fun setRtcEngine(engine: IRtcEngine?) {
        rtcEngine = engine
    }

    private fun renderHandler(): Handler = synchronized(lock) {
        renderHandler ?: HandlerThread("VideoRenderEngine").let { thread ->
            thread.start()
            renderThread = thread
            Handler(thread.looper).also { renderHandler = it }
        }
    }

    /** Runs block on the render thread (at once when called there). */
    fun runOnRenderThread(block: () -> Unit) {
        val handler = renderHandler()
        if (Looper.myLooper() == handler.looper) {
            block()
        } else {
            handler.post { block() }
        }
    }

    /** Runs block on the render thread after the next frame has been ticked. */
    fun runAfterNextFrame(block: () -> Unit) {
        synchronized(lock) { afterNextFrame.add(block) }
        scheduleTick()
    }

    /**
     * The surface takes part in rendering (RenderTextureView calls this when rendering is enabled
     * and whenever its texture or size changes).
     */
    fun addSurface(surface: TargetScreenSurface) {
        surfaces.addIfAbsent(surface)
        scheduleTick()
    }

    /** The surface leaves rendering; releaseWidgets also forgets what was set for it (its frame rate). */
    fun releaseSurface(surface: TargetScreenSurface, releaseWidgets: Boolean) {
        surfaces.remove(surface)
        if (releaseWidgets) {
            synchronized(lock) { frameRates.remove(surface) }
        }
    }

    fun setFrameRate(target: TargetScreenSurface?, fps: Int) {
        if (target == null || fps <= 0) {
            return
        }
        synchronized(lock) { frameRates[target] = fps }
    }

    /**
     * The widget shows its user's video on surface, in layout (view coordinates) drawn in mode; it
     * is then found by its uid.
     */
    fun addLiveWidget(widget: LiveWidget, surface: TargetScreenSurface, layout: Rect?, mode: DisplayMode) {
        widget.uid?.takeIf { it.isNotEmpty() }?.let { liveWidgets[it] = widget }
        addSurface(surface)
    }

    /** The widget that shows uid's video, null when none does. */
    fun getLiveWidget(uid: String?): LiveWidget? = if (uid.isNullOrEmpty()) null else liveWidgets[uid]

    /** Where each shown widget is drawn: its surface, rect (view coordinates) and mode. */
    class WidgetPlacement(val surface: TargetScreenSurface, val rect: Rect?, val mode: DisplayMode)

    private val placements = ConcurrentHashMap<LiveWidget, WidgetPlacement>()

    /** Where [widget] is drawn now; null while it is not shown. */
    fun getWidgetPlacement(widget: LiveWidget): WidgetPlacement? = placements[widget]

    /**
     * Shows [widget] on [surface] in [rect] (the surface's whole area when null), drawn in [mode].
     * The first frame of a widget that plays a stream is drawn at once (the renderer draws no
     * pixels here), and its listener hears onFirstFrameAvailable on the main thread.
     */
    fun addWidget(widget: LiveWidget, surface: TargetScreenSurface, rect: Rect?, mode: DisplayMode) {
        addLiveWidget(widget, surface, rect, mode)
        val first = placements.put(widget, WidgetPlacement(surface, rect, mode)) == null
        val info = widget.getRenderItemInfo()
        if (first && info != null && !(info.sn.isNullOrEmpty() && info.pullUrl.isNullOrEmpty())) {
            handler.post {
                if (placements.containsKey(widget)) {
                    widget.listener?.onFirstFrameAvailable(widget.uid, info.sn, info.pullUrl, info.renderType)
                }
            }
        }
    }

    fun addWidgetToSurface(widget: LiveWidget, surface: TargetScreenSurface, rect: Rect?, mode: DisplayMode) =
        addWidget(widget, surface, rect, mode)

    /** Moves [widget] to [rect] of [surface], drawn in [mode]; [zOrder] (when not -1) is its new layer. */
    fun layoutWidget(widget: LiveWidget, rect: Rect?, surface: TargetScreenSurface, mode: DisplayMode = DisplayMode.CLIP, zOrder: Int = -1) {
        if (zOrder != -1) {
            widget.setZorder(zOrder)
        }
        placements[widget] = WidgetPlacement(surface, rect, mode)
    }

    fun updateWidgetLayout(widget: LiveWidget, rect: Rect?, surface: TargetScreenSurface, mode: DisplayMode = DisplayMode.CLIP, zOrder: Int = -1) =
        layoutWidget(widget, rect, surface, mode, zOrder)

    fun setWidgetLayout(widget: LiveWidget, surface: TargetScreenSurface, rect: Rect?, mode: DisplayMode) =
        layoutWidget(widget, rect, surface, mode)

    fun setWidgetLayout(widget: LiveWidget, rect: Rect?, surface: TargetScreenSurface, mode: DisplayMode, zOrder: Int) =
        layoutWidget(widget, rect, surface, mode, zOrder)

    /** Places [widget] in [rect] of [surface], drawn in [mode] (the gift layer's viewport). */
    fun setViewPort(widget: LiveWidget, surface: TargetScreenSurface, rect: Rect?, mode: DisplayMode) =
        layoutWidget(widget, rect, surface, mode)

    /** Moves [widget] to [rect] of [surface] and keeps its draw mode. */
    fun setWidgetRect(widget: LiveWidget, rect: Rect?, surface: TargetScreenSurface) =
        layoutWidget(widget, rect, surface, placements[widget]?.mode ?: DisplayMode.CLIP)

    fun updateWidgetRect(widget: LiveWidget, rect: Rect?, surface: TargetScreenSurface) = setWidgetRect(widget, rect, surface)

    /** Takes [widget] off the screens; [release] also forgets it by its uid. */
    fun removeWidget(widget: LiveWidget?, release: Boolean) {
        if (widget == null) return
        placements.remove(widget)
        val uid = widget.uid
        if (release && !uid.isNullOrEmpty() && liveWidgets[uid] === widget) {
            liveWidgets.remove(uid)
        }
    }

    /** The gradient (colors at points, 0..1 from top) drawn under everything on [surfaces]. */
    fun setBackgroundGradient(colors: IntArray, points: FloatArray, surfaces: Array<TargetScreenSurface>) {
        surfaces.forEach { backgroundGradients[it] = colors to points }
    }

    private val backgroundGradients = ConcurrentHashMap<TargetScreenSurface, Pair<IntArray, FloatArray>>()

    /** Silences (or plays) the sound of the stream of [uid]. */
    fun muteAudio(uid: String, mute: Boolean) {
        liveWidgets[uid]?.setAudioMute(mute)
    }

    /** Stops (or resumes) sending the anchor's own microphone to the room. */
    fun setLocalAudioMuted(mute: Boolean) {
        rtcEngine?.muteLocalAudioStream(mute)
    }

    /** A seat's mute changed; the same as [muteAudio]. */
    fun notifyMuteChanged(uid: String, mute: Boolean) = muteAudio(uid, mute)

    /** What plays the room's streams: the link's RTC engine, while a link is up. */
    fun getRenderer(): IRtcEngine? = getRtcEngine()

    /** Takes the stream of [uid] off the screens; [release] also forgets its widget. */
    fun releasePlayer(uid: String, release: Boolean) {
        liveWidgets[uid]?.let { removeWidget(it, release) }
    }

    /** Whether the local camera's link stream sends no sound. */
    @Volatile
    var linkAudioMuted: Boolean = false
        private set

    fun setMuteAudio(mute: Boolean) {
        linkAudioMuted = mute
    }

    /** The local link's layout: whether it shows no video, and its mode (1 audio, 2 video, 5 cloud game). */
    fun setLinkLayout(hideVideo: Boolean, mode: Int) {
        setLinkMode(hideVideo, if (mode == 1) 4 else mode)
    }

    /** Whether the live keeps playing in the floating window (the watch screen left for it). */
    @Volatile
    var miniMode: Boolean = false
        private set

    fun setMiniMode(mini: Boolean) {
        miniMode = mini
    }

    /** Whether a dynamic's detail page shows over the lives (their rendering is not seen then). */
    @Volatile
    var dynamicDetailShowing: Boolean = false
        private set

    fun setDynamicDetailShowing(showing: Boolean) {
        dynamicDetailShowing = showing
    }

    /** The texture that the link's RTC frames are drawn into while its render runs; null when none runs. */
    @Volatile
    var rtcTexture: SurfaceTexture? = null
        private set

    /**
     * The link's RTC render starts: its frames are drawn into texture (the worker's input, width x
     * height) and every registered surface draws at fps.
     */
    fun startRtcRender(texture: SurfaceTexture?, width: Int, height: Int, fps: Int) {
        rtcTexture = texture
        if (width > 0 && height > 0) {
            texture?.setDefaultBufferSize(width, height)
        }
        surfaces.forEach { setFrameRate(it, fps) }
    }

    /**
     * The link's render ends: the surface (every registered surface when null) draws at fps again.
     * width and height are the size of the render that goes on (0: unchanged).
     */
    fun stopLinkRender(surface: TargetScreenSurface?, width: Int, height: Int, fps: Int) {
        rtcTexture = null
        if (surface != null) {
            setFrameRate(surface, fps)
        } else {
            surfaces.forEach { setFrameRate(it, fps) }
        }
    }

    /**
     * The current link's mode as the renderer keeps it: audioOnly when the link carries no video
     * (an audio link that publishes no black video), and the client type of the mode (2 video,
     * 3 ar, 4 audio).
     */
    fun setLinkMode(audioOnly: Boolean, clientType: Int) {
        linkAudioOnly = audioOnly
        linkClientType = clientType
    }

    /**
     * Turns the speaker volume reports of the link's RTC engine on (every 300 ms, smoothed over 3
     * reports) or off; onApplied runs on the render thread once that is done.
     */
    fun enableAudioVolumeIndication(enable: Boolean, onApplied: () -> Unit) {
        runOnRenderThread {
            rtcEngine?.enableAudioVolumeIndication(if (enable) 300 else 0, 3)
            onApplied()
        }
    }

    private var audioVolumeListener: IVideoAudioVolumeListener? = null

    /**
     * On: the speaker volume reports are turned on and go to [listener]; off drops the listener
     * and turns the reports off.
     */
    fun setAudioVolumeListener(enable: Boolean, listener: IVideoAudioVolumeListener?) {
        audioVolumeListener = if (enable) listener else null
        enableAudioVolumeIndication(enable) {}
    }

    /** The clock's frame rate: the highest rate asked for a registered surface, else 30. */
    fun getFrameRate(): Int = synchronized(lock) {
        surfaces.mapNotNull { frameRates[it] }.maxOrNull() ?: DEFAULT_FRAME_RATE
    }

    /** Whether the played streams' sound is heard (the floating window's voice button switches it). */
    @Volatile
    private var voiceEnabled = true

    fun setVoiceEnabled(enabled: Boolean) {
        voiceEnabled = enabled
    }

    fun pauseRender() {
        synchronized(lock) { paused = true }
    }

    fun resumeRender() {
        synchronized(lock) { paused = false }
        scheduleTick()
    }

    /**
     * A rect in view coordinates (origin top left) as the renderer takes it (origin bottom left)
     * on a screen of screenHeight.
     */
    fun convertRect(rect: Rect, screenHeight: Int): Rect =
        Rect(rect.left, screenHeight - rect.bottom, rect.right, screenHeight - rect.top)

    private fun canTick(): Boolean = !paused && surfaces.any { it.isRenderEnabled && it.isAvailable }

    private fun scheduleTick() {
        synchronized(lock) {
            if (ticking || !canTick()) {
                return
            }
            ticking = true
        }
        renderHandler().postDelayed({ tick() }, 1000L / getFrameRate())
    }

    private fun tick() {
        val done: List<() -> Unit>
        synchronized(lock) {
            ticking = false
            if (!canTick()) {
                return
            }
            done = ArrayList(afterNextFrame)
            afterNextFrame.clear()
        }
        done.forEach { it() }
        scheduleTick()
    }
}
