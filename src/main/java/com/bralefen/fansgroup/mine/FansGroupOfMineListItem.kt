package com.bralefen.fansgroup.mine

/**
 * A row of the "my fans groups" list: the title, a joined group, the fund row, or the
 * placeholder shown when no group has been joined.
 */
sealed class FansGroupOfMineListItem

/** The row shown on the first page when the user has joined no group. */
object NoJoinedGroupHolder : FansGroupOfMineListItem()
