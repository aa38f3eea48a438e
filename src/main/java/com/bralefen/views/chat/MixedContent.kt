/*
 * One piece of a mixed chat line: colored text, an image with its key, source and size, or
 * ready-made inline content under a key.
 */
package com.bralefen.views.chat

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.ui.graphics.Color

sealed class MixedContent {
    data class TextContent(val text: String, val color: Color) : MixedContent()
    data class ImageContent(val key: String, val source: ImageSource, val width: Int, val height: Int) : MixedContent()

    data class IconContent(val key: String, val content: InlineTextContent) : MixedContent()
}
