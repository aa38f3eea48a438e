/*
 * Shows a list of wearable labels as toggle rows. A click toggles one row, and selecting a label
 * also clears any other worn label. The adapter builds a new list from copied items, reports
 * whether any label is now worn, and rebinds every row.
 */
package com.bralefen.fansgroup.label

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class SwitchAdapter(private val onSelectChanged: (Boolean) -> Unit) : RecyclerView.Adapter<SwitchViewHolder>() {
    var labels: List<WearAbleLabel> = emptyList()
        private set

    fun setLabels(labelList: List<WearAbleLabel>) {
        this.labels = labelList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SwitchViewHolder, position: Int) {
        holder.bind(labels[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchViewHolder {
        return SwitchViewHolder.create(parent) { onItemClick(it) }
    }

    override fun getItemCount() = labels.size

    companion object {
        // Toggles the clicked label; selecting a label deselects all others
        private fun SwitchAdapter.onItemClick(holder: SwitchViewHolder) {
            // A holder that is detached or waiting for layout has no position, so the click is
            // ignored.
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val oldWear = labels[position].isWear
            val nowWear = !oldWear
            val list = labels.mapIndexed { i, it ->
                when {
                    i == position -> it.copy(isWear = nowWear)
                    !oldWear && it.isWear -> it.copy(isWear = false)
                    else -> it
                }
            }
            // This is reported before the new list is set. For example, [worn, off] with index 1
            // clicked becomes [off, worn] and reports true.
            onSelectChanged(list.any { it.isWear })
            setLabels(list)
        }
    }
}
