/*
 * Holds a container node whose only own prop is the usedBy string. The value is read from the
 * initial props and kept current by both prop-change and prop-update calls, and isAgoraGame
 * compares it to "agora_game". Rendering goes to DyContainerRenderView.
 */
package com.bralefen.dylayout.virtual.views

import android.text.TextUtils
import com.bralefen.dylayout.render.DyContainerRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class DyContainerView(
    dyContext: DyContext,
    jsonObject: JSONObject
) : DyBaseView(
    dyContext,
    jsonObject
) {
    private var usedBy = ""
    /**
     * True only for an exact, case-sensitive match, so an empty or missing usedBy gives false.
     */
    val isAgoraGame: Boolean
        get() = TextUtils.equals(usedBy, "agora_game")

    override fun createRenderView(): IRenderView? {
        return DyContainerRenderView(dyContext, this, parentView)
    }

    override fun parseProps(propJson: JSONObject) {
        usedBy = propJson.optString("usedBy", "")
    }

    override fun onPropChanged(prop: String, value: String?) {
        super.onPropChanged(prop, value)
        if ("usedBy" == prop) {
            // A null value clears usedBy to empty, which turns isAgoraGame false.
            usedBy = value ?: ""
            usedBySet.set(true)
        }
    }

    override fun updateProps(propJson: JSONObject) {
        super.updateProps(propJson)
        if (propJson.has("usedBy")) {
            usedBy = propJson.optString("usedBy", "")
            usedBySet.set(true)
        }
    }

    /**
     * Set once usedBy arrives after creation, from either onPropChanged or updateProps, and
     * nothing in this class resets it to false.
     */
    private val usedBySet = AtomicBoolean(false)

    companion object
}
