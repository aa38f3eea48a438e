/*
 * Shows a panel of recommended live feeds: a two-column scrolling grid of cards under a title,
 * with a two-button bar pinned over the bottom edge. Each card shows caller-supplied content under
 * a placeholder strip, the author name, and either a label image or a formatted view count. Card
 * taps report the item's index through onItemClick, and the two buttons call onExit and onRefresh.
 * The grid ends with a full-width spacer as tall as the bar, so the bar can never permanently hide
 * the last row. The composable keeps no state of its own: it only reads list and reports events
 * back.
 */
package com.bralefen.finish.view

import android.text.TextUtils
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.composeui.R
import com.bralefen.live.leave.SaveLiveFeed
import com.bralefen.utils.NumberUtils

/**
 * A null or empty list still shows the title, the trailing spacer and both buttons. The index
 * passed to content and onItemClick is a position in list, so the caller must resolve it against
 * the same list it passed in.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun LeavingSaveView(
    list: List<SaveLiveFeed>?,
    content: @Composable BoxScope.(index: Int) -> Unit = {},
    onItemClick: (index: Int) -> Unit,
    onExit : () -> Unit = {},
    onRefresh : () -> Unit = {}
) {
    // Height follows width: aspectRatio 0.61174554 gives height = width / 0.61174554, so a 360dp
    // wide panel is about 588dp tall. Only the top corners are rounded, which suits a sheet
    // anchored to the bottom of the screen.
    Box(
        Modifier
            .fillMaxWidth()
            .aspectRatio(0.61174554f)
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xD91E172A),
                        Color(0xD917172A)
                    )
                ),
                RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
            ),
        contentAlignment = Alignment.TopStart

    ) {
          //头部文字
        Text(
            text = "更多精彩推荐",
            Modifier
                .padding(top = 17.dp)
                .align(Alignment.TopCenter),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            style = TextStyle(
                brush = Brush.linearGradient(
                    listOf(
                        Color(0xFFDCF2FF),
                        Color(0xFFE9DCFF)
                    )
                )
            )
        )
        // 底部瀑布流
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            Modifier
                .padding(top = 44.dp)
                .fillMaxHeight(), content = {
                list?.forEachIndexed { index, it ->
                    item(key = list[index].feed?.feed?.sn + index) {
                        // Padding is applied before aspectRatio, so the ratio sizes the area
                        // inside the padding. A 170dp inner width gives a card about 230dp tall
                        // (170 / 0.73913044).
                        Box(
                            Modifier
                                .padding(start = 5.dp, top = 8.dp, end = 5.dp)
                                .fillMaxWidth()
                                .aspectRatio(0.73913044f)
                                .clickable {
                                    // index comes from forEachIndexed, so it always matches the
                                    // card's position in list.
                                    onItemClick.invoke(index)
                                },
                            contentAlignment = Alignment.TopStart
                        ) {
                            Box(modifier = Modifier.fillMaxHeight(), contentAlignment = Alignment.TopStart) {
                                // The caller's content is drawn first, so the placeholder, name
                                // and label drawn after it appear on top. It runs with a BoxScope
                                // receiver, so it can use align inside the card.
                                this@Box.content(index)
                            }
                            // The strip fills the card width and is width / 1.9111111 tall, about
                            // 52% of the width. The name and the label or count are drawn over it.
                            // Clipping comes before aspectRatio and rounds only the bottom two
                            // corners to match the card's shape.
                            Image(painter = painterResource(id = R.drawable.feed_placeholder),
                                contentDescription = "",
                                Modifier
                                    .align(Alignment.BottomStart)
                                    .fillMaxWidth()
                                    .clip(
                                        RoundedCornerShape(
                                            bottomEnd = 8.dp,
                                            bottomStart = 8.dp
                                        )
                                    )
                                    .aspectRatio(1.9111111f),
                                contentScale = ContentScale.FillBounds)
                            //名字
                            Text(
                                text = list?.get(index)?.feed?.author?.nickname ?: "",
                                Modifier
                                    .padding(start = 9.dp, bottom = 9.dp)
                                    .width(80.dp)
                                    .align(Alignment.BottomStart),
                                color = Color.White,
                                fontSize = 12.sp, overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                            // TextUtils.isEmpty is true for both null and an empty string, so
                            // either case falls back to the view-count text.
                            val label = list?.get(index)?.label
                            //如果没有label标签
                            if(TextUtils.isEmpty(label)){
                                // toString runs on the possibly null heat value, so a broken chain
                                // reaches NumberUtils.formatStringCount as the text "null" rather
                                // than as a null value.
                                Text(
                                    text = "${NumberUtils.formatStringCount(list?.get(index)?.feed?.feed?.current_heat.toString())}人看过",
                                    Modifier
                                        .padding(end = 9.dp, bottom = 9.dp)
                                        .align(Alignment.BottomEnd),
                                    color = Color.White,
                                    fontSize = 8.sp
                                )
                            }
                            else {
                                // Glide loads label directly as the model into a fixed 51×14dp
                                // slot. ContentScale.Fit keeps the image's proportions inside that
                                // slot.
                                GlideImage(
                                    model = label,
                                    contentDescription = "",
                                    Modifier
                                        .padding(end = 9.dp, bottom = 9.dp)
                                        .align(Alignment.BottomEnd)
                                        .width(51.dp)
                                        .height(14.dp),
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }
                    }
                }
                // Full-width trailing space as tall as the button bar, so the last row can scroll
                // clear of it.
                item(span = { GridItemSpan(maxLineSpan) }) {
                    // This is the same 5.357143 ratio used by the button bar, so both always have
                    // the same height at any width: a 360dp width gives about 67dp.
                    Spacer(Modifier.fillMaxWidth().aspectRatio(5.357143f))
                }
            })
        //底部挽留按钮
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .aspectRatio(5.357143f)
                .background(
                    Color(0xD917172A),
                    RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
                )
        ) {
            // The Row has no width modifier, so it wraps its content: two 144dp buttons plus the
            // 20dp start padding, 308dp in all. SpaceBetween therefore has no free space to
            // distribute, and the gap comes only from that padding. The Row is centred in the bar,
            // and the 48dp buttons fit within its roughly 67dp height at a 360dp width.
            Row(modifier = Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // clickable is applied after the size and border, so the tap area is the full
                // 144×48dp box.
                Box( modifier = Modifier
                    .width(144.dp)
                    .height(48.dp)
                    .border(
                        width = 1.dp,
                        color = Color(0x80FFFFFF),
                        shape = RoundedCornerShape(50.dp)
                    ).clickable { onExit() }
                ) {
                    // The half-transparent white text matches the border, so this outlined button
                    // reads as the secondary action.
                    Text(
                        modifier = Modifier.align(Alignment.Center),
                        text = "残忍退出",
                        fontSize = 15.sp,
                        color = Color(0x80FFFFFF)
                    )
                }

                // A solid pink fill, as opposed to the outline on the exit button, marks this as
                // the primary action. Its 20dp start padding is the only spacing between the two
                // buttons.
                Box(modifier = Modifier
                    .padding(start = 20.dp)
                    .width(144.dp)
                    .height(48.dp)
                    .background(
                        color = Color(0xFFFF61AF),
                        shape = RoundedCornerShape(50.dp)
                    ).clickable { onRefresh() }
                ) {
                    // Tapping this box only calls onRefresh. Loading the new batch and supplying
                    // it back through list is left to the caller.
                    Text(
                        modifier = Modifier.align(Alignment.Center),
                        text = "换一批主播",
                        fontSize = 15.sp,
                        color = Color.White
                    )
                }
            }
        }
    }
}
