package com.bralefen.detail.watch.live.guide

/**
 * Numbers local days for the daily zoom-guide quota: two calls on the same local day give the same
 * index, a later day a greater one.
 */
interface LiveFeatureGuideDayProvider {
    fun getDayIndex(): Int
}
