/*
 * Suspends while collecting the view model's living values into a LivingStateCollector for this
 * fragment.
 */
package com.bralefen.detail.watch.dynamic

internal suspend fun NewDynamicDetailFragment.collectLivingState() {
    viewModel.living
        .collect(LivingStateCollector(/* fragment = */ this))
}
