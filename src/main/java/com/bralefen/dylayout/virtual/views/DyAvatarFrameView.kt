/*
 * Holds an avatar-frame resource string taken from the "res" prop and passes it to a
 * DyAvatarFrameRenderView. Later changes through updateProps or onPropChanged raise resChanged, so
 * the render view can tell a new resource from the initial one.
 */
package com.bralefen.dylayout.virtual.views

import android.text.TextUtils
import com.bralefen.dylayout.render.DyAvatarFrameRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class DyAvatarFrameView(dyContext: DyContext, jsonObject: JSONObject) :
    DyBaseView(dyContext, jsonObject) {

    var resource = ""
        private set
    /**
     * parseProps does not set this flag, so the initial resource is never reported as a change.
     */
    val resChanged = AtomicBoolean(false)

    override fun createRenderView(): IRenderView? {
        return DyAvatarFrameRenderView(dyContext, this, parentView)
    }

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        resource = propJson.optString("res", "")
    }

    override fun onPropChanged(prop: String, value: String?) {
        super.onPropChanged(prop, value)
        if (TextUtils.equals(prop, "res")) {
            // A null value becomes an empty string.
            resource = value ?: ""
            resChanged.set(true)
        }
    }

    override fun updateProps(propJson: JSONObject) {
        super.updateProps(propJson)
        if (propJson.has("res")) {
            resource = propJson.optString("res", "")
            resChanged.set(true)
        }
    }

    companion object
}
