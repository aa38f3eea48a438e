/*
 * Draws a card whose height follows its width: a cropped background image with up to three
 * clickable rows stacked below a 56dp top inset. headLine reads the first three list items,
 * renders each through headLineItem at 34dp tall, and reports taps by row position 0–2 through
 * onClick. headLineItem layers a clipped remote thumbnail, a bold title, a smaller subtitle and a
 * corner badge inside one Box, using padding to keep the text clear of the thumbnail and badge.
 */
package com.bralefen.composeui.main.list

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bralefen.composeui.R
import com.bralefen.composeui.primaryVariant
import com.bralefen.composeui.secondary
import com.bralefen.composeui.shapeDialog

/**
 * Items past the third are never drawn; index is not a row number but is forwarded to every row as
 * its loading placeholder drawable.
 */
@Composable
fun headLine(
    items: List<HeadLineItem>,
    modifier: Modifier = Modifier,
    index: Int = 0,
    onClick: (Int) -> Unit = {}
) {
    // aspectRatio is width over height, so a 344dp-wide card is 440dp tall.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(0.7818182f),
        contentAlignment = Alignment.TopStart
    ) {
        // Crop fills the whole card with the background, and the Column below is drawn on top of
        // it.
        Image(
            painter = painterResource(R.drawable.head_line_bg),
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // The 56dp top padding pushes the first row below the upper part of the background.
        Column(
            modifier = Modifier
                .padding(
                    top = 56.dp,
                    bottom = 12.dp
                )
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Always three rows; a missing item leaves an empty slot of the same height.
            repeat(3) {
                // getOrNull yields null past the list end instead of throwing, so a short or empty
                // list still renders.
                val item = items.getOrNull(it)
                if (item == null) {
                    Spacer(Modifier.height(34.dp))
                } else {
                    // The 34dp height matches both the thumbnail and the spacer, keeping every
                    // slot equal; onClick receives the row position, not an item identity.
                    headLineItem(
                        image = item.image,
                        title = item.title,
                        subTitle = item.subTitle,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp)
                            .height(34.dp)
                            .clickable { onClick.invoke(it) },
                        index = index
                    )
                    // A divider follows each shown row except the one at the list's last position:
                    // with two items only row 0 gets one; with five, all three do, since position
                    // 4 is never reached.
                    if (it != items.size - 1) {
                        Divider(
                            modifier = Modifier.padding(horizontal = 8.dp),
                            thickness = Dp.Hairline
                        )
                    }
                }
            }
        }
    }
}

/**
 * [index] is a drawable resource shown while [image] loads; 0 or less shows none.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun headLineItem(
    image: String,
    title: String,
    subTitle: String,
    modifier: Modifier = Modifier,
    index: Int = 0,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Glide loads image as its model; a placeholder appears only when index is above 0.
        GlideImage(
            model = image,
            contentDescription = "",
            modifier = Modifier
                .size(34.dp)
                .clip(shapeDialog),
            contentScale = ContentScale.Crop,
            loading = if (index > 0) placeholder(index) else null
        )
        // Start padding of 40dp clears the 34dp thumbnail plus a 6dp gap; 30dp end padding keeps
        // the one ellipsized line away from the 16dp badge.
        Text(
            text = title,
            modifier = Modifier
                .padding(
                    start = 40.dp,
                    end = 30.dp
                )
                .fillMaxWidth(),
            color = primaryVariant,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The 18dp top padding puts the subtitle under the title within the 34dp row.
        Text(
            text = subTitle,
            modifier = Modifier
                .padding(
                    start = 40.dp,
                    top = 18.dp,
                    end = 20.dp,
                )
                .fillMaxWidth(),
            color = secondary,
            fontSize = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // Drawn last and aligned to TopEnd, the badge paints over any text reaching that corner.
        Image(
            painter = painterResource(R.drawable.head_line_item_badge),
            contentDescription = "",
            modifier = Modifier
                .size(16.dp)
                .align(Alignment.TopEnd),
            contentScale = ContentScale.Crop
        )
    }
}
