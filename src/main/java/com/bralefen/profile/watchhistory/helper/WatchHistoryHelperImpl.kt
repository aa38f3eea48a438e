/*
 * Keeps the set of anchor user ids from today's watch history and exposes it as a state flow.
 * start() swaps in a fresh coroutine scope and triggers a load. refreshHistory() only runs while a
 * scope exists, so calls before start() do nothing. Cancelling the current scope empties the set.
 */
package com.bralefen.profile.watchhistory.helper

import com.bralefen.imchat.api2.WatchHistoryHelper
import com.bralefen.utils.TimeUtils
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

object WatchHistoryHelperImpl : WatchHistoryHelper {
    /**
     * Volatile because the completion handler of a cancelled scope may run on another thread, and
     * it compares against this field.
     */
    @Volatile
    private var scope: CoroutineScope? = null
    private val historyFlow = MutableStateFlow(
        value = emptySet<String>()
    )

    /**
     * The throwable is ignored; every cause, including a plain cancel, empties the set.
     */
    private fun clearWatched(e: Throwable?) {
        historyFlow.update { emptySet() }
    }

    override fun getWatchHistoryFlow(): Flow<Set<String>> {
        return historyFlow
    }

    fun start() {
        // Cancelling the old scope clears the set until the new scope refills it; a late completion
        // handler of a replaced scope leaves the set alone.
        scope?.takeIf { it.isActive }?.let {
            it.cancel()
            clearWatched(null)
        }
        val newScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        newScope.coroutineContext[Job]?.invokeOnCompletion {
            // Identity comparison: after another start() the field points to the newer scope, so
            // this handler does nothing.
            if (scope === newScope) clearWatched(it)
        }
        scope = newScope
        refreshHistory()
    }

    fun refreshHistory() {
        scope?.launch {
            // Calls getHistory with 100 and 0, keeps only entries whose time is after midnight of
            // the current day, and drops entries with no anchoruserid; a null result becomes an
            // empty set.
            val newWatched = WatchHistoryManager.getInstance().getHistory(100, 0)?.filter { it.time > TimeUtils.getDayStart(Date()).time }
                ?.mapNotNull {
                    it.anchoruserid
                }?.toSet() ?: emptySet()
            historyFlow.update { newWatched }
        }
    }
}
