/*
 * Only delegates to PushDataManager.markAllRead; unlike its siblings it logs nothing and posts no
 * events.
 */
package com.bralefen.imchat.api2

import com.bralefen.main.message.data.PushDataManager

suspend fun markPushMsgRead() {
    PushDataManager.getInstance().markAllRead()
}
