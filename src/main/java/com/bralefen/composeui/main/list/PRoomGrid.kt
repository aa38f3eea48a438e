/*
 * Draws one room card as a column: a cover box whose width-to-height ratio is 1.075, then
 * GridBottomInfo below it. With the card at 0.86, a 100-px-wide card is about 116 px tall and its
 * cover about 93 px, which leaves roughly a fifth of the height for the info row. Inside the box,
 * later children paint over earlier ones, in this order: the Glide cover, the caller's
 * FrameLayout, the optional CoverMusk, the bottom mask drawable, the avatar-and-heat row and the
 * location text.
 */
package com.bralefen.composeui.main.list

import android.widget.FrameLayout
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bralefen.composeui.R
import com.bralefen.composeui.main.list.component.CoverMusk
import com.bralefen.composeui.main.list.component.GridBottomInfo
import com.bralefen.composeui.main.list.component.LiveGridHeat
import com.bralefen.composeui.main.list.component.OverlapAvatars
import com.bralefen.composeui.shapeCardAlt

/**
 * The caller supplies the FrameLayout and keeps ownership of it, while Compose only hosts it.
 * avatars falls back to icon when it is empty, and the heat label uses typefaceBold when it is
 * non-null, else fontFamily.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun PRoomGrid(
    cover: String?,
    proomPlayContainer: FrameLayout,
    placeholderRes: Int,
    roomName: String,
    roomNum: String,
    roomIcon: String,
    heatColor: Long,
    modifier: Modifier = Modifier,
    avatars: List<String> = emptyList(),
    onlineCount: Int = 0,
    musk: String = "",
    muskColor: Int = 0,
    fontFamily: FontFamily = FontFamily.Default,
    bottomInfoType: Int = 0,
    padding: String = "",
    typefaceBold: FontFamily? = null,
    icon: List<String> = emptyList()
) {
    Column(
        modifier
            .fillMaxWidth()
            .aspectRatio(0.86f)
            .clip(shapeCardAlt),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1.075f),
            contentAlignment = Alignment.TopStart,
        ) {
            // Crops the cover to fill the box, and shows placeholderRes while Glide is loading.
            GlideImage(
                model = cover,
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                loading = placeholder(placeholderRes),
            )
            // The factory runs when the view is first created and returns the caller's container
            // itself, so whatever that container shows sits over the cover image. An Android View
            // may have only one parent, so this container must not already be attached elsewhere.
            AndroidView(
                factory = { context ->
                    proomPlayContainer.apply {
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
            // An empty musk skips the overlay entirely, and muskColor is then not used.
            if (musk.isNotEmpty()) {
                CoverMusk(musk = musk, maskColorInt = muskColor)
            }
            // 底部蒙层
            Image(
                painter = painterResource(R.drawable.proom_grid_bottom_mask),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .aspectRatio(172f / 60f),
                contentScale = ContentScale.FillBounds
            )
            // 前景内容，用Row水平排列 + 中间弹簧，让左右对齐
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 8.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                // When avatars is empty, icon is used instead, and with both empty the component
                // gets an empty list.
                PRoomOnlineAvatar(
                    avatars = avatars.ifEmpty { icon },
                    count = onlineCount
                )
                // 使用weight创建弹性间距
                Spacer(Modifier.weight(1f))

                LiveGridHeat(
                    color = heatColor,
                    fontFamily = typefaceBold ?: fontFamily
                )
            }
            // padding carries the room's location text, shown at the cover's top start.
            GridLocationText(padding)
        }

        GridBottomInfo(
            roomName = roomName,
            roomNum = roomNum,
            roomIcon = roomIcon,
            type = bottomInfoType
        )
    }
}

@Composable
fun PRoomOnlineAvatar(
    avatars: List<String>,
    modifier: Modifier = Modifier,
    count: Int = 0
) {
    // Only the first five avatars are passed, and count goes through separately, so eight URLs
    // with count 30 reach the component as five URLs and 30.
    OverlapAvatars(avatars = avatars.take(5).toList(), count = count, modifier = modifier)
}

/** A grid card's location text at the cover's top start; nothing when the text is empty. */
@Composable
internal fun BoxScope.GridLocationText(text: String) {
    if (text.isNotEmpty()) {
        Text(
            text = text,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 8.dp, top = 8.dp),
            color = Color.White,
            fontSize = 9.sp,
            maxLines = 1
        )
    }
}
