/*
 * Declares a container node that adds nothing to DyView's behavior.
 */
package com.bralefen.dylayout.virtual.views

import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject

class DySelectBgView(dyContext: DyContext, jsonObject: JSONObject) : DyView(dyContext, jsonObject) {
    companion object
}
