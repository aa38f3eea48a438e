/*
 * Turns RN-side event streams into lifecycle-aware callbacks. Each function launches in the
 * owner's lifecycleScope and collects a flow only while the owner is at least STARTED or RESUMED.
 * Collection restarts each time that state is re-entered and is cancelled when the owner drops
 * below it.
 */
package com.bralefen.live

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.base.rn.calculator.RNNotifyLiveLayout
import com.bralefen.base.rn.event.RNBizEventDispatcher
import com.bralefen.bean.livelayoutrn.LiveLayoutLiveInfo
import kotlinx.coroutines.launch

/**
 * 获取 RN 计算层事件，通过 SharedFlow
 */
fun observeCalculatorLayoutInfo(lifecycleOwner: LifecycleOwner, callback: (LiveLayoutLiveInfo) -> Unit) {
    lifecycleOwner.lifecycleScope.launch {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            RNNotifyLiveLayout.liveInfoFlow.collect {
                callback(it)
            }
        }
    }
}

fun observeRNShowMini(lifecycleOwner: LifecycleOwner, callback: (uid:String,avatar:String) -> Unit) {
    lifecycleOwner.lifecycleScope.launch {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            RNBizEventDispatcher.observeMiniEvents().collect {
                val uid = it.uid
                // Events with a null or empty uid are dropped, and a null avatar is passed on as
                // an empty string.
                if (!uid.isNullOrEmpty()) {
                    callback(uid, it.avatar?:"")
                }
            }
        }
    }
}
