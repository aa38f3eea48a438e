package com.bralefen.push.service

import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance

/**
 * Keeps the chats of one type that are of class T; a chat of that type but another class is
 * dropped. (Written from another list with what the live room's chat flows need.)
 */
inline fun <reified T : BaseChat> Flow<BaseChat>.filterChat(type: Int): Flow<T> =
    filter { it.type == type }.filterIsInstance<T>()
