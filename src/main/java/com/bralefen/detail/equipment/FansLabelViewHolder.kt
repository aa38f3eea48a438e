/*
 * Inflates one label row and draws it from a SelectAbleLabel. The wearing indicator follows the
 * worn flag, and the background follows the selection flag. A click hands the holder itself to the
 * callback.
 */
package com.bralefen.detail.equipment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2
import com.bralefen.resources.R.drawable

class FansLabelViewHolder(
    view: View,
    onClick: (FansLabelViewHolder) -> Unit
): RecyclerView.ViewHolder(view) {

    private val levelLabel: FansGroupLevelLabelV2 = view.findViewById(R.id.fans_level_label)
    private val divider: View = view.findViewById(R.id.wearing_indicator)

    init {
        // The holder is passed rather than a position, so the adapter reads the position at click
        // time instead of one captured when the holder was created.
        itemView.setOnClickListener {
            onClick(this)
        }
    }

    fun bind(selectAbleLabel: SelectAbleLabel) {
        divider.visibility = if (selectAbleLabel.wearAbleLabel.isWear) View.VISIBLE else View.GONE
        levelLabel.setLabelData(selectAbleLabel.labelData)
        itemView.setBackgroundResource(if (selectAbleLabel.isSelect) drawable.bg_fans_label_selected else drawable.bg_fans_label_normal)
    }

    companion object {
        fun create(
            parent: ViewGroup,
            onClick: (FansLabelViewHolder) -> Unit
        ): FansLabelViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_fans_label, parent, false)
            return FansLabelViewHolder(itemView, onClick)
        }
    }
}
