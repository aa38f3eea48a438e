package com.bralefen.dylayout.virtual.views

import com.bralefen.dylayout.render.DyAudioRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject

/** The audio part of a media seat: a container of what shows while the seat has sound only. */
class DyAudioView(dyContext: DyContext, jsonObject: JSONObject) : DyView(dyContext, jsonObject) {
    override fun createRenderView(): IRenderView = DyAudioRenderView(dyContext, this, parentView)

    /** The speaking animation inside this audio part (the first one, depth first), if any. */
    fun getAnimView(): DyAudioAnimView? = findAnim(this)

    private fun findAnim(view: DyView): DyAudioAnimView? {
        for (child in view.children) {
            if (child is DyAudioAnimView) return child
            if (child is DyView) findAnim(child)?.let { return it }
        }
        return null
    }
}
