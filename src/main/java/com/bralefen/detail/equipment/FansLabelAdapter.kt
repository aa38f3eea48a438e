/*
 * Wraps labels as selectable items in a RecyclerView, starting with each worn label selected. A
 * click selects only that position, tells the callback whether the selection now differs from the
 * worn label, and redraws every item.
 */
package com.bralefen.detail.equipment

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.fansgroup.label.WearAbleLabel

class FansLabelAdapter(
    private val onSelectChanged: (Boolean) -> Unit
) : RecyclerView.Adapter<FansLabelViewHolder>() {

    private var labels: List<SelectAbleLabel> = emptyList()

    override fun getItemCount() = labels.size

    override fun onBindViewHolder(holder: FansLabelViewHolder, position: Int) {
        holder.bind(labels[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FansLabelViewHolder {
        return FansLabelViewHolder.create(parent, ::onItemClicked)
    }

    private fun onItemClicked(holder: FansLabelViewHolder) {
        // The position can be RecyclerView.NO_POSITION (-1) while the layout is updating; the
        // bounds check in selectAt drops it.
        val position = holder.absoluteAdapterPosition
        selectAt(position)
    }

    private fun selectAt(position: Int) {
        if (position < 0 || position >= labels.size) return
        labels[position].isSelect
        // The list is rebuilt so that exactly one item is selected: with three items, clicking 1
        // gives [false, true, false].
        labels = labels.mapIndexed { index, label ->
            label.copy(isSelect = index  == position)
        }
        onSelectChanged(isSelectionChanged())
        notifyDataSetChanged()
    }

    fun getSelectedLabel(): SelectAbleLabel? {
        return labels.firstOrNull { it.isSelect }
    }

    // 当前穿戴的徽章与选中的徽章是否发生变化
    fun isSelectionChanged(): Boolean {
        val worn = labels.firstOrNull { it.wearAbleLabel.isWear }
        val selected = labels.firstOrNull { it.isSelect }
        // Data-class equality compares isSelect and wearAbleLabel. Selecting the worn item makes
        // both lookups return the same item, so the result is false. No selection also gives
        // false. A selection with no worn item gives true.
        return selected != null && selected != worn
    }

    fun setLabels(list: List<WearAbleLabel>) {
        // Items start selected exactly when they are worn.
        this.labels = list.map {
            SelectAbleLabel(
                isSelect = it.isWear,
                wearAbleLabel = it
            )
        }
        notifyDataSetChanged()
    }
}
