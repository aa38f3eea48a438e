/*
 * Suspends while it collects h5StatusFlow, passing each value to LiveBizFragmentOnViewCreated811.
 */
package com.bralefen.detail.watch.live.biz

internal suspend fun onViewCreated81(fragment: LiveBizFragment) {
    fragment.liveBizViewModel.h5StatusFlow.collect(LiveBizFragmentOnViewCreated811<Boolean>(fragment))
}
