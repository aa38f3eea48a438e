package com.bralefen.detail.watch.live.biz

/**
 * Suspends until bizStateFlow completes, so it needs its own coroutine.
 */
internal suspend fun onViewCreated81(fragment: LiveBizFragment) {
    fragment.viewModel().bizStateFlow().collect {
        fragment.onBizStateChanged()
        if (fragment.viewModel().shouldRefreshLiveBiz()) {
            fragment.refreshLiveBiz()
        }
    }
}
