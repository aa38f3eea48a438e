/*
 * Handles a login for the given uid: detaches the view model, removes the live business fragment
 * unless a preview fragment is present, then after one second may reload the feed.
 */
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
        fragment.liveWatchViewModel.onDetach()
        val livePreBizFragment = fragment.childFragmentManager.findFragmentById(R.id.Jz)
        // Any other fragment in that container, or none, leads to removal.
        if (livePreBizFragment !is LivePreBizFragment) {
            fragment.removeLiveBizFragment()
        }
        delay(1000L)
        // Checked after the delay, so a business state that left NORMAL meanwhile skips both the
        // reload and the success event.
        if (fragment.liveWatchViewModel.businessState.value == BusinessState.NORMAL) {
            fragment.reloadFeed()
            fragment.liveWatchViewModel.emitLoginSuccess()
        }
    }
}
