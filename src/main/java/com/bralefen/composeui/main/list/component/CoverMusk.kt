/*
 * Shows one image through Glide at full width and a fixed 43:28 aspect ratio over a solid
 * background color. The model is coverMusk, or musk when coverMusk is empty. The file-level opt-in
 * is needed because GlideImage is an experimental API.
 */
@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
package com.bralefen.composeui.main.list.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

@Composable
fun CoverMusk(
    coverMusk: String = "",
    placeholderRes: Int = 0,
    musk: String = "",
    maskColorInt: Int = 0
) {
    // Fit keeps the whole image inside the box, so a source of another ratio leaves bands where
    // the background color shows.
    val contentScale = ContentScale.Fit
    // Only a positive resource id gives a loading placeholder; 0 shows none.
    val placeholder =
        if (placeholderRes > 0) placeholder(placeholderRes) else null
    // The party room card names its musk musk and lays it on a fill of maskColorInt (an ARGB
    // int; 0 fills nothing).
    GlideImage(
        model = coverMusk.ifEmpty { musk },
        contentDescription = "",
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(43 / 28f)
            .background(Color(maskColorInt)),
        contentScale = contentScale,
        loading = placeholder,
    )
}
