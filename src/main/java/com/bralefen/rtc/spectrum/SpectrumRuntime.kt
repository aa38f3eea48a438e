/*
 * Gathers the coroutine dispatchers, clock, suspend hooks and logger into constructor defaults, so
 * each dependency can be replaced. The hooks default to no-ops, and nowSeconds turns
 * elapsed-realtime nanoseconds into seconds, so 2,500,000,000 ns reads as 2.5.
 */
package com.bralefen.rtc.spectrum

import android.os.SystemClock
import com.engine.logfile.logMessage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class SpectrumRuntime(
    internal val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    internal val analysisDispatcher: CoroutineDispatcher = Dispatchers.Default,
    internal val nowSeconds: () -> Double = {
        SystemClock.elapsedRealtimeNanos() / 1_000_000_000.0
    },
    internal val beforeAnalyzeHook: suspend () -> Unit = {},
    internal val afterFftHook: suspend () -> Unit = {},
    internal val beforeDeliverHook: suspend () -> Unit = {},
    internal val logger: (String) -> Unit = {
        logMessage("SeatAudioSpectrum", it)
    }
)
