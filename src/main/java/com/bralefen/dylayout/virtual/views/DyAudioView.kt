package com.bralefen.dylayout.virtual.views

import com.bralefen.dylayout.render.DyAudioRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject

/** The audio part of a media seat: a container of what shows while the seat has sound only. */
class DyAudioView(dyContext: DyContext, jsonObject: JSONObject) : DyView(dyContext, jsonObject) {
    override fun createRenderView(): IRenderView = DyAudioRenderView(dyContext, this, parentView)
}
