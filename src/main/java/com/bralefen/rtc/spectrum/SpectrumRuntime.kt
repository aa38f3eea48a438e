package com.bralefen.rtc.spectrum

import android.os.SystemClock
import com.engine.logfile.logMessage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class SpectrumRuntime(
    internal val main: CoroutineDispatcher = Dispatchers.Main.immediate,
    internal val analysis: CoroutineDispatcher = Dispatchers.Default,
    internal val now: () -> Double = {
        SystemClock.elapsedRealtimeNanos() / 1_000_000_000.0
    },
    internal val beforeAnalyze: suspend () -> Unit = {},
    internal val afterFft: suspend () -> Unit = {},
    internal val beforeDeliver: suspend () -> Unit = {},
    internal val log: (String) -> Unit = {
        "SeatAudioSpectrum".logMessage(it)
    }
)
