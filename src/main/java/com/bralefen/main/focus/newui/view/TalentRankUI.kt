/*
 * Renders a ranking card of up to six entries from a TalentRankBean, and draws nothing when the
 * bean is null or its list is empty. TalentRankUI trims the list and paints the card background
 * with a title image and a "more" image. It then emits one TalentRankRow per entry, passing each
 * one's 1-based position. Each row is built from RankText, a ringed avatar with a Lottie live
 * badge, the nickname and an enter-room pill. Taps are not handled here: the more image hands
 * bean.uri to onMoreClick, and the pill hands its item to onRoomClick.
 */
package com.bralefen.main.focus.newui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bralefen.R
import com.bralefen.composeui.hjTheme
import com.bralefen.main.focus.newui.bean.TalentRankBean
import com.bralefen.main.focus.newui.bean.TalentRankItem
import com.bralefen.utils.StringUtils

@Composable
private fun MinLiveLottieView(modifier: Modifier = Modifier) {
    // factory runs once per view instance and update runs on each recomposition, so the check in
    // update restarts the animation whenever it has stopped.
    AndroidView(
        factory = { context ->
            LottieAnimationView(context).apply {
                // The animation is loaded by file name from the app's assets.
                setAnimation("minlive.json")
                // With an infinite repeat count the loop does not end by itself, so the restart
                // check in update only matters after something else stops it.
                repeatCount = LottieDrawable.INFINITE
                playAnimation()
            }
        },
        modifier = modifier,
        update = { view ->
            if (!view.isAnimating) {
                view.playAnimation()
            }
        }
    )
}

/**
 * Ranks 1 to 3 map to medal drawables and any other value is drawn as plain text, so rank 4 shows
 * a bold 9sp "4" in dark grey.
 */
@Composable
private fun RankText(rank: Int) {
    val imageId = when (rank) {
        1 -> R.drawable.ic_talent_rank_1
        2 -> R.drawable.ic_talent_rank_2
        3 -> R.drawable.ic_talent_rank_3
        else -> null
    }
    // The box has a fixed 24 by 21.5dp size, so image ranks and text ranks take the same space and
    // the avatars line up across rows. The padding is 2dp at the start and 1dp at the end, which
    // leaves 21dp of width for the content.
    Box(
        modifier = Modifier
            .wrapContentSize()
            .size(24.dp, 21.5.dp)
            .padding(start = 2.dp, top = 0.dp, end = 1.dp, bottom = 0.dp),
        contentAlignment = Alignment.Center
    ) {
        if (imageId != null) {
            // FillBounds stretches the medal to the padded box without keeping its aspect ratio.
            Image(
                painter = painterResource(id = imageId),
                contentDescription = rank.toString(),
                modifier = Modifier,
                contentScale = ContentScale.FillBounds
            )
        } else {
            // Values past 999 may not fit the 21dp width at 9sp. With maxLines = 1 they stay on
            // one line.
            Text(
                text = rank.toString(),
                color = Color(0xFF333333),
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        }
    }
}

/**
 * 单个达人排名条目
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun TalentRankRow(index: Int, item: TalentRankItem, onRoomClick: (TalentRankItem) -> Unit) {
    // The row height is fixed at 30dp, and this matches the height of the avatar column.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(30.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        //1.Rank数字
        val rank = item.rank.takeIf { it > 0 } ?: index
        // A positive item.rank wins over the position. Otherwise the position is used: item.rank =
        // 0 in the third row shows 3, and item.rank = 7 shows 7 in any row.
        RankText(rank = rank)

        //2.头像+直播标识
        Box(
            modifier = Modifier
                .width(25.dp)
                .height(30.dp),
            contentAlignment = Alignment.TopCenter
        ) {
            //头像容器:25x25dp
            Box(
                modifier = Modifier
                    .size(25.dp)
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                Color(0xFFA181FF), // 紫色边框
                                Color(0xFFF981FF)  // 粉色边框
                            )
                        ),
                        shape = CircleShape
                    )
                    .padding(1.dp),
                contentAlignment = Alignment.Center
            ) {
                //头像本体:23x23dp
                GlideImage(
                    model = item.avatar ?: "",
                    contentDescription = "",
                    modifier = Modifier
                        .size(23.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                    loading = placeholder(com.qihoo.qchatkit.R.drawable.default_head),
                    failure = placeholder(com.qihoo.qchatkit.R.drawable.default_head)
                )
            }
            //直播标识:18x12dp,底部居中
            if (!item.live_id.isNullOrEmpty()) {
                // The badge is only shown when live_id is non-empty, the same test that gates the
                // enter-room pill. It is 12dp tall and sits bottom-centred in the 30dp column,
                // then is lifted 1.5dp. That places it from 16.5dp to 28.5dp, overlapping the
                // lower 8.5dp of the 25dp avatar. The gradient bar is drawn first and the 12dp
                // animation is drawn over it.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .offset(x = 0.dp, y = -1.5.dp)
                        .width(18.dp)
                        .height(12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    //背景渐变条:14x7dp
                    Spacer(
                        modifier = Modifier
                            .width(14.dp)
                            .height(7.dp)
                            .clip(RoundedCornerShape(3.8.dp))
                            .background(
                                brush = Brush.horizontalGradient(
                                    colors = listOf(
                                        Color(0xFFFF91A5),
                                        Color(0xFFFF61AF),
                                        Color(0xFFFF4A96)
                                    )
                                )
                            )
                    )
                    //minlive 动画 12x12dp
                    MinLiveLottieView(
                        modifier=Modifier.size(12.dp)
                    )
                }
            }
        }

        // This spacer and the nickname's 2dp start padding together put 7dp between the avatar and
        // the text.
        Spacer(modifier = Modifier.width(5.dp))

        //3.昵称（弹性填满空间）
        Text(
            text = item.nickname?.ifEmpty { "主播昵称" } ?: "主播昵称",
            modifier = Modifier
                .weight(1f)
                .padding(start = 2.dp, end = 3.dp), // 左侧2dp，右侧3dp
            color = Color(0xFF0D1337),
            fontSize = 10.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        //4.去观看按钮（仅live_id不为空时显示）
        if (!item.live_id.isNullOrEmpty()) {
            // The end padding comes before clip and background, so it acts as an outer margin
            // outside the pill. The later padding is inner spacing around the label. The pill is
            // sized to its label and sits after the weighted nickname, which shrinks to make room
            // for it.
            Box(
                modifier = Modifier
                    .padding(end = 5.dp) // 右侧外边距5dp
                    .clip(RoundedCornerShape(10.dp)) // 药丸形状
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                Color(0xFFFF91A5),
                                Color(0xFFFF61AF),
                                Color(0xFFFF4A96)
                            )
                        )
                    )
                    .padding(start = 5.dp, top = 3.dp, end = 5.dp, bottom = 3.dp)
                    .clickable { onRoomClick(item) }, // Use the callback
                contentAlignment = Alignment.Center
            ) {
                // The label text comes from a string resource through StringUtils, not through the
                // composable resource APIs.
                Text(
                    text = StringUtils.getString(R.string.talent_rank_enter_room),
                    color = Color.White,
                    fontSize = 8.sp,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * This is the public entry point. Callers supply the bean and two callbacks, and this function
 * only forwards data to them.
 */
@Composable
fun TalentRankUI(bean: TalentRankBean?, onMoreClick: (String?) -> Unit, onRoomClick: (TalentRankItem) -> Unit) {
    // Only the first six entries are kept, in list order and without sorting. A list of ten shows
    // items 0 to 5.
    val top6 = (bean?.list ?: emptyList()).take(6)

    // The return happens before hjTheme, so an empty or null list leaves no background, title or
    // spacing in the layout.
    if (top6.isEmpty()) return

    // All of the card's content is composed inside hjTheme.
    hjTheme {
        // The background is painted with FillBounds, so the card's height comes from its content
        // and the drawable stretches to fit it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .paint(
                    painterResource(id = R.drawable.bg_talent_rank),
                    contentScale = ContentScale.FillBounds
                )
        ) {
            Column(
                modifier = Modifier
            ) {
                //1.标题区域
                Box(
                    modifier = Modifier
                        .fillMaxWidth()

                ) {
                    // The accessibility description uses bean.name and falls back to "动态达人" when
                    // the name is null or empty.
                    Image(
                        painter = painterResource(id = R.drawable.ic_talent_rank_title),
                        contentDescription = bean?.name?.ifEmpty { "动态达人" } ?: "动态达人",
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(start = 8.dp, top = 12.dp),
                        contentScale = ContentScale.Fit
                    )

                    // The "more" image is anchored top-right with a 4dp deeper top padding than
                    // the title. The clickable comes after padding, so the touch target is the
                    // image bounds only.
                    Image(
                        painter = painterResource(id = R.drawable.ic_talent_rank_more),
                        contentDescription = "更多",
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 16.dp, end = 7.dp)
                            .clickable {
                                // bean.uri may be null here, and it is passed through unchanged
                                // for the callback to handle.
                                onMoreClick(bean?.uri)
                            },
                        contentScale = ContentScale.Fit
                    )
                }

                //2.主播列表区域
                Column(
                    modifier = Modifier
                        .padding(start = 5.dp, end = 5.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFFFFFCFC)) // 列表容器背景
                        .padding(top = 7.dp, bottom = 7.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp), // 条目间距
                    horizontalAlignment = Alignment.Start
                ) {
                    // index + 1 turns the zero-based index into the display position that
                    // TalentRankRow falls back to when an item's rank is not positive.
                    top6.forEachIndexed { index, item ->
                        TalentRankRow(
                            index = index + 1,
                            item = item,
                            onRoomClick = onRoomClick // Pass the callback
                        )
                    }
                }
            }
        }
    }
}
