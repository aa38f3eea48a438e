package com.bralefen.detail.watch.live

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureDispatcher
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideCoordinator
import com.bralefen.detail.watch.live.guide.LiveFeatureGuidePageProvider
import kotlinx.coroutines.launch

// RESUMED 期间启动引导页收集与引导手势收集。
suspend fun observeLiveFeatureGuide(
    lifecycle: Lifecycle,
    dispatcher: LiveGestureDispatcher?,
    coordinator: LiveFeatureGuideCoordinator,
    provider: LiveFeatureGuidePageProvider,
    fragment: LiveWatchContainerFragment
) {
    // Leaving RESUMED cancels both collections. Each new RESUMED starts them again.
    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        try {
            launch { runGuidePages(provider, fragment, coordinator) }
            // With no dispatcher, only guide pages are collected.
            if (dispatcher != null) {
                launch {
                    LiveFeatureGuideGestures.collect(dispatcher, coordinator)
                }
            }
        } finally {
            coordinator.onSnapshotCleared()
        }
    }
}
