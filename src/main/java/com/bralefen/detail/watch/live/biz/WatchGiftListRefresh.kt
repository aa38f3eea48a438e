/*
 * Turns a chat message flow into a running Job that passes gift list refresh delay ranges to a
 * scheduler. canReceive is checked again for each message rather than once at start, and
 * cancelling the returned Job or its scope stops collection.
 */
package com.bralefen.detail.watch.live.biz

import com.engine.logfile.logMessage
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatGiftListRefresh
import com.bralefen.detail.gift.GiftListRefreshScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Collects type 418 gift list refresh messages for [roomId] in [scope] and hands
 * each valid delay range to [schedule] while [canReceive] allows it.
 */
internal fun Flow<BaseChat>.handleGiftListRefresh(
    scope: CoroutineScope,
    roomId: String,
    canReceive: () -> Boolean,
    schedule: (IntRange) -> Unit = { GiftListRefreshScheduler.getInstance().scheduleRefresh(it) },
): Job = filterIsInstance<ChatGiftListRefresh>()
    .filter { it.type == 418 && it.roomId == roomId && canReceive() }
    .onEach {
        // Copied into a local so the null check below can smart-cast it to a non-null range.
        val delayRange = it.delayRange
        if (delayRange == null) {
            // A message with no range is only logged and dropped, and collection goes on with the
            // next one.
            logMessage("GiftListRefresh", "invalid msg418 random range")
        } else {
            // Runs inside onEach, so a slow schedule call holds up later messages and one that
            // throws ends the Job.
            schedule(delayRange)
        }
    }
    .launchIn(scope)
