package com.bralefen.views.chat

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

@Composable
fun Int.dpAsSp(): TextUnit {
    val fontScale = LocalDensity.current.fontScale
    return (this / fontScale).sp
}

/** The same dp-sized text length as [dpAsSp], called with the dp value as its argument (the danmaku send box). */
@Composable
fun dpToFontScaledSp(dp: Int): TextUnit = dp.dpAsSp()
