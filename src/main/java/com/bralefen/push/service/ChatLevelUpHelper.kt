/*
 * Narrows a chat flow to level-up messages, then either passes on those above a given level or
 * uses them to raise the stored user level.
 */
package com.bralefen.push.service

import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatLevel
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The type check runs before the cast, so a ChatLevel object carrying another type is dropped.
 */
fun Flow<BaseChat>.filterChatLevelUp(): Flow<ChatLevel> {
    return this.filter {
        // 36: level-up message type
        it.type == 36
    }.filterIsInstance<ChatLevel>()
}

fun Flow<BaseChat>.flyFlowFromLevelUp(level: Int): Flow<ChatLevel> {
    return filterChatLevelUp()
        .filter {
            it.mAuthorBean?.level ?: 0 > level
        }
}

/**
 * Collection runs in scope until the returned Job is cancelled or the scope ends, and messages
 * with no author level are skipped.
 */
fun Flow<BaseChat>.handleLevelUp(scope: CoroutineScope): Job {
    return filterChatLevelUp()
        .onEach {
            val levelUp = it.mAuthorBean?.level ?: return@onEach
            // only raise the locally stored level
            if (UserUtilsLite.getUserLevel() < levelUp) {
                UserUtils.setUserLevel(levelUp)
            }
        }.launchIn(scope)
}
