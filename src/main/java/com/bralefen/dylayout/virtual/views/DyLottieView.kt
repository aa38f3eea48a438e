package com.bralefen.dylayout.virtual.views

import com.bralefen.dylayout.render.DyLottieRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/**
 * A Lottie animation of the dynamic layout: the file at "src", looped unless "loop" is false.
 * It plays while [isPlaying]; subclasses decide when that is.
 */
open class DyLottieView(dyContext: DyContext, jsonObject: JSONObject) : DyBaseView(dyContext, jsonObject) {
    var src: String = ""
        private set
    var loop: Boolean = true
        private set
    /** Set when the source or the playing state changed and the render view has to follow. */
    val playChanged = AtomicBoolean(false)

    open fun isPlaying(): Boolean = true

    override fun createRenderView(): IRenderView? = DyLottieRenderView(dyContext, this, parentView)

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        src = propJson.optString("src", "")
        loop = propJson.optBoolean("loop", true)
    }

    override fun onPropChanged(prop: String, value: String?) {
        super.onPropChanged(prop, value)
        if ("src" == prop && value != null && value != src) {
            src = value
            playChanged.set(true)
        }
    }

    override fun updateProps(propJson: JSONObject) {
        super.updateProps(propJson)
        if (propJson.has("src")) {
            src = propJson.optString("src", "")
            playChanged.set(true)
        }
        if (propJson.has("loop")) {
            loop = propJson.optBoolean("loop", true)
            playChanged.set(true)
        }
    }

    /** Makes the render view follow a changed playing state at once. */
    protected fun refreshPlaying() {
        playChanged.set(true)
        renderView?.view?.context?.let { refreshRender(it, false) }
    }
}
