package com.bralefen.video_render.widget

import com.bralefen.video_render.RenderItemInfo
import com.bralefen.video_render.engine.TargetScreenSurface

/**
 * One user's video on the render engine's screens, under the user's uid: it knows the size of the
 * video it shows (the remote side tells it through onSizeChanged), what it plays (its render item
 * info), its layer, its switches and the listener of its player. The player core is not in the
 * build, so a widget plays nothing: it keeps what it is told and its listener hears no events.
 */
open class LiveWidget(val uid: String?) {

    /** A widget that plays [info] on layer [zOrder] (the uid is the item's). */
    constructor(info: RenderItemInfo, zOrder: Int) : this(info.uid) {
        renderItemInfo = info
        this.zOrder = zOrder
    }

    @Volatile
    var videoWidth: Int = 0
        private set

    @Volatile
    var videoHeight: Int = 0
        private set

    private var renderItemInfo: RenderItemInfo? = null

    var zOrder: Int = 0
        private set

    var listener: LiveWidgetListener? = null
        private set

    var videoEnabled: Boolean = true
        private set

    var audioEnabled: Boolean = true
        private set

    private val renderConfig = RenderConfig()

    private val player = Player()

    /** Switches of how the engine draws the widget. */
    class RenderConfig {
        /** Whether a room background may be drawn behind this widget. */
        var canSetBackground: Boolean = true
    }

    /** The widget's player: its mute switch. */
    class Player {
        var isMute: Boolean = false
            private set

        fun setMute(mute: Boolean) {
            isMute = mute
        }
    }

    /** The video's size changed (its first frame arrived, or the sender changed it). */
    fun onSizeChanged(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
    }

    fun getRenderItemInfo(): RenderItemInfo? = renderItemInfo

    fun getRenderInfo(): RenderItemInfo? = getRenderItemInfo()

    /** The widget plays [info] from now on (another stream or address of its user). */
    fun updateRenderItemInfo(info: RenderItemInfo) {
        renderItemInfo = info
    }

    fun setWidgetListener(listener: LiveWidgetListener?) {
        this.listener = listener
    }

    fun setListener(listener: LiveWidgetListener?) = setWidgetListener(listener)

    fun getRenderConfig(): RenderConfig = renderConfig

    fun getWidgetInfo(): RenderConfig = getRenderConfig()

    fun setZorder(zOrder: Int) {
        this.zOrder = zOrder
    }

    fun setZOrder(zOrder: Int) = setZorder(zOrder)

    /** Whether the widget is placed by the anchor's composite layout (not full screen). */
    var inCompositeLayout: Boolean = false
        private set

    fun setInCompositeLayout(inLayout: Boolean) {
        inCompositeLayout = inLayout
    }

    /** Shows or hides the widget's video and plays or silences its audio on [target]. */
    fun setEnable(target: TargetScreenSurface?, enableVideo: Boolean, enableAudio: Boolean) {
        videoEnabled = enableVideo
        audioEnabled = enableAudio
    }

    fun setVisible(target: TargetScreenSurface?, showVideo: Boolean, playAudio: Boolean) = setEnable(target, showVideo, playAudio)

    fun setAudioEnabled(enabled: Boolean) {
        audioEnabled = enabled
        player.setMute(!enabled)
    }

    fun setAudioMute(mute: Boolean) = setAudioEnabled(!mute)

    fun player(): Player = player
}
