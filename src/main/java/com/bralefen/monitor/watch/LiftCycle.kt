/*
 * Holds a state map and a start time shared by Watch and Link.
 */
package com.bralefen.monitor.watch

internal object LiftCycle {
    /**
     * Keyed by relateid.
     */
    private val states = mutableMapOf<String, Boolean>()

    private var startTime: Long = 0

    fun getStartTime() = startTime

    fun getStates() = states
}
