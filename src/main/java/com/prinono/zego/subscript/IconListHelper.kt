/*
 * Keeps an icon list in display order and answers timing queries on it. updateOrAdd swaps in an
 * icon by activity_id, or appends it when none matches, then always reorders; findNearDelay
 * returns the smallest remaining time among non-red-packet icons, or null if there are none.
 */
package com.prinono.zego.subscript

import com.prinono.zego.bean.Icon_list

fun List<Icon_list>.findNearDelay(time: Long): Long? {
    return this.filterNot { it.isRedPacket() }
        .map { it.getEndRemained(time) }
        .minOrNull()
}

fun List<Icon_list>.reorder(): List<Icon_list> {
    return reorderIconList(this)
}

// Red packets first, then at most two other icons, then the author-set icon last
fun reorderIconList(processList: List<Icon_list>): List<Icon_list> {
    val redPackets = processList.filter { it.isRedPacket() }
    val authorSet = processList.firstOrNull { it.author_set }
    // Any icons past the first two survivors are dropped, so five plain icons yield two.
    val others = processList.asSequence()
        .minus(redPackets.toSet())
        .minus(authorSet)
        .filterNotNull()
        .distinct()
        .take(2)
        .toList()
    return (redPackets + others + authorSet).filterNotNull()
}

fun List<Icon_list>.updateOrAdd(iconList: Icon_list): List<Icon_list> {
    val handled = map {
        if (it.activity_id == iconList.activity_id) {
            return@map iconList
        }
        it
    }
    if (handled.none { it.activity_id == iconList.activity_id }) {
        return (handled + iconList).reorder()
    }
    return handled.reorder()
}
