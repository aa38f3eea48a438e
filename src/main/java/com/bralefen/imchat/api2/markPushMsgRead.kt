package com.bralefen.imchat.api2

import com.bralefen.push.PushMsgTogether

suspend fun markPushMsgRead() {
    // Unlike the other mark functions, this neither logs nor posts events.
    PushMsgTogether.getInstance().markAllRead()
}
