package com.bralefen.imchat.api2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * One state of a session list: its items in display order. A list derived from it (a filter of
 * the items) is made with withItems.
 */
data class SessionItemList(val items: List<ImSessionItem>) {
    fun withItems(items: List<ImSessionItem>): SessionItemList = SessionItemList(items)

    /** Sum of the items' unread counts, e.g. 3 and 2 unread give 5. */
    val unreadCount: Int
        get() = items.sumOf { it.messageContactBean.unReadNum }
}

/**
 * Display order of sessions: the order of MessageContactComparator on their list entries
 * (customer service first, then pinned ones, then the newest).
 */
object SessionItemComparator : Comparator<ImSessionItem> {
    private val byBean = MessageContactComparator()

    override fun compare(lhs: ImSessionItem, rhs: ImSessionItem): Int =
        byBean.compare(lhs.messageContactBean, rhs.messageContactBean)
}

/** Turns each list of entries into sessions (with toItem) in display order. */
fun Flow<List<com.bralefen.main.message.chatlist.MessageContactBean>>.toSessionItemList(
    toItem: (com.bralefen.main.message.chatlist.MessageContactBean) -> ImSessionItem
): Flow<SessionItemList> = map { list -> SessionItemList(list.map(toItem).sortedWith(SessionItemComparator)) }

/** Passes a list on only when its entries differ from the last one passed on. */
fun Flow<SessionItemList>.distinctByMessageBeans(): Flow<SessionItemList> =
    distinctUntilChanged { old, new -> old.items.map { it.messageContactBean } == new.items.map { it.messageContactBean } }
