package com.bralefen.home.channels.hot

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

/** Whether the hot channel's red packet shows; the banner above it makes room while it does. */
object RedPackVisibilityLiveData : MutableLiveData<Boolean>() {
    fun observer(owner: LifecycleOwner, onChanged: (Boolean) -> Unit) {
        observe(owner) { onChanged(it == true) }
    }
}
