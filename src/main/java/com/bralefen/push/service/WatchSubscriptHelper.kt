package com.bralefen.push.service

import com.bralefen.bean.chat.BaseChat
import com.bralefen.push.ChatState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter

/**
 * Keeps only chats whose type is one of the watch subscript types.
 */
fun Flow<BaseChat>.filterSubscript(): Flow<BaseChat> {
    // Chats whose type is missing from WATCH_SUBSCRIPT_TYPES are dropped.
    return filter { ChatState.WATCH_SUBSCRIPT_TYPES.contains(it.type) }
}
