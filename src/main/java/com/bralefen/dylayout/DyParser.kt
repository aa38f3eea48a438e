package com.bralefen.dylayout

import android.content.Context
import com.bralefen.dylayout.virtual.views.DyBaseView
import org.json.JSONObject

/** The views a page's layout update names, each with the props it sets. */
class ParseH5Result(val updates: List<Pair<DyBaseView, JSONObject>>) {
    /** [updates] under the name the room's renderer reads (renderDyLayout). */
    val dyView: List<Pair<DyBaseView, JSONObject>>
        get() = updates
}

/** Sets each view's new props and draws it again in [context] ([refresh]: with its layout). */
fun renderDyViews(views: List<Pair<DyBaseView, JSONObject>>, context: Context, refresh: Boolean) {
    for ((view, props) in views) {
        view.updateProps(props)
        view.refreshRender(context, refresh)
    }
}

/**
 * Reads a page's update of the shown layout: {"id": ..., "props": {...}}, or a "list" (or "views")
 * of them; each view is looked up by its id ([findView]) and the ones found are returned with
 * their props.
 */
class DyParser {

    suspend fun parseH5(params: JSONObject, findView: suspend (String) -> DyBaseView?): ParseH5Result {
        val items = ArrayList<JSONObject>()
        val array = params.optJSONArray("list") ?: params.optJSONArray("views")
        if (array != null) {
            for (i in 0 until array.length()) array.optJSONObject(i)?.let { items.add(it) }
        } else {
            items.add(params)
        }
        val updates = ArrayList<Pair<DyBaseView, JSONObject>>()
        for (item in items) {
            val id = item.optString("id")
            val props = item.optJSONObject("props") ?: continue
            if (id.isEmpty()) continue
            findView(id)?.let { updates.add(it to props) }
        }
        return ParseH5Result(updates)
    }
}
