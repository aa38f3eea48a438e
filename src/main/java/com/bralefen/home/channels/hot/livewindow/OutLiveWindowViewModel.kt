/*
 * Base source for the live window: liveWindowLiveData is private and never assigned here, so this
 * class returns null and ignores change reports; subclasses override both.
 */
package com.bralefen.home.channels.hot.livewindow

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.bralefen.home.channels.hot.LiveWindow

/**
 * 小窗口的外部数据源
 */
open class OutLiveWindowViewModel(app: Application) : AndroidViewModel(app) {

    private var liveWindowLiveData: LiveData<LiveWindow>? = null

    open fun getLiveWindowLiveData(): LiveData<LiveWindow>? {
        return liveWindowLiveData
    }

    open fun onLiveWindowChanged(liveWindow:LiveWindow){

    }
}
