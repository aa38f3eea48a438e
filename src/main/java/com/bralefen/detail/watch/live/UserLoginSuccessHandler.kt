package com.bralefen.detail.watch.live

import com.bralefen.R
import com.bralefen.detail.watch.live.preview.LivePreBizFragment
import kotlinx.coroutines.delay

class UserLoginSuccessHandler(
    private val uid: String,
    private val fragment: LiveWatchContainerFragment
) {

    suspend fun run() {
        val uid = this.uid
        "handleUserLoginSuccess uid:$uid"
        fragment.liveWatchViewModel.setOnLine()
        fragment.liveWatchViewModel.reShowRoom()
        val livePreBizFragment = fragment.childFragmentManager.findFragmentById(R.id.live_pre_biz_container)
        // Removes live business unless the container holds a LivePreBizFragment, even when it is
        // empty.
        if (livePreBizFragment !is LivePreBizFragment) {
            fragment.callRemoveLiveBiz()
        }
        delay(1000L)
        // Refreshes only if business state is NORMAL one second after login handling.
        if (fragment.liveWatchViewModel.businessStateFlow.value == BusinessState.NORMAL) {
            fragment.callRefreshRoom()
            fragment.callRefreshUser()
        }
    }
}
