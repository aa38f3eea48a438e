package com.bralefen.imchat.api2

internal fun prepareAllWithFoldNotice(
    baseItems: SessionItemList,
    chatItems: SessionItemList,
    noticeItems: SessionItemList
): List<ImSessionItem> {
    // Base items keep their order. The folded chat entry and then the notice entry are appended
    // after them.
    val list = mutableListOf<ImSessionItem>()
    list.addAll(baseItems.items)
    val chatTop = chatItems.items.firstOrNull()
    // Skipped when the chat list is empty, its top bean is null, or the builder returns null.
    chatTop?.messageContactBean?.let { base ->
        with(ImSessionManager) { base.buildFoldGroupMessageContact(chatItems.unreadCount) }?.let {
            list.add(ImSessionItem(messageContactBean = it, relatedMessages = chatItems.items.map { item -> item.messageContactBean }))
        }
    }
    val noticeTop = noticeItems.items.firstOrNull()
    noticeTop?.messageContactBean?.let { base ->
        with(ImSessionManager) { base.buildFoldSystemMessageContact(noticeItems.unreadCount) }?.let {
            list.add(ImSessionItem(messageContactBean = it, relatedMessages = noticeItems.items.map { item -> item.messageContactBean }))
        }
    }
    return list
}
