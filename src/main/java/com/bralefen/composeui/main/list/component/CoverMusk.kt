@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
package com.bralefen.composeui.main.list.component

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

@Composable
fun CoverMusk(coverMusk: String, placeholderRes: Int) {
    val contentScale = ContentScale.Fit
    // A placeholderRes of 0 or less means no loading placeholder is shown.
    val placeholder =
        if (placeholderRes > 0) placeholder(placeholderRes) else null
    GlideImage(
        model = coverMusk,
        contentDescription = "",
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(43 / 28f),
        contentScale = contentScale,
        loading = placeholder,
    )
}
