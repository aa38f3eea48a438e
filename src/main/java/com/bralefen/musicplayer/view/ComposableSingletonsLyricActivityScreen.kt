package com.bralefen.musicplayer.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity

object ComposableSingletonsLyricActivityScreen {

    /**
     * Only the dark flag differs between lambda1 and lambda2.
     */
    val lambda1: @Composable () -> Unit = { FullLyricScreen(currentTime = 1000L, currentLineIndex = 0, lyrics = previewLrcLyrics(), dark = false) }

    val lambda2: @Composable () -> Unit = { FullLyricScreen(currentTime = 1000L, currentLineIndex = 0, lyrics = previewLrcLyrics(), dark = true) }

    // Font size is passed in pixels: 16 scaled by the screen density.
    val lambda3: @Composable () -> Unit = { KaraokeLyricLineView(line = previewQrcLine(), currentTimeProvider = { 1400L }, activeColor = Color(0xFFF963B2), inactiveColor = Color.Unspecified, fontSizePx = LocalDensity.current.density * 16f) }
}
