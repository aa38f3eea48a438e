/*
 * Collects the fragment's PAG play data and tears down the child fragment that this collection
 * creates once the enclosing coroutine's Job completes.
 */
package com.bralefen.detail.watch.live.biz

import com.engine.logfile.LogManager
import com.bralefen.detail.watch.live.biz.h5.H5PlayPagFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal suspend fun CoroutineScope.collectPag(fragment: LiveBizFragment) {
    LogManager.getLite().log("LiveBizViewModel", "handlePag: repeatOnLifecycle")
    // Shared holder: PagPlayCollector fills it on the first data and the completion handler reads
    // it; it stays null if no data arrives.
    val ref = Ref.ObjectRef<H5PlayPagFragment?>()
    // Removes the PAG fragment once the collecting job ends
    this.coroutineContext[Job]?.invokeOnCompletion {
        LogManager.getLite().log("LiveBizViewModel", "handlePag: invokeOnCompletion fragment?.isAdded = " + ref.element?.isAdded)
        // Removal is skipped if nothing was added or the child manager has already saved its
        // state.
        if (ref.element?.isAdded == true && fragment.childFragmentManager.isStateSaved.not()) {
            fragment.childFragmentManager
                .beginTransaction()
                .remove(ref.element!!)
                .commitAllowingStateLoss()
        }
    }

    fragment.playPagDataFlow.collect(PagPlayCollector(ref, fragment))
}
