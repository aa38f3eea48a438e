/*
 * List entry for the title row, carrying one canDelete flag.
 */
package com.bralefen.fansgroup.mine

data class GroupTitleHolder(val canDelete: Boolean) : FansGroupOfMineListItem()
