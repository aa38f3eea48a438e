/*
 * Tracks a gender code, defaulting to "N", and one icon URL per code, taken from the F, M and N
 * keys of the genderUrl object. The render view created here is retained so updateProps can ask it
 * to refresh after URL changes.
 */
package com.bralefen.dylayout.virtual.views

import com.bralefen.dylayout.render.DyGenderRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject

class DyGenderView(
    dyContext: DyContext,
    jsonObject: JSONObject
) : DyBaseView(
    dyContext,
    jsonObject
) {
    private var renderView4: DyGenderRenderView? = null
    var gender = "N"
        private set
    var femaleUrl = ""
        private set
    var maleUrl = ""
        private set
    var neutralUrl = ""
        private set
    private var genderUrl: JSONObject? = null

    override fun createRenderView(): IRenderView? {
        renderView4 = DyGenderRenderView(
            dyContext,
            this,
            parentView
        )
        return renderView4
    }

    override fun parseProps(propJson: JSONObject) {
        super.parseProps(propJson)
        gender = propJson.optString("gender", "N")
        // URLs are read only when genderUrl is a JSON object; otherwise they stay empty strings.
        propJson.optJSONObject("genderUrl")?.let {
            femaleUrl = it.optString("F")
            maleUrl = it.optString("M")
            neutralUrl = it.optString("N")
            genderUrl = it
        }
    }

    override fun onPropChanged(prop: String, value: String?) {
        super.onPropChanged(prop, value)
        if ("gender" == prop) {
            // Only the stored code changes here, with no refresh requested, and a null value
            // resets it to "N".
            gender = value ?: "N"
        }
    }

    override fun updateProps(propJson: JSONObject) {
        super.updateProps(propJson)
        // Updates read M, F and N from the top level of the update JSON, not from a nested
        // genderUrl object.
        if (propJson.has("M")) {
            maleUrl = propJson.optString("M")
        }
        if (propJson.has("F")) {
            femaleUrl = propJson.optString("F")
        }
        if (propJson.has("N")) {
            neutralUrl = propJson.optString("N")
        }
        // refresh.
        renderView4?.refreshGender()
    }

    companion object
}
