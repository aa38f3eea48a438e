package com.bralefen.feeds

/**
 * How a linear feed item is shown: whether its comment entry is shown, and whether the item is a
 * media item (video, images, vote) whose content is laid out around the media.
 */
data class LinearShowConfig(
    val isCommentVisible: Boolean = true,
    val isMediaContent: Boolean = false,
) {
    companion object {
        @JvmField
        val DEFAULT = LinearShowConfig()

        @JvmField
        val DEFAULT_CONTENT = LinearShowConfig(isCommentVisible = true, isMediaContent = false)

        @JvmField
        val MEDIA_CONTENT = LinearShowConfig(isCommentVisible = true, isMediaContent = true)
    }
}
