/*
 * Scroll container that wraps a content DyView built from the same JSON, parsed with this view as
 * its parent and added as its child. Rendering goes through DyScrollRenderView, which also decides
 * which touched views count as scroll targets.
 */
package com.bralefen.dylayout.virtual.views

import android.view.View
import com.bralefen.dylayout.render.DyScrollRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.env.AppEnvLite
import org.json.JSONObject

class DyScrollView(dyContext: DyContext, jsonObject: JSONObject) :
    DyView(dyContext, jsonObject) {
    private var contentView: DyView? = null

    init {
        contentView = DyView(dyContext, jsonObject)
        contentView!!.parseView(jsonObject, this)
        children.add(contentView!!)
        // Sets a global flag in AppEnvLite recording that a scroll view has been created.
        AppEnvLite.dyScrollViewCreated = true
    }


    override fun createRenderView(): IRenderView {
        return DyScrollRenderView(dyContext, this, parentView)
    }

    override fun parseExtras(jsonObj: JSONObject) {
        // Extras are intentionally not parsed for the scroll container
    }

    fun getContentView(): DyView? {
        return contentView
    }

    fun isScrollTarget(view: View?): Boolean {
        // A null view, or any view before this one is rendered, is never a target. A render view
        // of another type accepts any view.
        if (view == null) return false
        val renderView = this.renderView ?: return false
        if (renderView is DyScrollRenderView) {
            return renderView.isChildAllowed(view)
        } else return true
    }

    /**
     * Callback carrying the new and old scroll offsets of a view.
     */
    interface ScrollListener {
        fun onScrollChange(
            v: View?,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        )
    }

    companion object {
    }
}
