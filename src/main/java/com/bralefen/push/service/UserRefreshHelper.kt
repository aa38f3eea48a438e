/*
 * Turns chat messages into role-icon updates: filterRefreshUser narrows the stream to refresh
 * notices, and handleRefresh collects them in a scope, passing each role icon to UserUtilsLite.
 */
package com.bralefen.push.service

import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatRefreshUserInfo
import com.bralefen.user.UserUtilsLite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * 过滤用户属性变化通知
 */
fun Flow<BaseChat>.filterRefreshUser(): Flow<ChatRefreshUserInfo> {
    // A type-221 chat that is not a ChatRefreshUserInfo is still dropped by the cast filter.
    return filter { it.type == 221 }
            .filterIsInstance()
}

/**
 * Cancelling the returned Job stops the updates.
 */
fun Flow<ChatRefreshUserInfo>.handleRefresh(scope: CoroutineScope): Job {
    return this.onEach { applyRoleIcon(it) }
            .launchIn(scope)
}

fun applyRoleIcon(chatRefreshUserInfo: ChatRefreshUserInfo) {
    UserUtilsLite.setRoleIcon(chatRefreshUserInfo.role_icon)
}
