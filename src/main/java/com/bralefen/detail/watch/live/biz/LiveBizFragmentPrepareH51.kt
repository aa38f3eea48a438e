/*
 * Each time the Boolean flow emits, it builds a new H5 plugin fragment, puts it into the H5 plugin
 * container, and then connects it to the live room's data and event flows.
 */
package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.lifecycleScope
import com.bralefen.R
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.configH5
import kotlinx.coroutines.flow.FlowCollector

internal class LiveBizFragmentPrepareH51<T>
constructor(
    private val fragment: LiveBizFragment
) : FlowCollector<Boolean> {

    override suspend fun emit(it: Boolean) {
        val h5PluginFragment = H5PluginFragment.newInstance(it, fragment.liveWatch)
        // replace removes any earlier fragment in the container, and commitNowAllowingStateLoss
        // runs the transaction synchronously, so the new fragment is attached before configH5
        // runs; it also does not throw if state has already been saved.
        fragment.childFragmentManager.beginTransaction()
            .replace(
                R.id.h5_plugin_container,
                h5PluginFragment,
                "H5PluginFragment",
            ).commitNowAllowingStateLoss()

        // Gets the state returned by LiveGlobalStateManager.getState() at the moment of this
        // emission, along with the fragment's lifecycleScope and the view model's and native
        // manager's flows.
        h5PluginFragment.configH5(
            fragment.liveWatch.relateId,
            fragment.lifecycleScope,
            fragment.liveBizViewModel.syncDataFlow,
            fragment.getH5NativeManager().clickFlow,
            fragment.liveBizViewModel.chatManager.webAppChanges,
            fragment.getH5NativeManager().eventFlow,
            fragment.liveBizViewModel.popupFlow,
            LiveGlobalStateManager.getState(),
            fragment.liveBizViewModel.moreDialogFlow,
            fragment.liveBizViewModel.keyboardChangeFlow,
        )
    }
}
