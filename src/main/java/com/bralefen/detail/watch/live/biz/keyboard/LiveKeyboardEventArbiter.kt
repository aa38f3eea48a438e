/*
 * Deduplicates keyboard change events from two inputs: direct keyboard state changes and
 * supplementary measured heights. Both build an event and pass through one last-emitted
 * comparison, so callers publish only real changes. Covered sources gate only the supplementary
 * path.
 */
package com.bralefen.detail.watch.live.biz.keyboard

import androidx.compose.runtime.internal.StabilityInferred

import com.bralefen.detail.watch.live.biz.editinput.event.LiveKeyboardChangeEvent

@StabilityInferred(parameters = 0)
internal class LiveKeyboardEventArbiter {
    /**
     * A set, so adding the same source twice still needs only one removal to uncover.
     */
    private val coveredSources = linkedSetOf<LiveKeyboardCoveredSource>()
    private var lastEvent: LiveKeyboardChangeEvent? = null

    fun onKeyboardStateChanged(isKeyboardShow: Boolean, width: Int, height: Int): LiveKeyboardChangeEvent? {
        return emitIfChanged(
            LiveKeyboardChangeEvent(
                isKeyboardShow,
                width,
                height
            )
        )
    }

    fun addCoveredSource(source: LiveKeyboardCoveredSource) {
        coveredSources.add(source)
    }

    fun removeCoveredSource(source: LiveKeyboardCoveredSource) {
        coveredSources.remove(source)
    }

    // Supplementary heights are ignored while any source covers the keyboard.
    fun onSupplementHeight(keyboardHeight: Int): LiveKeyboardChangeEvent? {
        if (coveredSources.isNotEmpty()) return null
        // A negative height is treated as hidden, e.g. -20 becomes 0.
        val nonNegativeHeight = keyboardHeight.coerceAtLeast(0)
        // A zero height before anything was emitted yields nothing, so an initially hidden
        // keyboard is not reported; after a shown event of height 300, a later 0 yields (false, 0,
        // 0).
        if (nonNegativeHeight == 0 && lastEvent == null) return null
        return emitIfChanged(
            LiveKeyboardChangeEvent(
                nonNegativeHeight > 0,
                0,
                nonNegativeHeight
            )
        )
    }

    /**
     * With lastEvent cleared, the next event is emitted whatever it is, since it cannot equal
     * null.
     */
    fun reset() {
        coveredSources.clear()
        lastEvent = null
    }

    // Returns null when the event equals the last one emitted.
    private fun emitIfChanged(event: LiveKeyboardChangeEvent): LiveKeyboardChangeEvent? {
        if (lastEvent == event) return null
        lastEvent = event
        return event
    }
}
