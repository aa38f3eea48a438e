/*
 * Shows a count as a white heat badge. The count is formatted by NumberUtils.formatYi, and a
 * trailing 万 or 亿 is split off and drawn at 12sp beside the 16sp digits. The row ends with either
 * a heat icon or a small 人气 label. The second overload passes its Long straight into the first as
 * the count.
 */
package com.bralefen.composeui.main.list.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bralefen.composeui.R
import com.bralefen.composeui.scrimMedium
import com.bralefen.utils.NumberUtils

@Composable
fun LiveGridHeat(
    modifier: Modifier = Modifier,
    count: Long,
    fontFamily: FontFamily? = FontFamily.Default,
    showIcon: Boolean = false
) {
    val result = NumberUtils.formatYi(count)
    // Only a final 万 or 亿 counts as a unit; any other formatted text is shown whole as the number.
    val unit = when {
        result.endsWith("万") -> "万"
        result.endsWith("亿") -> "亿"
        else -> ""
    }

    // Drops as many characters as the unit has from the end, so a result such as 1.2万 gives num
    // 1.2 and unit 万, and an empty unit keeps the whole string.
    val num = result.substring(0, result.length - unit.length)

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = num,
            fontSize = 16.sp,
            color = Color.White,
            fontFamily = fontFamily
        )
        if (unit.isNotEmpty()) {
            Text(
                text = unit,
                fontSize = 12.sp,
                color = Color.White,
            )
        }
        if (showIcon) {
            Image(
                painter = painterResource(id = R.drawable.ic_live_heat),
                contentDescription = "",
                modifier = Modifier.size(15.dp),
                contentScale = ContentScale.Crop,
            )
        } else {
            Text(
                text = "人气",
                fontSize = 9.sp,
                color = scrimMedium,
            )
        }

    }
}

/**
 * The party room card's heat badge: the party room grid hands its heat value in as color.
 */
@Composable
fun LiveGridHeat(color: Long, fontFamily: FontFamily?) {
    // showIcon keeps its default of false, so this badge ends with the 人气 label, not the icon.
    LiveGridHeat(count = color, fontFamily = fontFamily)
}
