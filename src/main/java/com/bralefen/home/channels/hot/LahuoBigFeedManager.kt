/*
 * Holds process-wide flags for the big feed in companion-object fields, so all callers share one
 * set of values. saveState is the only writer of the observable state, which getPublicState
 * exposes read-only. Saved and pending are plain fields with a setter and a getter each.
 */
package com.bralefen.home.channels.hot

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LahuoBigFeedManager {

    companion object {
        private const val TAG = "LahuoBigFeedManager"

        private var saved = false
        private var pending = false
        private var firstStart = false

        /**
         * Starts false; collectors of getPublicState see each value passed to saveState, and
         * StateFlow does not re-emit a value equal to the current one.
         */
        private val stateFlow = MutableStateFlow(false)
        private val publicState = stateFlow.asStateFlow()

        fun setSaved(value: Boolean) {
            saved = value
        }

        fun isSaved(): Boolean = saved
        fun saveState(state: Boolean) {
            updateState(state)
        }

        private fun updateState(state: Boolean) {
            stateFlow.value = state

        }

        fun getPublicState(): StateFlow<Boolean> = publicState

        fun isPending(): Boolean = pending

        /** Marks this run as the install's first start (MainViewModel sets it once). */
        fun setFirstStart(value: Boolean) {
            firstStart = value
        }

        fun setPending(value: Boolean) {
            pending = value
        }
    }
}
