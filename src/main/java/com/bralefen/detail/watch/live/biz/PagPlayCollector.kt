/*
 * Plays each PlayPagData in one H5PlayPagFragment held in the ref shared with collectPag, which
 * removes that fragment when collection ends.
 */
package com.bralefen.detail.watch.live.biz

import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.detail.watch.live.biz.h5.H5PlayPagFragment
import com.bralefen.h5plugin.bean.PlayPagData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class PagPlayCollector(
    private val ref: Ref.ObjectRef<H5PlayPagFragment?>,
    private val fragment: LiveBizFragment
) : FlowCollector<PlayPagData> {
    override suspend fun emit(value: PlayPagData) {
        LogManager.getLite().log("LiveBizViewModel", "handlePag: mergedFlow fragment = " + (ref.element == null))
        // The PAG fragment is created and attached lazily on the first data
        if (ref.element == null) {
            ref.element = H5PlayPagFragment.newInstance()
            ref.element?.let {
                // commitNow attaches the fragment synchronously, so it is already added before
                // setClearScreen and playPag run on it.
                fragment.childFragmentManager
                    .beginTransaction()
                    .add(R.id.pag_container, it, "H5PlayPagFragment")
                    .commitNowAllowingStateLoss()
                // The new fragment starts with the host's current clear-screen mode.
                it.setClearScreen(fragment.isClearMode())
            }
        }
        val frame = ref.element
        frame?.playPag(value)
    }
}
