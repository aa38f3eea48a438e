package com.bralefen.dylayout.virtual.views

import com.bralefen.dylayout.render.DyRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.dylayout.virtual.DyContext
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A dynamic-layout view that may hold children ("child" in its JSON, as the layout processor of
 * the first commit reads them); the plain container of the layout tree.
 */
open class DyView(dyContext: DyContext, jsonObject: JSONObject) : DyBaseView(dyContext, jsonObject) {
    val children: MutableList<DyBaseView> = CopyOnWriteArrayList()
    var root: Boolean = false
    /** Children parsed but not yet attached to their parent's native view. */
    val pendingViews: MutableList<DyBaseView> = CopyOnWriteArrayList()

    /** Reads this view's props and bindings, then its extras and its children, depth first. */
    open fun parseView(jsonObj: JSONObject, parentView: DyView?) {
        setup(jsonObj, parentView)
        jsonObj.optJSONObject("prop")?.let { parseExtraProps(it) }
        parseExtras(jsonObj)
        parseChildren(jsonObj)
    }

    /** Reads the children of this view, in order, each with its own children. */
    open fun parseChildren(jsonObj: JSONObject) {
        val array = jsonObj.optJSONArray("child") ?: return
        for (i in 0 until array.length()) {
            val childJson = array.optJSONObject(i) ?: continue
            val child = createChildView(childJson) ?: continue
            child.index = children.size
            children.add(child)
            pendingViews.add(child)
        }
    }

    /** Props beyond the common style, for views that read more. */
    open fun parseExtraProps(tObj: JSONObject) = Unit

    /** Parts of the JSON beside "prop" and "child". */
    open fun parseExtras(jsonObj: JSONObject) = Unit

    /**
     * The child of [childJson], parsed with this view as its parent: a seat and its states, or an
     * anchor list, by the JSON's "type" (the names of the party room's layout, as ProomLayoutManager
     * reads them); any other type a container. Views with typed children keep theirs after this.
     */
    open fun createChildView(childJson: JSONObject): DyBaseView? {
        val child = when (childJson.optString("type")) {
            "seat" -> DySeatView(dyContext, childJson)
            "seatEmpty" -> DySeatEmptyView(dyContext, childJson)
            "seatAudio" -> DySeatAudioView(dyContext, childJson)
            "seatVideo" -> DySeatVideoView(dyContext, childJson)
            "anchorList" -> DyAnchorListView(dyContext, childJson)
            else -> DyView(dyContext, childJson)
        }
        child.parseView(childJson, this)
        return child
    }

    fun removeChild(child: DyBaseView) {
        children.remove(child)
    }

    /**
     * True for a container that passes the background props of its updates on to its image
     * children; a plain container keeps them to itself.
     */
    open fun forwardsBackground(): Boolean = false

    /** True for a view that a media view keeps as its content. */
    open fun isMediaChild(): Boolean = false

    override fun createRenderView(): IRenderView? = DyRenderView(dyContext, this, parentView)

    override fun destroy() {
        super.destroy()
    }

    companion object
}
