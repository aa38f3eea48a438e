/*
 * Runs a polling loop for leave-save live feeds when a ChatLeaveSave arrives. The loop shares
 * three mutable Ref holders with its creator, so the running flag, the skip-wait flag and the
 * interval persist across emissions and can be changed from outside. Each pass requests save info
 * for the current author, and the success callback updates the interval and the container's feed
 * list.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatLeaveSave
import com.bralefen.live.leave.SaveLiveInfoEntity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class LeaveSaveCollector(
    private val saveRunning: Ref.BooleanRef,
    private val immediate: Ref.BooleanRef,
    private val intervalMs: Ref.IntRef,
    private val fragment: LiveBizFragment
): FlowCollector<ChatLeaveSave> {

    override suspend fun emit(value: ChatLeaveSave) {
        handleLeaveSave(value)
    }

    // Polls the leave-save info until stopped; the wait between requests comes from the response.
    private suspend fun handleLeaveSave(saveLeave: ChatLeaveSave) {
        // While saveRunning is false, an incoming event starts no polling.
        if (!saveRunning.element) {
            return
        }

        if (immediate.element) {
            delay(0L)
        } else {
            delay(intervalMs.element.toLong())
        }

        while (true) {
            // Immediate only skips one wait. It is cleared on every pass, so later waits use
            // intervalMs unless something sets the flag again.
            this@LeaveSaveCollector.immediate.element = false
            fragment.liveBizViewModel.getSaveInfo(
                authorId = fragment.getLiveFeed().authorId,
                onSuccess = { applySaveInfo(intervalMs, fragment, saveRunning, it) },
                onFail = { resetSaveFlag(saveRunning) }
            )

            if (!saveRunning.element) {
                break
            }

            if (this@LeaveSaveCollector.immediate.element) {
                delay(0L)
            } else {
                delay(intervalMs.element.toLong())
            }
        }
    }

    private fun applySaveInfo(
        intervalMs: Ref.IntRef,
        fragment: LiveBizFragment,
        saveRunning: Ref.BooleanRef,
        it: SaveLiveInfoEntity
    ) {
        // The interval arrives in seconds: 5 gives 5000 ms, and a null interval falls back to 20
        // s, which is 20000 ms.
        intervalMs.element = (it.interval ?: 20) * 1000
        StringBuilder().append("list = ").append(it.feeds)
        fragment.getLiveBizContainer()?.setSaveLiveFeeds(it.feeds)
        // Fewer than four feeds ends polling. For example, a list of 3 sets saveRunning to false,
        // and the loop breaks at its next check.
        if (it.feeds.size < 4) {
            saveRunning.element = false
        }
    }

    private fun resetSaveFlag(saveRunning: Ref.BooleanRef) {
        // A failed request stops polling instead of retrying.
        saveRunning.element = false
    }

}
