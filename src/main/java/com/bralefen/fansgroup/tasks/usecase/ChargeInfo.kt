/*
 * Task-list entry holding charge options, a level, the selected option index and a failure flag.
 */
package com.bralefen.fansgroup.tasks.usecase

data class ChargeInfo(
    val itemList: List<ChargeInfoItem>,
    val level: Int,
    val selectedIndex: Int = 0,
    val isFailure: Boolean = false,
) : TaskListItem()
