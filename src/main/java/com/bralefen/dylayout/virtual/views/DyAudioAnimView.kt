package com.bralefen.dylayout.virtual.views

import com.bralefen.dylayout.render.DyAudioAnimRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject

/**
 * The speaking animation of a seat: it plays while the seat's user speaks and may send audio,
 * and stops for good once released.
 */
class DyAudioAnimView(dyContext: DyContext, jsonObject: JSONObject) : DyLottieView(dyContext, jsonObject) {
    private var speaking = false
    private var audioAllowed = true
    private var released = false
    /** True while the room's audio-wave bindings keep this view. */
    var tracked = false
        private set

    override fun isPlaying(): Boolean = speaking && audioAllowed && !released

    override fun createRenderView(): IRenderView? = DyAudioAnimRenderView(dyContext, this, parentView)

    fun setSpeaking(speaking: Boolean) {
        if (this.speaking == speaking) return
        this.speaking = speaking
        refreshPlaying()
    }

    fun setAudioAllowed(allowed: Boolean) {
        if (audioAllowed == allowed) return
        audioAllowed = allowed
        refreshPlaying()
    }

    fun setTracked(tracked: Boolean) {
        this.tracked = tracked
    }

    /** Stops the animation; the view plays no more after this. */
    fun release() {
        released = true
        tracked = false
        refreshPlaying()
    }
}
