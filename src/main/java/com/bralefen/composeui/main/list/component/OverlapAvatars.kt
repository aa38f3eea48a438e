/*
 * Draws overlapping circular avatar images with white borders, and a variant that puts a count
 * beside them. The stacking version places every avatar in one Box, aligned to the start and
 * shifted right by overlap times its index, so the overlap comes from padding rather than from Row
 * spacing. The counted version wraps that stack in a Row and adds the number after a 4dp gap.
 */
package com.bralefen.composeui.main.list.component

import androidx.annotation.DrawableRes
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.ui.unit.sp

/**
 * avatarSize sets both each image's size and the box height. With the defaults, each avatar starts
 * 10dp after the one before and covers the last 6dp of it.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun OverlapAvatars(
    showAvatars: List<String>,
    @DrawableRes placeholderRes: Int,
    avatarSize: Dp = 16.dp,
    overlap: Dp = 10.dp,
    borderWidth: Dp = 0.7.dp,
    modifier: Modifier = Modifier,
) {
    // wrapContentSize lets the box take the width of its widest child, which is the last avatar's
    // padded slot; an empty list draws no images.
    Box(
        modifier = modifier
            .wrapContentSize()
            .height(avatarSize),
        contentAlignment = Alignment.Center,
    ) {
        // Children stack in list order, so later avatars draw over earlier ones. Start padding grows
        // by overlap per index: with defaults the third avatar's slot is 16 + 2×10 = 36dp wide.
        showAvatars.forEachIndexed { index, avatar ->
            GlideImage(
                model = avatar,
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = overlap * index)
                    .size(avatarSize)
                    .clip(CircleShape)
                    .border(borderWidth, Color.White, CircleShape),
                contentScale = ContentScale.Crop,
                loading = placeholderRes.takeIf { it > 0 }?.let { placeholder(it) },
            )
        }
    }
}

/**
 * The avatars of those in a room, followed by the room's count, which may exceed the avatars
 * shown; a count of 0 or less shows none.
 */
@Composable
fun OverlapAvatars(
    avatars: List<String>,
    count: Int,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A placeholder of 0 means no loading image is shown for these avatars.
        OverlapAvatars(showAvatars = avatars, placeholderRes = 0)
        if (count > 0) {
            Spacer(Modifier.width(4.dp))
            Text(
                text = count.toString(),
                color = Color.White,
                fontSize = 10.sp,
                maxLines = 1
            )
        }
    }
}
