package com.bralefen.video_render.player

/**
 * The player's local-server cache settings as the cloud control gives them
 * (LocalServerCacheBalance): the total cache size, the per-stream limit, the preload threshold
 * and the preload delay.
 */
object QHVCPlayerCache {
    private var totalSize = 500
    private var streamLimit = 100
    private var preloadThreshold = 20
    private var preloadDelay = 2

    @JvmStatic
    fun setTotal(value: Int) {
        totalSize = value
    }

    @JvmStatic
    fun setLimit(value: Int) {
        streamLimit = value
    }

    @JvmStatic
    fun setThreshold(value: Int) {
        preloadThreshold = value
    }

    @JvmStatic
    fun setDelay(value: Int) {
        preloadDelay = value
    }
}
