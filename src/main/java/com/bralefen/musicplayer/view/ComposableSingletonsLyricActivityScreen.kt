package com.bralefen.musicplayer.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity

object ComposableSingletonsLyricActivityScreen {

    /**
     * Both previews render the same lyrics at 1000 ms and differ only in showLyrics, covering the
     * hidden and shown states.
     */
    val lambda1: @Composable () -> Unit = { FullLyricScreen(currentMs = 1000L, 0, lyrics = previewLrcLyrics(), showLyrics = false) }

    val lambda2: @Composable () -> Unit = { FullLyricScreen(currentMs = 1000L, 0, lyrics = previewLrcLyrics(), showLyrics = true) }

    // Font size is passed in pixels: 16 scaled by the screen density.
    val lambda3: @Composable () -> Unit = { KaraokeLyricLineView(qrcLine = previewQrcLine(), currentMs = { 1400L }, passedColor = Color(0xFFF963B2), upcomingColor = Color.Unspecified, fontSize = LocalDensity.current.density * 16f) }
}
