package com.bralefen.knightgroup.viewholder

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.R
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo
import com.engine.glide.GlideImageLoader

/**
 * A knight group's level badge inside [view]: the group's name on the level's colour and the level
 * icon. A view without the badge's parts shows nothing.
 */
class KnightGroupLevelHolder(view: View) {

    private val nameView: TextView? = view.findViewById(R.id.knight_group_level_name)
    private val iconView: ImageView? = view.findViewById(R.id.knight_group_level_icon)

    fun bind(clubInfo: KnightGroupMyClubInfo.ClubInfo) {
        bind(clubInfo.clubName ?: "", clubInfo.levelIconColor ?: "", clubInfo.levelIcon ?: "")
    }

    /** Shows [clubName] on [levelIconColor] (#RRGGBB; a bad colour keeps the current one) and [levelIcon]. */
    fun bind(clubName: String, levelIconColor: String, levelIcon: String) {
        nameView?.text = clubName
        if (!TextUtils.isEmpty(levelIconColor)) {
            try {
                nameView?.setBackgroundColor(Color.parseColor(levelIconColor))
            } catch (e: IllegalArgumentException) {
                // keeps the current colour
            }
        }
        iconView?.let {
            if (TextUtils.isEmpty(levelIcon)) {
                it.setImageDrawable(null)
            } else {
                GlideImageLoader.getInstance().displayImage(levelIcon, it)
            }
        }
    }
}
