package com.bralefen.proom.virtualview.bean

import android.graphics.Color
import com.bralefen.dylayout.virtual.beans.DyColorBean
import org.json.JSONObject

/** A colour of the party room's layout: {"color": "#RRGGBB", "alpha": 0..1}; an unreadable one is white. */
class ProomDyColorBean(val color: Int) {

    constructor(json: JSONObject) : this(if (DyColorBean.isValid(json)) DyColorBean(json).color else Color.WHITE)

    companion object {
        /** The sung part of a lyric line. */
        @JvmStatic
        fun defaultHighlightColor() = ProomDyColorBean(Color.parseColor("#FFDD00"))

        @JvmStatic
        fun defaultNormalColor() = ProomDyColorBean(Color.WHITE)
    }
}
