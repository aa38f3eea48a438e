/*
 * Draws one fixed-ratio card tile with a header image, author row, optional banner carousel,
 * quoted text and a footer strip of thumbnails. Everything is stacked inside one outer Box, and
 * each child is placed by its own alignment and padding. Children declared later draw above
 * earlier ones where they overlap. Both the tip text and the footer action text take their color
 * from colorHex, which is parsed once per composition.
 */
package com.bralefen.composeui.main.list.expansionwall

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.composeui.R
import com.bralefen.composeui.shapeTileAlt
import com.bralefen.utils.ColorUtil

/**
 * Stateless: it draws only from its parameters. Avatar and banner taps are passed out through the
 * two callbacks, which default to doing nothing.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun ExpansionWallGrid(
    tip: String,//顶部小字
    background: String,
    icon: String,
    avatar: String,
    nickname: String,
    gender: String,//"F":女 "M":男
    banners: List<String>?,//轮播图列表
    content: String,
    thumbnails: List<String>?,
    badge: String?,
    colorHex: String?,//文字颜色
    onAvatarClick: () -> Unit = {},
    onBannerClick: () -> Unit = {}
) {

    // The height follows the width at 220/172, so a 172dp-wide tile is 220dp tall. The background
    // is painted with shapeTileAlt and the children are then clipped to that same shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(172f / 220f)
            .background(color = Color.White, shape = shapeTileAlt)
            .clip(shapeTileAlt),
        contentAlignment = Alignment.TopStart
    ) {
        // This single parsed value colors both the tip and the footer action text, so they always
        // match.
        val linearColor = ColorUtil.parseColor(colorHex)

        // The height is the width divided by 1.72, so a 172dp tile gets a 100dp header. FillBounds
        // stretches the image to that box without keeping its own proportions.
        GlideImage(
            model = background,
            contentDescription = "",
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.72f)
                .align(Alignment.TopStart),
            contentScale = ContentScale.FillBounds
        )
        // Declared after the header image, so this 65dp icon draws on top of it in the top-end
        // corner.
        GlideImage(
            model = icon,
            contentDescription = "",
            modifier = Modifier
                .size(65.dp)
                .align(Alignment.TopEnd)
        )
        Text(
            text = tip,
            modifier = Modifier
                .padding(start = 12.dp, top = 12.dp)
                .align(Alignment.TopStart),
            color = Color(linearColor),
            fontSize = 11.sp
        )
        // This row sits 35dp from the top, below the tip at 12dp. Each child centers itself
        // vertically within the row.
        Row(
            modifier = Modifier
                .padding(start = 12.dp, top = 35.dp)
                .align(Alignment.TopStart),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // clickable comes after clip, so the touch area and ripple follow the circle.
            GlideImage(
                model = avatar,
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .size(25.dp)
                    .clip(CircleShape)
                    .clickable {
                        onAvatarClick.invoke()
                    },
            )
            // The fixed 70dp width and single ellipsized line keep the gender icon at the same
            // horizontal spot, whatever the nickname's length.
            Text(
                text = nickname,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = 4.dp)
                    .width(70.dp),
                color = Color(0xFF333333),
                fontSize = 12.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Only exact "F" or "M" pick an icon. Any other value, including lowercase, yields
            // null, and no icon is drawn.
            val iconBySexItem = when (gender) {
                "F" -> R.drawable.ic_gender_female
                "M" -> R.drawable.ic_gender_male
                else -> null
            }
            if (iconBySexItem != null) {
                Image(
                    painter = painterResource(iconBySexItem),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .size(12.dp)
                )
            }
        }
        // The !! below relies on this check, which rejects both null and an empty list. The 20dp
        // bottom padding on a centered child moves the carousel up by about 10dp from the tile's
        // center.
        if (banners.isNullOrEmpty().not()) {
            CarouselBanner(
                items = banners!!,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(bottom = 20.dp),
                onClick = onBannerClick
            )
        }

        // The 50dp bottom padding keeps this quote block just above the divider, which sits at
        // 46dp.
        Box(
            modifier = Modifier
                .padding(start = 12.dp, bottom = 50.dp)
                .align(Alignment.BottomStart),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(R.drawable.ic_content_quote),
                contentDescription = "",
                modifier = Modifier
                    .size(16.dp)
                    .align(Alignment.TopStart)
            )
            // The 8dp top padding pushes the text partly below the 16dp quote icon. At most two
            // lines are shown before the text is cut with an ellipsis.
            Text(
                text = content,
                modifier = Modifier
                    .padding(start = 4.dp, end = 16.dp, top = 8.dp)
                    .align(Alignment.TopStart),
                color = Color(0xFF666666),
                fontSize = 11.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
        // Because padding is applied before fillMaxWidth and height, this gives a 0.5dp line inset
        // 12dp on each side and 46dp above the bottom edge.
        Spacer(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 12.dp, end = 12.dp, bottom = 46.dp)
                .fillMaxWidth()
                .height(0.5.dp)
                .background(Color(0xFFEDEDED))
        )
        Text(
            text = "TA们也在扩列交友......",
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 12.dp, bottom = 26.dp),
            color = Color(0xFF999999),
            fontSize = 9.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // This 16dp strip, 6dp above the bottom, holds three overlapping children. The thumbnail
        // row is declared first, so the action text and badge draw over it if the row grows long.
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(start = 12.dp, bottom = 6.dp)
                .height(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // A null list gives zero items. Every thumbnail, including the last, is followed by a
            // 4dp gap.
            LazyRow(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .wrapContentHeight(),
                content = {
                    items(thumbnails?.size ?: 0) { index ->
                        val thumbnail = thumbnails?.get(index)
                        GlideImage(
                            model = thumbnail,
                            contentDescription = "",
                            modifier = Modifier
                                .size(16.dp)
                                .clip(CircleShape)
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                    }
                }
            )
            // The 26dp end padding clears the badge, which takes 16dp plus 8dp of padding, leaving
            // a 2dp gap.
            Text(
                text = "去结识",
                modifier = Modifier
                    .padding(end = 26.dp)
                    .align(Alignment.CenterEnd),
                color = Color(linearColor),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The badge model may be null. The 16dp slot is reserved at the right end either way.
            GlideImage(
                model = badge,
                contentDescription = "",
                modifier = Modifier
                    .padding(end = 8.dp)
                    .size(16.dp)
                    .align(Alignment.CenterEnd)
            )
        }
    }
}
