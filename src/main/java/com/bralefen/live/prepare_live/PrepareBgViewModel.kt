/*
 * A ViewModel holding a private LiveData and a shared Logger, whose setter is private to this
 * class.
 */
package com.bralefen.live.prepare_live

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bralefen.utils.Logger

class PrepareBgViewModel : ViewModel() {
    private val liveData = MutableLiveData<Any>()

    companion object {
        var logger: Logger = Logger(PrepareBgViewModel::class.simpleName)
            private set
    }
}
