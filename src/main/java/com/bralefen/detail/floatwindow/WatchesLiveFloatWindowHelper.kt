package com.bralefen.detail.floatwindow

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Whether the live room's floating (mini) window is open; closing it marks it closed.
 */
object WatchesLiveFloatWindowHelper {
    private val open = MutableLiveData(false)

    fun floatWindowOpen(): LiveData<Boolean> = open

    fun isShowing(): Boolean = open.value == true

    fun closeFloatWindow(context: Context) {
        close()
    }

    fun close() {
        open.value = false
    }
}
