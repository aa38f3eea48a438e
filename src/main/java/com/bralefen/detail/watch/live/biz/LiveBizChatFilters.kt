package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatActivityIcon
import com.bralefen.bean.chat.ChatLeaveSave
import com.bralefen.bean.chat.ChatMsg
import com.bralefen.bean.chat.ChatPlayPag
import com.bralefen.bean.chat.ChatRecordVideoState
import com.bralefen.bean.chat.ChatShareVideo
import com.bralefen.bean.chat.ChatSyncBean
import com.bralefen.bean.chat.ChatZhongJiangChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance

/**
 * Both the type code and the class must match, so a chat with a matching type but another class is
 * dropped silently.
 */
fun Flow<BaseChat>.filterFlyChat(): Flow<ChatMsg> = filter { it.type == 9 }.filterIsInstance()

fun Flow<BaseChat>.flyRecordSharedVideo(): Flow<ChatShareVideo> = filter { it.type == 84 }.filterIsInstance()

fun Flow<BaseChat>.filterRecordVideoEnableMsg(): Flow<ChatRecordVideoState> = filter { it.type == 231 }.filterIsInstance()

fun Flow<BaseChat>.filterMultiSync(): Flow<ChatSyncBean> = filter { it.type == 235 }.filterIsInstance()

fun Flow<BaseChat>.filterLeaveSave(): Flow<ChatLeaveSave> = filter { it.type == 410 }.filterIsInstance()

fun Flow<BaseChat>.filterChatPlayPag(): Flow<ChatPlayPag> = filter { it.type == 406 }.filterIsInstance()

fun Flow<BaseChat>.filterChatZhongjiangPop(): Flow<ChatZhongJiangChat> = filter { it.type == 412 }.filterIsInstance()

fun Flow<BaseChat>.filterChatActivityIcon(): Flow<ChatActivityIcon> = filter { it.type == 413 }.filterIsInstance()
