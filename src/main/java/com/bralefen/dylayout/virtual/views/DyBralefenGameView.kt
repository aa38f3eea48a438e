/*
 * Declares a view node that extends DyView and, when asked for its render view, builds a
 * DyBralefenGameRenderView bound to this node and its parent.
 */
package com.bralefen.dylayout.virtual.views

import com.bralefen.dylayout.render.DyBralefenGameRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject

class DyBralefenGameView(dyContext: DyContext, json: JSONObject) :
    DyView(dyContext, json) {
    override fun createRenderView(): IRenderView {
        return DyBralefenGameRenderView(dyContext, this, parentView)
    }

    companion object
}
