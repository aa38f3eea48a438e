package com.bralefen.battle

/** What a row of the battle list reports: a tap on the row, a tap on its select button. */
interface BattleItemViewListener {
    fun onBattleItemAction(item: BattleItem?, itemView: BattleItemView)

    fun onSelectClick(item: BattleItem?, battleItemView: BattleItemView)
}
