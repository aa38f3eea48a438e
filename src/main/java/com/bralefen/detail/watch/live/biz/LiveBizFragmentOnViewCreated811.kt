/*
 * On each h5 status emission it refreshes the biz state, then calls onPermissionChecked only if H5
 * control is enabled, and it ignores the emitted Boolean.
 */
package com.bralefen.detail.watch.live.biz

import kotlinx.coroutines.flow.FlowCollector

internal class LiveBizFragmentOnViewCreated811<T>
constructor(
    private val fragment: LiveBizFragment
) : FlowCollector<Boolean> {

    override suspend fun emit(it: Boolean) {
        fragment.onBizStateChange()
        if (fragment.liveBizViewModel.isH5ControlEnabled()) {
            fragment.onPermissionChecked()
        }
    }
}
