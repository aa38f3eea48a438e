package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatWebAppChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance

/**
 * Chat type codes that count as web-app messages.
 */
private val webAppMsgTypes = arrayOf(105, 104)

fun Flow<BaseChat>.filterWebAppMsg(): Flow<ChatWebAppChange> {
    // filterIsInstance takes ChatWebAppChange from the return type. A message with a matching type
    // but another class is dropped.
    return filter { webAppMsgTypes.contains(it.type) }.filterIsInstance()
}
