package com.bralefen.giftnew

/**
 * Turns the receiver choice of a multi-PK gift panel into the uids that named gifts are checked
 * against: all anchors (no uid list) or the one selected anchor.
 */
object MultiPkNamedGiftSelectionHelper {

    data class Selection(val uids: List<String>, val selectAll: Boolean)

    @JvmStatic
    fun resolveSelection(selectAll: Boolean, anchorUid: String?): Selection = when {
        selectAll -> Selection(emptyList(), true)
        anchorUid.isNullOrEmpty() -> Selection(emptyList(), false)
        else -> Selection(listOf(anchorUid), false)
    }

    /** Same select-all flag and the same uids, in any order. */
    @JvmStatic
    fun isSameSelection(
        currentUids: List<String>,
        currentSelectAll: Boolean,
        newUids: List<String>,
        newSelectAll: Boolean
    ): Boolean = currentSelectAll == newSelectAll &&
            currentUids.size == newUids.size && currentUids.toSet() == newUids.toSet()
}
