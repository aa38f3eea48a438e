/*
 * Turns each incoming sync value into a request entry state and passes it on. During the
 * conversion it gathers the style fields that fell back to defaults, logs them in one line, and
 * then emits.
 */
package com.bralefen.detail.watch.live.proom

import com.engine.logfile.logMessage
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

internal class MusicAudienceRequestEntryStateCollector<in T>(private val collector: FlowCollector<@JvmSuppressWildcards T>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The input is treated as a nullable sync value whatever T is.
        val syncValue = value as SyncValue?
        val fallbackSet = linkedSetOf<FixedLyricsStyleFallback>()
        // The conversion reports each fallback through the callback, which fills fallbackSet
        // before the check below.
        val entryState = toMusicAudienceRequestEntryState(
            syncValue,
            MusicAudienceFallbackCollector(fallbackSet)
        )
        // Log the style fields that had to fall back to defaults
        if (fallbackSet.isNotEmpty()) {
            // The result is comma-joined in report order, for example "a:x,b:y".
            val fallbackText = fallbackSet.joinToString(",", transform = MusicAudienceFallbackFormatter)
            logMessage("FixedLyricsSync", "action=styleFallback,version=${syncValue?.v},fields=$fallbackText")
        }
        // The state is emitted whether or not fallbacks occurred, and only after the log line.
        collector.emit(entryState as T)
    }

}
