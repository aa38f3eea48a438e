/*
 * Applies a live layout to the fragment once its lifecycle reaches at least RESUMED, suspending
 * until then; if the lifecycle is destroyed first, the layout is never applied.
 */
package com.bralefen.detail.watch.live

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.withStateAtLeast
import com.bralefen.detail.watch.live.dyview.DyViewFragment
import com.bralefen.detail.watch.live.syncbiz.DyLiveLayout

internal suspend inline fun DyViewFragment.launchDyLayout(layout: DyLiveLayout) {
    lifecycle.withStateAtLeast(Lifecycle.State.RESUMED) { applyLiveLayout(layout) }
}
