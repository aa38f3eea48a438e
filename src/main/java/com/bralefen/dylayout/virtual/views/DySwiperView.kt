/*
 * A container node holding swipe timing (duration defaults to 600, interval to 1000) and an
 * animating flag. The values come from props, single prop changes and extra props. Only
 * parseExtraProps tells the render view to schedule switching or clear animations.
 */
package com.bralefen.dylayout.virtual.views

import com.bralefen.dylayout.render.DySwiperRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.utils.NumberUtils
import org.json.JSONObject

class DySwiperView(dyContext: DyContext, jsonObject: JSONObject) : DyView(dyContext, jsonObject) {
    private var duration = 600
    private var interval = 1000
    var isAnimating = false
        private set
    private var swiperRenderView: DySwiperRenderView? = null

    override fun createRenderView(): IRenderView? {
        val dySwiperRenderView = DySwiperRenderView(dyContext, this, parentView)
        // The reference is kept so parseExtraProps can start or stop the switching.
        swiperRenderView = dySwiperRenderView
        return dySwiperRenderView
    }

    override fun parseProps(pObj: JSONObject) {
        super.parseProps(pObj)
        val sb = StringBuilder()
        sb.append("---parseCustomProps pObj:")
        sb.append(pObj)
        duration = pObj.optInt("duration", 600)
        interval = pObj.optInt("interval", 1000)
        // A missing "animating" key reads as false.
        isAnimating = pObj.optBoolean("animating")
    }

    override fun onPropChanged(propKey: String, propValue: String?) {
        super.onPropChanged(propKey, propValue)
        when (propKey) {
            "animating" -> isAnimating = propValue?.toBoolean() ?: false
            "interval" -> interval = NumberUtils.parseIntOr(propValue, 1000)
            "duration" -> duration = NumberUtils.parseIntOr(propValue, 600)
        }
    }

    override fun parseExtraProps(tObj: JSONObject) {
        super.parseExtraProps(tObj)
        if (tObj.has("animating")) {
            isAnimating = tObj.optBoolean("animating")
        }
        if (tObj.has("duration")) {
            duration = tObj.optInt("duration", 600)
        }
        if (tObj.has("interval")) {
            interval = tObj.optInt("interval", 1000)
        }
        // Every call reschedules or clears with the current values, even when none of the keys
        // were present.
        if (isAnimating) {
            swiperRenderView?.scheduleSwitch(duration, interval)
        } else {
            swiperRenderView?.clearAnimations()
        }
    }

    companion object
}
