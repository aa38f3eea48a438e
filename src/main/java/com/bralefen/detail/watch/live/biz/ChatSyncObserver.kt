/*
 * Callback contract that receives ChatSyncBean updates through onChatSync.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatSyncBean

interface ChatSyncObserver {
    fun onChatSync(chatSyncBean: ChatSyncBean)
}
