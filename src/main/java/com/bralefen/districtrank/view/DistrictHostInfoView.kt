// Written for the build: the first commit lacks it. The anchor's card of the district rank that a
// web page shares as an image: nickname, experience and the page's text, one line each.
package com.bralefen.districtrank.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class DistrictHostInfoView(context: Context?) : LinearLayout(context) {
    private val lines = List(3) { TextView(context).also { addView(it) } }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundColor(Color.WHITE)
        lines.forEach { it.setTextColor(Color.BLACK) }
    }

    fun setHostInfo(nickname: String?, exp: String?, text: String?) {
        lines[0].text = nickname
        lines[1].text = exp
        lines[2].text = text
    }
}
