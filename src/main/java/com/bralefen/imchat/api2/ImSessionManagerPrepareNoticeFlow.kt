package com.bralefen.imchat.api2

import com.bralefen.main.message.chatlist.MessageContactBean

internal fun prepareNoticeFlow(
    primaryNotices: List<MessageContactBean>,
    secondaryNotices: List<MessageContactBean>,
): List<MessageContactBean> {
    // Primary notices come first. Entries found in both lists are kept twice.
    return primaryNotices + secondaryNotices
}
