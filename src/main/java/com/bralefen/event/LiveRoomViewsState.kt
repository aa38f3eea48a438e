/*
 * Holds process-wide flags and counters for loading the live room views in one singleton. reset()
 * returns enabled, the loaded, ready and timed-out flags and both counters to their starting
 * values. markTimedOut() sets the loaded, ready and timed-out flags together, so a timeout also
 * reads as loaded and ready. The remaining fields are fixed limits plus two heights taken from
 * UiSettings.
 */
package com.bralefen.event

import com.engine.logfile.LogManager
import com.bralefen.manager.UiSettings
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object LiveRoomViewsState {
    var enabled: Boolean = false

    var suppressed: Boolean = false

    const val maxBatch = 8

    val timeoutMillis = 12_000

    // Clears all flags and counters back to their initial state
    fun reset() {
        enabled = false
        loadedFlag.set(false)
        readyFlag.set(false)
        timedOutFlag.set(false)
        eventCount.set(0)
        pendingCount.set(0)
        LogManager.getInstance().log(logTag, "reset()")
    }

    val logTag = "LiveRoomViewsState"

    val maxCount = 200
    val eventCount = AtomicInteger(0)

    /**
     * Read from UiSettings on first access, then cached for the rest of the process.
     */
    val publicRoomHeight: Int by lazy { UiSettings.publicRoomHeight }
    val pkHeight: Int by lazy { UiSettings.pkHeight }

    val pendingCount = AtomicInteger(0)

    var loadedFlag = AtomicBoolean(false)
        private set

    var readyFlag = AtomicBoolean(false)
        private set

    var timedOutFlag = AtomicBoolean(false)
        private set

    fun markTimedOut() {
        loadedFlag.set(true)
        readyFlag.set(true)
        timedOutFlag.set(true)
        LogManager.getInstance().log(logTag, "timeout()")
    }

    /** Whether the page asks the gift channel to fade (its layout event's "fade"); null until told. */
    var giftChannelFade: Boolean? = null
}
