/*
 * Holds a container's visibility in one StateFlow and moves it between the four states through
 * one-line setters; each setter replaces the value outright, so any state can follow any other.
 */
package com.bralefen.detail.watch.live

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class LiveWatchContainerStateManagerImpl(initState: LiveWatchContainerState = LiveWatchContainerState.HIDE) {
    private val mutableState = MutableStateFlow(initState)

    /**
     * Hands out the mutable flow itself, so callers can also write it past these setters.
     */
    fun getState(): MutableStateFlow<LiveWatchContainerState> = mutableState


    fun setPrimary(asPrimary: Boolean) {
        mutableState.update {
            if (asPrimary) LiveWatchContainerState.VISIBLE else LiveWatchContainerState.HIDE
        }
    }

    fun isPeeking(): Boolean {
        return mutableState.value == LiveWatchContainerState.PEEKING
    }
    fun hide() {
        mutableState.update { LiveWatchContainerState.HIDE }
    }

    fun preview() {
        mutableState.update { LiveWatchContainerState.PREVIEWING }
    }

    fun show() {
        mutableState.update { LiveWatchContainerState.VISIBLE }
    }

    fun peek() {
        mutableState.update { LiveWatchContainerState.PEEKING }
    }
}
