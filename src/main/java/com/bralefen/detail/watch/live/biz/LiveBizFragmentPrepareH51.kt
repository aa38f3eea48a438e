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
        // A new H5 plugin fragment is built on every emission and added under the tag
        // "H5PluginFragment".
        val h5PluginFragment = H5PluginFragment.newInstance(it, fragment.liveWatch)
        fragment.childFragmentManager.p()
            .t(
                R.id.bl,
                h5PluginFragment,
                "H5PluginFragment",
            ).l()

        // Wiring happens after the fragment manager calls: the lifecycle scope, the view model's
        // H5 channels, native handlers and chat sender.
        h5PluginFragment.configH5(
            fragment.liveWatch.getRelateId(),
            fragment.lifecycleScope,
            fragment.liveBizViewModel.h5PluginEvents(),
            fragment.getH5NativeManager().nativeHandler(),
            fragment.getChatManager().chatSender(),
            fragment.getH5NativeManager().nativeCallbacks(),
            fragment.liveBizViewModel.h5PluginCommands(),
            LiveGlobalStateManager.getState(),
            fragment.liveBizViewModel.h5PluginResults(),
            fragment.liveBizViewModel.h5PluginStates(),
        )
    }
}
