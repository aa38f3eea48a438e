/*
 * Turns a list of mixed text, image and icon items into one Compose Text with inline content.
 * MixedMediaText walks the list once inside a remembered block. It appends styled spans for text
 * and marker ids for images and icons, and collects a map from each marker id to the composable
 * that fills it. ImageComponent draws image items from a resource, a bitmap or a Glide network
 * load, chosen by source type. Text receives the string and the map together and matches each
 * marker to its map entry by id.
 */
package com.bralefen.views.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.engine.utils.JSONUtils

/**
 * Holds BaseChatView's simple class name, computed once and returned by getClassName.
 */
private val className = BaseChatView::class.java.simpleName

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun ImageComponent(source: ImageSource, width: Dp, height: Dp) {
    // All three source kinds share this fixed size, so the drawn image always matches the width
    // and height the caller passed in dp.
    val modifier = Modifier.size(width, height)
    when (source) {
        is ImageSource.DrawableRes -> {
            // Nothing is drawn for an unset resource id
            if (source.resId > 0) {
                Image(
                    painter = painterResource(id = source.resId),
                    contentDescription = null,
                    modifier = modifier
                )
            }
        }

        is ImageSource.Bitmap -> {
            Image(
                bitmap = source.bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = modifier
            )
        }

        is ImageSource.NetworkUrl -> {
            // Crop fills the fixed box and trims any overflow, so a remote image of any aspect
            // ratio keeps the placeholder's size.
            GlideImage(
                model = source.url,
                modifier = modifier,
                contentScale = ContentScale.Crop,
                contentDescription = "",
            )
        }
    }
}

@Composable
fun MixedMediaText(
    isPRoom: Boolean,
    isLargeSubtitle: Boolean,
    contentList: List<MixedContent>
) {
    // Debug message; it is built but not output
    "MixedMediaText() contentList : ${JSONUtils.toJson(contentList)}"
    // This size is captured by the remembered block below, which is keyed on the content list and
    // this size, so a change of size rebuilds the spans.
    val fontSize = if (isLargeSubtitle) 20.dpAsSp() else 14.dpAsSp()
    // The text and its inline images are rebuilt only when the content list or font size changes
    val (annotatedString, inlineContent) =
        remember(contentList, fontSize) {
            // This map is filled in the same pass that builds the string and is returned alongside
            // it, so every marker appended to the text gets its entry.
            val inlineContent = mutableMapOf<String, InlineTextContent>()
            buildAnnotatedString {
                contentList.forEach { item ->
                    when (item) {
                        is MixedContent.TextContent -> {
                            withStyle(
                                style = SpanStyle(
                                    color = item.color,
                                    fontSize = fontSize,
                                    fontWeight = FontWeight.Normal,
                                )
                            ) { append(item.text) }
                        }

                        is MixedContent.ImageContent -> {
                            // The kind prefix keeps an image and an icon with the same key apart;
                            // two items of the same kind that share a key write one entry, and the
                            // later item's content fills both markers.
                            val id = "image:${item.key}"
                            // The bracketed key is the alternate text kept in the string where the
                            // image is drawn.
                            appendInlineContent(id, "[${item.key}]")
                            inlineContent[id] = InlineTextContent(
                                placeholder = Placeholder(
                                    width = item.width.dpToFontScaledSp(),
                                    height = item.height.dpToFontScaledSp(),
                                    placeholderVerticalAlign = PlaceholderVerticalAlign.Center
                                )
                            ) {
                                // The image is drawn in dp at the item's own size, while the
                                // placeholder above reserves its space in sp.
                                ImageComponent(item.source, item.width.dp, item.height.dp)
                            }
                        }

                        is MixedContent.IconContent -> {
                            val id = "icon:${item.key}"
                            appendInlineContent(id, "[${item.key}]")
                            // Icons bring a ready-made InlineTextContent, so their placeholder
                            // size and drawing are used unchanged.
                            inlineContent[id] = item.content
                        }
                    }
                }
            } to inlineContent
        }
    "annotatedString : ${JSONUtils.toJson(annotatedString)}"
    "inlineContent : ${JSONUtils.toJson(inlineContent)}"
    Row(
        modifier = Modifier.padding(horizontal = 2.dp, vertical = 1.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Text items set their own span size, so this base size applies only where no span sets
        // one.
        Text(
            text = annotatedString,
            fontSize = if (isLargeSubtitle) {
                26.dpToFontScaledSp()
            } else {
                20.dpToFontScaledSp()
            },
            inlineContent = inlineContent,
        )
    }
}

fun getClassName(): String {
    return className
}
