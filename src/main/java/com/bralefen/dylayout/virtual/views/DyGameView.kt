/*
 * Declares a game node that extends DyView and creates a DyGameRenderView for rendering. Its
 * parse, change and update overrides only forward to DyView, so its prop handling is exactly the
 * parent's.
 */
package com.bralefen.dylayout.virtual.views

import com.bralefen.dylayout.render.DyGameRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject

class DyGameView(
    dyContext: DyContext,
    jsonObject: JSONObject
) : DyView(
    dyContext,
    jsonObject
) {
    override fun createRenderView(): IRenderView? {
        return DyGameRenderView(dyContext, this, parentView)
    }

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
    }

    override fun onPropChanged(prop: String, value: String?) {
        super.onPropChanged(prop, value)
    }

    override fun updateProps(propJson: JSONObject) {
        super.updateProps(propJson)
    }

    companion object
}
