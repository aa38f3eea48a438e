package com.bralefen.battle

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.R

/** One row of the battle list: the activity's name and its select button. */
class BattleItemView(context: Context) : FrameLayout(context) {

    private val nameView: TextView
    private val selectView: TextView
    var item: BattleItem? = null
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.battle_item_view, this, true)
        nameView = findViewById(R.id.battle_item_name)
        selectView = findViewById(R.id.battle_item_select)
    }

    fun bind(item: BattleItem, listener: BattleItemViewListener?, selectEnabled: Boolean) {
        this.item = item
        nameView.text = item.name
        selectView.visibility = if (selectEnabled) VISIBLE else GONE
        updateSelectState(item.isSelected)
        setOnClickListener { listener?.onBattleItemAction(this.item, this) }
        selectView.setOnClickListener { listener?.onSelectClick(this.item, this) }
    }

    fun updateSelectState(selected: Boolean) {
        selectView.isSelected = selected
        selectView.setText(if (selected) R.string.battle_item_selected else R.string.battle_item_select)
    }
}
