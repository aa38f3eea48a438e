package com.bralefen.dylayout.virtual.views

import android.view.View
import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject

/** The anchor list of a layout: a container whose shown view the guide tips point at. */
class DyAnchorListView(dyContext: DyContext, jsonObject: JSONObject) : DyView(dyContext, jsonObject) {

    fun getContentView(): View? = renderView?.getView()
}
