package com.bralefen.dylayout.virtual.views

import android.view.View
import com.bralefen.dylayout.render.DyAnchorListRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.proom.bean.ProomUser
import org.json.JSONObject

/** The anchor list of a layout: a container whose shown view the guide tips point at. */
class DyAnchorListView(dyContext: DyContext, jsonObject: JSONObject) : DyView(dyContext, jsonObject) {

    fun getContentView(): View? = renderView?.getView()

    /** The room's host among the layout's users, shown on top of the list. */
    fun getHostInfo(): ProomUser? = dyContext.getDataCenter().getUserList().firstOrNull { it.isHostRole() }

    override fun createRenderView(): IRenderView? = DyAnchorListRenderView(dyContext, this, parentView)
}
