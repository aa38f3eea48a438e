/*
 * Suspends while collecting the view model's followed flags into a FollowStateCollector for this
 * fragment.
 */
package com.bralefen.detail.watch.dynamic

internal suspend fun NewDynamicDetailFragment.collectFollowState() {
    viewModel.followed
        .collect(FollowStateCollector(/* fragment = */ this))
}
