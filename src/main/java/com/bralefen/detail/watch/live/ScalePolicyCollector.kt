/*
 * Reacts to each video scale policy. Only a disabled policy makes the fragment check its bottom
 * touch fragment, and an enabled policy does nothing.
 */
package com.bralefen.detail.watch.live

import com.bralefen.detail.watch.live.biz.bottomtouch.LiveVideoScalePolicy
import kotlinx.coroutines.flow.FlowCollector

class ScalePolicyCollector(private val fragment: LiveWatchContainerFragment) :
    FlowCollector<LiveVideoScalePolicy> {
    override suspend fun emit(value: LiveVideoScalePolicy) {
        collectPolicy(value)
    }

    private suspend fun collectPolicy(policy: LiveVideoScalePolicy) {
        if (!policy.enabled) {
            fragment.checkBottomTouchFragment()
        }
    }
}
