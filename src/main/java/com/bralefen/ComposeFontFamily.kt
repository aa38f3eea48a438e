package com.bralefen

import androidx.compose.ui.text.font.FontFamily

/**
 * The font family the compose feed cards draw their names and heat numbers in. The app ships no
 * font of its own, so it is the system's.
 */
fun composeFontFamily(): FontFamily = FontFamily.Default
