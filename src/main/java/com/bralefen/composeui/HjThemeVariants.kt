package com.bralefen.composeui

import androidx.compose.ui.graphics.Color

/**
 * Labels beside a value (the anchor centre's report rows): a step lighter than [secondary].
 */
val secondaryVariant: Color = Color(0xFFB2B2B2)
