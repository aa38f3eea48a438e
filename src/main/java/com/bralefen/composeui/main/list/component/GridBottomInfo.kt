/*
 * Draws a black 38dp bar with a one-line title on the left, then an icon and a short label on the
 * right. GridBottomInfo takes each shown value from its direct parameter, falling back to the room
 * parameter when that one is empty. It hands the icon and label to SubTitleIcon, which draws them.
 */
@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
package com.bralefen.composeui.main.list.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bralefen.composeui.primaryAlt
import com.bralefen.composeui.primaryVariant

/**
 * Each fallback works per field: leftTitle "" with roomName "Room 1" shows "Room 1", and a
 * non-empty leftTitle wins. If both are empty, the text is blank.
 */
@Composable
fun GridBottomInfo(
    leftTitle: String = "",
    rightLabel: String = "",
    titleIcon: String = "",
    placeholderRes: Int = 0,
    roomName: String = "",
    roomNum: String = "",
    roomIcon: String = "",
    type: Int = 0
) {
    // The same 8dp pads both ends of the bar and separates the title from the icon.
    val paddingHorizontal = 8.dp
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(38.dp)
            .background(Color.Black)
            .padding(horizontal = paddingHorizontal),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weighted children are measured after unweighted ones, so the label keeps its full width
        // and the title ellipsizes into what remains.
        // The party room card passes its room's name, number and icon as roomName, roomNum and
        // roomIcon. type is taken as it passes it; nothing in the tree tells its kinds.
        Text(
            text = leftTitle.ifEmpty { roomName },
            modifier = Modifier.weight(1f),
            color = primaryAlt,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(Modifier.width(paddingHorizontal))
        // The icon is fixed at 15dp, so the title gets the row width minus 16dp of padding, the
        // 8dp spacer, 15dp and the label's own text width.
        SubTitleIcon(
            subIcon = titleIcon.ifEmpty { roomIcon },
            subTitle = rightLabel.ifEmpty { roomNum },
            placeholderRes = placeholderRes
        )
    }
}

/**
 * Lays out a fixed-size icon followed by a one-line label. The caller's modifier goes on the outer
 * row, and the label color defaults to primaryVariant.
 */
@Composable
fun SubTitleIcon(
    subIcon: String,
    subTitle: String,
    modifier: Modifier = Modifier,
    placeholderRes:Int=0,
    color: Color = primaryVariant
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Crop fills the 15dp square, trimming the edges of any non-square icon.
        val contentScale = ContentScale.Crop
        // Same rule as the cover: a loading image only for a positive resource id.
        val placeholder =
            if (placeholderRes > 0) placeholder(placeholderRes) else null
        GlideImage(
            model = subIcon,
            contentDescription = "",
            modifier = Modifier.size(15.dp),
            contentScale = contentScale,
            loading = placeholder,
        )
        Text(
            text = subTitle,
            color = color,
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
