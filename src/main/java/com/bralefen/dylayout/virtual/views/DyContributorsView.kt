/*
 * Models a contributors-ranking node. Fan sizing props (width, margin and border width) are read
 * as floats, and a rank bean arrives as a JSON string through prop changes. The node keeps the one
 * DyContributorsRenderView it creates, so later changes can be pushed to it as rank reloads,
 * margin refreshes and border reapplies. The render view reads the sizing values through
 * fansMargin and the public getters.
 */
package com.bralefen.dylayout.virtual.views

import android.text.TextUtils
import com.engine.utils.JSONUtils
import com.bralefen.dylayout.render.DyContributorsRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.live.layout.bean.PRoomUseRankBean
import org.json.JSONObject

class DyContributorsView(
    dyContext: DyContext,
    jsonObject: JSONObject
) : DyBaseView(
    dyContext,
    jsonObject
) {
    var rank: PRoomUseRankBean? = null
        private set
    private var fansWidth = 0.0f

    var fansMargin = 0.0f
        private set
    private var fansBorderWidth = 0.0f

    /**
     * Stays null until createRenderView runs, so updates made before that only change the fields.
     */
    private var renderView2: DyContributorsRenderView? = null

    override fun createRenderView(): IRenderView? {
        renderView2 = DyContributorsRenderView(dyContext, this, parentView)
        return renderView2
    }

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        fansWidth =
            DyUtils.safeFloat(propJson.optDouble("fansWidth", Double.NaN))
        fansMargin =
            DyUtils.safeFloat(propJson.optDouble("fansMargin", Double.NaN))
        fansBorderWidth =
            DyUtils.safeFloat(propJson.optDouble("fansBorderWidth", Double.NaN))
    }

    override fun onPropChanged(prop: String, value: String?) {
        super.onPropChanged(prop, value)
        if (TextUtils.equals(prop, "rank")) {
            // An empty or null value keeps the previous rank, yet the render view is still asked
            // to reload with it.
            if (TextUtils.isEmpty(value).not()) {
                rank = JSONUtils.fromJson(
                    PRoomUseRankBean::class.java,
                    value
                )
            }
            renderView2?.loadRankBean(rank)
        }
    }

    override fun updateProps(propJson: JSONObject) {
        super.updateProps(propJson)
        // Width and margin share one flag, so a batch that changes both triggers a single margin
        // refresh rather than two.
        var dirty = false
        if (propJson.has("fansWidth")) {
            fansWidth =
                DyUtils.safeFloat(propJson.optDouble("fansWidth", Double.NaN))
            dirty = true
        }
        if (propJson.has("fansMargin")) {
            fansMargin =
                DyUtils.safeFloat(propJson.optDouble("fansMargin", Double.NaN))
            dirty = true
        }
        // margin
        if (dirty) {
            renderView2?.refreshMarginsAsync()
        }
        // border
        if (propJson.has("fansBorderWidth")) {
            fansBorderWidth =
                DyUtils.safeFloat(propJson.optDouble("fansBorderWidth", Double.NaN))
            renderView2?.applyBorder()
        }
    }

    fun getFansWidth(): Float {
        return fansWidth
    }

    fun getFansBorderWidth(): Float {
        return fansBorderWidth
    }

    companion object
}
