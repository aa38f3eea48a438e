// Written for the build: the first commit lacks it. One entry of an action feed's icon row
// (ActionFeed.icons, a JSON list): its name, image and the page a tap opens.
package com.bralefen.bean

import org.json.JSONArray

class ActionIcon(
    @JvmField val name: String?,
    @JvmField val icon: String?,
    @JvmField val url: String
) {
    companion object {
        /** The icons of an action feed's JSON list; entries without a url are left out. */
        @JvmStatic
        fun parse(icons: String?): MutableList<ActionIcon> {
            val list = ArrayList<ActionIcon>()
            val array = try { JSONArray(icons ?: return list) } catch (e: Exception) { return list }
            for (i in 0 until array.length()) {
                val o = array.optJSONObject(i) ?: continue
                val url = o.optString("url")
                if (url.isNotEmpty()) list.add(ActionIcon(o.optString("name"), o.optString("icon"), url))
            }
            return list
        }
    }
}
