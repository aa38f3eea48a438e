package com.bralefen.feeds

object InjectHelper {
    /**
     * Must be assigned before first read; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var feedsInterface : FeedsInterface

    /** Hears the clicks on the mentions and topics of a dynamic's text. */
    fun tagClickListener(): AtPersonClickable.OnClickSpan = feedsInterface
}
