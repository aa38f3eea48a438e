package com.bralefen.video_render.widget

import com.bralefen.video_render.detector.DanceDetectionParams
import com.bralefen.video_render.detector.DanceDetector
import com.bralefen.video_render.detector.MultimodalSingingCameraAdapter
import com.bralefen.video_render.detector.MultimodalSingingDetector
import com.bralefen.video_render.engine.TargetScreenSurface
import java.io.Closeable
import java.nio.ByteBuffer

/**
 * The camera widget's effect state as the beauty panel sets it: composer nodes and their key
 * intensities, the professional filter resource and intensity, the normal-version filter with its
 * target surface, the effect switch and the normal-version beauty values, and the face effect and
 * gift effect (a face sticker played on the camera) of a linking user. Only the members the beauty
 * manager and the party room's link use; the renderer reads this state.
 */
open class LiveCameraEffectWidget(uid: String? = null) : LiveWidget(uid) {

    var composerNodes: List<String> = emptyList()
        private set
    private val nodeIntensities = HashMap<String, Float>()

    var filterResource: String = ""
        private set
    var filterIntensity: Float = 0f
        private set
    var filterPath: String = ""
        private set
    var filterType: Int = 0
        private set
    var filterSurface: TargetScreenSurface? = null
        private set
    var effectEnable: Boolean = true
        private set
    var beautyParams: FloatArray = FloatArray(5)
        private set
    var beautyMode: Int = 0
        private set
    /** The face effect's folder, null when none is on. */
    var faceEffectPath: String? = null
        private set
    /** The gift effect's folder while one plays, null otherwise. */
    var giftEffectPath: String? = null
        private set

    /** Replaces the node list; null entries are left out. Intensities of dropped nodes are forgotten. */
    fun setComposerNodes(nodes: Array<String?>) {
        composerNodes = nodes.filterNotNull()
        nodeIntensities.keys.retainAll { key -> composerNodes.any { key.startsWith("$it\u0000") } }
    }

    fun updateComposerNodeIntensity(node: String, key: String?, intensity: Float) {
        nodeIntensities[node + "\u0000" + (key ?: "")] = intensity
    }

    /** The last intensity set for a node's key, or null. */
    fun getComposerNodeIntensity(node: String, key: String?): Float? = nodeIntensities[node + "\u0000" + (key ?: "")]

    fun setFilterResource(path: String?) {
        filterResource = path ?: ""
    }

    fun setFilterIntensity(intensity: Float) {
        filterIntensity = intensity
    }

    fun setFilter(path: String?, type: Int, surface: TargetScreenSurface?) {
        filterPath = path ?: ""
        filterType = type
        filterSurface = surface
    }

    fun setEffectEnable(enable: Boolean) {
        effectEnable = enable
    }

    /** How the camera picture is laid out: 1 audio only, 2 video, 3 the 3D effect, 5 a cloud game. */
    var layoutMode: Int = 2
        private set

    fun setLayoutMode(mode: Int) {
        layoutMode = mode
    }

    /** The layer (WidgetSubZorder) the camera's own content is drawn in on a surface; -1 the default. */
    var subZorder: Int = -1
        private set

    fun setSubZorder(target: TargetScreenSurface?, subZorder: Int) {
        this.subZorder = subZorder
    }

    fun resetSubZorder() {
        subZorder = -1
    }

    /** Switches between the front and back camera; [done] runs once switched. */
    fun switchCamera(done: Runnable?) {
        getRenderItemInfo()?.let { it.frontCamera = !it.frontCamera }
        done?.run()
    }

    /** Smooth, whiten, thin face, big eyes and sharpen of the normal version; mode 0 normal, 1 professional. */
    fun setBeautyParams(smooth: Float, whiten: Float, thinFace: Float, bigEyes: Float, sharpen: Float, extra: Map<String, Float>?, mode: Int) {
        beautyParams = floatArrayOf(smooth, whiten, thinFace, bigEyes, sharpen)
        beautyMode = mode
    }

    fun setFaceEffect(path: String?, envDir: String?, modelDir: String?) {
        faceEffectPath = if (path.isNullOrEmpty()) null else path
    }

    fun playGiftEffect(path: String?, liquify: String?, loop: Boolean, repeatCount: Int, target: TargetScreenSurface?, subZorder: Int) {
        giftEffectPath = path
    }

    fun stopGiftEffect() {
        giftEffectPath = null
    }

    /** The singing recogniser on the anchor's audio; made when it is switched on. */
    private var multimodalSinging: MultimodalSingingCameraAdapter? = null
    private var multimodalSingingListener: MultimodalSingingDetector.Listener? = null

    fun setMultimodalSingingListener(listener: MultimodalSingingDetector.Listener?) {
        multimodalSingingListener = listener
        multimodalSinging?.setDetectionListener(listener)
    }

    fun enableMultimodalSinging(enable: Boolean, modelDirectory: String?, modelUsage: Closeable?) =
        setMultimodalSingingEnabled(enable, modelDirectory, modelUsage)

    /** Starts the recogniser with the model of [modelDirectory] (it owns [modelUsage]), or releases it. */
    fun setMultimodalSingingEnabled(enable: Boolean, modelDirectory: String?, modelUsage: Closeable? = null) {
        if (enable) {
            val adapter = multimodalSinging ?: MultimodalSingingCameraAdapter {}.also { multimodalSinging = it }
            adapter.setDetectionListener(multimodalSingingListener)
            adapter.setDetectionEnabled(modelDirectory, modelUsage)
        } else {
            multimodalSinging?.release(true)
            multimodalSinging = null
            DanceDetector.closeQuietly(modelUsage)
        }
    }

    /** Hands one frame of PCM to the recogniser; 0 when it is off. */
    fun pushMultimodalSingingAudio(
        buffer: ByteBuffer,
        size: Int,
        samples: Int,
        sampleBytes: Int,
        channels: Int,
        sampleRate: Int,
        sampleFmt: Int,
        timestampMs: Long,
    ): Int = multimodalSinging?.pushAudioSamples(buffer, size, samples, sampleBytes, channels, sampleRate, sampleFmt, timestampMs) ?: 0

    /** The dance recogniser's listener; no dance detector runs in the build, so it hears nothing. */
    var danceDetectorListener: DanceDetector.Listener? = null
        private set
    var danceDetectionEnabled: Boolean = false
        private set
    private var danceModelUsage: Closeable? = null

    fun setDanceDetectorListener(listener: DanceDetector.Listener?) {
        danceDetectorListener = listener
    }

    fun setDanceDetectionEnabled(enable: Boolean, modelDirectory: String?, params: DanceDetectionParams) =
        setDanceDetectionEnabledWithModel(enable, modelDirectory, params, null)

    /** Switches dance detection with the model of [modelDirectory]; it owns [modelUsage] until switched off. */
    fun setDanceDetectionEnabledWithModel(enable: Boolean, modelDirectory: String?, params: DanceDetectionParams, modelUsage: Closeable?) {
        if (danceModelUsage !== modelUsage) DanceDetector.closeQuietly(danceModelUsage)
        danceModelUsage = if (enable) modelUsage else null
        if (!enable) DanceDetector.closeQuietly(modelUsage)
        danceDetectionEnabled = enable
    }

    /** The audio stopped: the recogniser starts its input over. */
    fun interruptMultimodalSingingAudio(reason: String) {
        multimodalSinging?.resetInput(reason)
    }
}
