/*
 * Snapshot of a feed list: paging offset, a more-pages flag and the loaded items.
 */
package com.bralefen.expansionwall.viewmodel

import com.bralefen.expansionwall.entity.ExpansionWallItem

data class ExpansionWallRestore(val offset: Int, val more: Boolean, val feeds: List<ExpansionWallItem>)
