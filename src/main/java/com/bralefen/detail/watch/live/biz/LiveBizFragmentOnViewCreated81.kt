package com.bralefen.detail.watch.live.biz

/**
 * Suspends until bizStateFlow completes, so it needs its own coroutine.
 */
internal suspend fun onViewCreated81(fragment: LiveBizFragment) {
    fragment.liveBizViewModel.bizStateFlow().collect {
        fragment.onBizStateChanged()
        if (fragment.liveBizViewModel.shouldRefreshLiveBiz()) {
            fragment.refreshLiveBiz()
        }
    }
}
