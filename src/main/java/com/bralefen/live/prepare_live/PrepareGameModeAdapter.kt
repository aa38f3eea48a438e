/*
 * Binds room groups to game-mode tiles and highlights the tile whose name matches the group
 * selected in PrepareManager. A selected tile gets the selected background with black text, and
 * any other tile gets the normal background with white text. The selection is read again on every
 * bind, so a refresh is needed to show a change.
 */
package com.bralefen.live.prepare_live

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bralefen.R
import com.bralefen.live.manager.PrepareManager
import com.bralefen.personparty.info.PersonalPrepareInfoV2

class PrepareGameModeAdapter : BaseQuickAdapter<PersonalPrepareInfoV2.RoomGroupBean, BaseViewHolder>(R.layout.item_prepare_game_mode) {

    override fun convert(holder: BaseViewHolder, item: PersonalPrepareInfoV2.RoomGroupBean) {
        // An empty selected name makes the first row the default highlight. A null group or name
        // goes to the else branch, which matches only items whose name is null.
        if (PrepareManager.getSelectedRoomGroup()?.name?.length == 0) {
            holder.itemView.isSelected = holder.layoutPosition == 0
        } else {
            holder.itemView.isSelected = PrepareManager.getSelectedRoomGroup()?.name == item.name
        }
        holder.setText(R.id.tv_game_mode, item.content)
            .setBackgroundResource(R.id.tv_game_mode, if (holder.itemView.isSelected) R.drawable.bg_game_mode_selected else R.drawable.bg_game_mode_normal)
            .setTextColor(R.id.tv_game_mode, if (holder.itemView.isSelected) Color.parseColor("#000000") else Color.parseColor("#ffffff"))
    }

}
