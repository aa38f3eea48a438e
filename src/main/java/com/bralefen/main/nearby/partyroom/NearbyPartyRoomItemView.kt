package com.bralefen.main.nearby.partyroom

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.main.nearby.partyroom.bean.NearbyPartyRoomBean

/** A party room row: its title, then its owner, listeners and distance. */
class NearbyPartyRoomItemView(context: Context) : LinearLayout(context) {

    val titleView = TextView(context)
    val infoView = TextView(context)

    init {
        orientation = VERTICAL
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        titleView.setTextColor(Color.BLACK)
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        infoView.setTextColor(Color.GRAY)
        addView(titleView)
        addView(infoView)
    }

    fun bind(room: NearbyPartyRoomBean) {
        titleView.text = room.title.orEmpty()
        infoView.text = listOfNotNull(room.nickname, "${room.online}人在线", room.distance)
            .filter { it.isNotEmpty() }.joinToString(" · ")
    }
}
