/*
 * Data for the fund row: balance, stage level and lottery-button visibility.
 */
package com.bralefen.fansgroup.mine

data class GroupMoneyItem(
        val balance: Long,
        val level: Int,
        val showLottery: Boolean) : FansGroupOfMineListItem()
