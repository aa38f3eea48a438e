/*
 * A leaf node that renders through a DyStampRenderView. It reads image and display props from JSON
 * and forwards the stamp value to the render view each time it is set.
 */
package com.bralefen.dylayout.virtual.views

import com.bralefen.dylayout.render.DyStampRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject

class DyStampView(dyContext: DyContext, jsonObject: JSONObject) : DyBaseView(dyContext, jsonObject) {
    private var src: String = ""
    private var defaultSrc: String = ""
    private var mode = 0
    private var blur = false
    var stamp: String? = null
        set(value) {
            field = value
            // Before createRenderView runs, the value is only stored, because the render view
            // reference is still null.
            stampRenderView?.setStampImage(value)
        }
    private var stampRenderView: DyStampRenderView? = null

    override fun createRenderView(): IRenderView? {
        val dyStampRenderView = DyStampRenderView(dyContext, this, parentView)
        // The reference is kept so the stamp setter can reach the render view later.
        stampRenderView = dyStampRenderView
        return dyStampRenderView
    }

    override fun parseProps(pObj: JSONObject) {
        super.parseProps(pObj)
        src = pObj.optString("src", "")
        defaultSrc = pObj.optString("defaultSrc", "")
        mode = pObj.optInt("mode", 0)
        // The blur flag is a string parsed by DyUtils, defaulting to false.
        blur = DyUtils.parseBoolean(pObj.optString("blur", "0"), false)
    }

    companion object
}
