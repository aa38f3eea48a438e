package com.bralefen.feeds

object InjectHelper {
    /**
     * Must be assigned before first read; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var feedsInterface : FeedsInterface
}
