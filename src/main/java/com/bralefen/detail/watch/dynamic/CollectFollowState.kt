package com.bralefen.detail.watch.dynamic

/**
 * Suspends until the follow-state flow completes or is cancelled.
 */
internal suspend fun NewDynamicDetailFragment.collectFollowState() {
    viewModel.followStateFlow()
        .collect(FollowStateCollector(/* fragment = */ this))
}
