/*
 * Stores the URL of a key-frame animation node and raises urlChanged when the URL is set after
 * creation. Rendering goes to DyKeyFrameRenderView.
 */
package com.bralefen.dylayout.virtual.views

import android.text.TextUtils
import com.bralefen.dylayout.render.DyKeyFrameRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class DyKeyFrameView(
    dyContext: DyContext,
    jsonObject: JSONObject
) : DyBaseView(
    dyContext,
    jsonObject
) {
    var url: String = ""
        private set

    override fun createRenderView(): IRenderView? {
        return DyKeyFrameRenderView(dyContext, this, parentView)
    }

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        url = propJson.optString("url", "")
    }

    override fun onPropChanged(prop: String, value: String?) {
        super.onPropChanged(prop, value)
        if ("url" == prop) {
            // A null or identical value is skipped, so sending the same URL again does not raise
            // urlChanged.
            if (value != null && !TextUtils.equals(url, value)) {
                url = value
                urlChanged.set(true)
            }
        }
    }

    override fun updateProps(propJson: JSONObject) {
        super.updateProps(propJson)
        // Unlike onPropChanged, any present url key raises the flag, even one that is empty or
        // equal to the current URL.
        if (propJson.has("url")) {
            url = propJson.optString("url", "")
            urlChanged.set(true)
        }
    }

    /**
     * Only ever set to true here, and nothing in this class clears it.
     */
    val urlChanged = AtomicBoolean(false)

    companion object
}
