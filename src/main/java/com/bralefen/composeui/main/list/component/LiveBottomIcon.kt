/*
 * Loads a remote image from the given string into a fixed 57×17dp box, cropped to fill it, and can
 * show a drawable resource while the image loads.
 */
package com.bralefen.composeui.main.list.component

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun LiveBottomIcon(
    bottomIcon: String,
    modifier: Modifier = Modifier,
    placeholderRes: Int = 0,
) {
    // A placeholderRes of 0 or less yields a null loading placeholder, so with the default of 0
    // nothing is shown during loading.
    GlideImage(
        model = bottomIcon,
        contentDescription = "",
        modifier = modifier
            .width(57.dp)
            .height(17.dp),
        contentScale = ContentScale.Crop,
        loading = placeholderRes.takeIf { it > 0 }?.let { placeholder(it) },
    )
}
