/*
 * Holds one row of the label list. It inflates the row layout, shows the worn state through the
 * row's selected state and a check mark, and passes the label's level data to the label view.
 */
package com.bralefen.fansgroup.label

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.viewv2.FansGroupLevelLabelV2

class SwitchViewHolder(private val view: View,
                       private val onClick: (SwitchViewHolder) -> Unit) : RecyclerView.ViewHolder(view) {
    private val checkMark: View = view.findViewById(R.id.d2)
    private val levelLabel: FansGroupLevelLabelV2 = view.findViewById(R.id.b1)

    init {
        // The click passes the holder itself, so the adapter can read its current position when
        // the click happens.
        view.setOnClickListener { onClick(this) }
    }

    fun bind(wearAbleLabel: WearAbleLabel) {
        view.isSelected = wearAbleLabel.isWear
        checkMark.visibility = if (wearAbleLabel.isWear) View.VISIBLE else View.GONE
        levelLabel.setLabelData(wearAbleLabel.labelData)
    }

    companion object {
        fun create(parent: ViewGroup, onClick: (SwitchViewHolder) -> Unit): SwitchViewHolder {
            val rootView = LayoutInflater.from(parent.context).inflate(R.layout.t, parent, false)
            val holder = SwitchViewHolder(rootView, onClick)
            return holder
        }
    }
}
