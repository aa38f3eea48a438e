/*
 * Draws a card with a fixed 360 by 512 ratio: a background image, a title, a game header with a
 * member line, a row of team entries, a slogan, a divider, a footer, and a bottom row of stacked
 * member avatars next to a join button. The outer Box records its own pixel size in two state
 * variables. Most gaps and sizes are fractions of that size, so the card scales with whatever
 * width the caller gives it. Team entries report their string through onItemClick, and the join
 * button calls onJoinClick.
 */
package com.bralefen.composeui.main.list.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.composeui.shapeTileAlt

/**
 * Every parameter has a default so the preview can draw the card. memberText and separator default
 * to empty, which takes the plain-text branch for the member line.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Preview(showBackground = true)
@Composable
fun GameTeamGrid(
    backgroundUrl: String = "https://file-11.cdn.example/common_operations/56e974d9244e4d2cce1e6bf964689728.png",
    title: String = "看看大家都在玩...",
    avatarUrl: String = "https://file-8.cdn.example/img/610aaecd8435930e6b30c3f8cef7567f.png",
    gameName: String = "王者荣耀",
    memberText: String = "",
    separator: String = "",
    teams: List<String> = emptyList(),
    slogan: String = "一句话固定文案，",
    footer: String = "更多主播带你飞...",
    memberAvatars: List<String> = emptyList(),
    onItemClick: (String) -> Unit = {},
    onJoinClick: () -> Unit = {},
) {
    // Used only to turn the measured pixel sizes into Dp for the fraction-based modifiers below.
    val density = LocalDensity.current
    // Both start at 0 until the first onSizeChanged callback, so on the first composition every
    // fraction-based size and gap is 0dp. Writing these states then triggers a recomposition with
    // the real sizes.
    var width by remember { mutableStateOf(0) }
    var height by remember { mutableStateOf(0) }
    // onSizeChanged comes after aspectRatio, so the reported height is about 512/360 of the width;
    // for example, 720 px wide gives 1024 px tall.
    Box(
        modifier = Modifier
            .aspectRatio(360f / 512f)
            .background(Color.White, shapeTileAlt)
            .clip(shapeTileAlt)
            .onSizeChanged { size ->
                width = size.width
                height = size.height
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // Drawn first, so everything after it sits on top. FillBounds stretches the image to the
        // card without keeping its own ratio.
        GlideImage(
            model = backgroundUrl,
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )

        //title
        Box(
            modifier = Modifier
                .height(with(density) { (height * (112f / 512f)).toDp() })
                .padding(start = with(density) { (width * (6f / 18f)).toDp() }),
            contentAlignment = Alignment.TopStart
        ) {
            // The enclosing box is 112/512 of the card height tall (224 px on a 1024 px card) and
            // starts a third of the width in (240 px on a 720 px card). The title is centered
            // within that area.
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = Color(0xFF854CE0),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )
        }

        //content
        Column(
            modifier = Modifier
                .padding(horizontal = 6.dp)
                .padding(top = with(density) { (height * 0.203125f).toDp() }, bottom = 8.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            //game avatar
            Row(
                modifier = Modifier
                    .padding(horizontal = 9.5.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The content column below starts 0.203125 of the height down, which is 104/512 or
                // 208 px on a 1024 px card, so it overlaps the title band by 8/512. This avatar
                // has a fixed size and is cropped to fill it.
                GlideImage(
                    model = avatarUrl,
                    contentDescription = "",
                    modifier = Modifier
                        .size(35.5.dp)
                        .clip(shapeTileAlt),
                    contentScale = ContentScale.Crop
                )

                Spacer(modifier = Modifier.width(6.dp))

                //text
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    //gameName
                    Text(
                        text = gameName,
                        color = Color(0xFF211818),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                    )

                    //height
                    Spacer(modifier = Modifier.height(with(density) { (height * (1f / 64f)).toDp() }))

                    //memberNum
                    if (separator.isNotEmpty() && memberText.contains(separator)) {
                        // Taken only when the separator is non-empty and occurs in memberText, so
                        // the split below always yields at least two pieces and split[1] exists.
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // For example, "3/5" with separator "/" splits to ["3", "5"] and
                            // renders as "3", a pink "/", then "5".
                            val split = memberText.split(separator)
                            Text(
                                text = split[0],
                                color = Color(0xFF211818),
                                fontSize = 9.sp,
                            )
                            Text(
                                text = separator,
                                color = Color(0xFFFE89D5),
                                fontSize = 9.sp,
                            )
                            Text(
                                text = split[1],
                                color = Color(0xFF211818),
                                fontSize = 9.sp,
                            )
                        }
                    } else {
                        // Fallback that shows the whole member text in one color, including when
                        // it is empty.
                        Text(
                            text = memberText,
                            color = Color(0xFF211818),
                            fontSize = 9.sp,
                        )
                    }
                }
            }

            // The gap is 10/512 of the height, or 20 px on a 1024 px card, and the same gap
            // repeats below. It precedes the team list, which gets teams and passes each clicked
            // entry's string straight to onItemClick.
            Spacer(modifier = Modifier.height(with(density) { (height * (10f / 512f)).toDp() }))

            //game type
            GameTeamBanner(
                items = teams,
                modifier = Modifier.fillMaxWidth(),
                onItemClick = { avatar ->
                    onItemClick.invoke(avatar)
                },
            )

            Spacer(modifier = Modifier.height(with(density) { (height * (10f / 512f)).toDp() }))

            //一句话关键词
            Text(
                text = slogan,
                modifier = Modifier.fillMaxWidth(),
                color = Color(0xFF999999),
                fontSize = 9.sp,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            Spacer(modifier = Modifier.height(with(density) { (height * (10f / 512f)).toDp() }))

            // A 0.5dp-tall Spacer with a background draws the divider line. Because padding comes
            // before background, the line is inset 8dp on each side.
            Spacer(
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .fillMaxWidth()
                    .height(0.5.dp)
                    .background(Color(0x21211818))
            )

            // The column fills the card, so this weight takes all leftover height and pushes the
            // footer and bottom row down to the bottom edge.
            Spacer(modifier = Modifier.weight(1f))

            //footer text
            Text(
                text = footer,
                modifier = Modifier.padding(start = 8.dp),
                color = Color(0xFF211818),
                fontSize = 10.sp
            )

            Spacer(modifier = Modifier.height(with(density) { (height * (10f / 512f)).toDp() }))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                //member avatars

                Box(
                    modifier = Modifier
                        .wrapContentSize()
                        .height(with(density) { (height * (46f / 512f)).toDp() }),
                    contentAlignment = Alignment.TopStart
                ) {
                    // each avatar is shifted left from the end so they overlap
                    for (index in 0 until memberAvatars.size) {
                        // Every avatar aligns to the box's top end, with end padding of index ×
                        // width·8/90. Index 0 sits rightmost and each later avatar steps left and
                        // is drawn over the previous one. On a 720 × 1024 card the step is 64 px
                        // and each avatar is 92 px wide (46/512 of the height), so neighbours
                        // overlap by 28 px. With wrapContentSize, the box is as wide as its widest
                        // child, the last avatar, so the box grows with the avatar count.
                        GlideImage(
                            model = memberAvatars[index],
                            contentDescription = "",
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(end = with(density) { (width * (8f / 90f)).toDp() } * index)
                                .size(with(density) { (height * (46f / 512f)).toDp() })
                                .clip(CircleShape)
                                .border(1.dp, Color.White, CircleShape),
                            contentScale = ContentScale.Crop
                        )
                    }

                }

                // Takes the remaining row width so the join button sits at the right end, however
                // many avatars there are.
                Spacer(modifier = Modifier.weight(1f))

                //join team button
                Box(
                    modifier = Modifier
                        .size(
                            width = with(density) { (width * (29f / 90f)).toDp() },
                            height = with(density) { (height * (50f / 512f)).toDp() }
                        )
                        .background(Color(0xFFFE89D5), RoundedCornerShape(162.dp))
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onJoinClick,
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The button box is 29/90 of the width by 50/512 of the height, or 232 × 100
                    // px on a 720 × 1024 card. Its 162dp corner radius exceeds half that height,
                    // so the ends are fully round. The clickable has no indication, so taps show
                    // no ripple, and the remembered interaction source stays the same across
                    // recompositions.
                    Text(
                        text = "去组队",
                        color = Color.White,
                        fontSize = 10.sp
                    )
                }
            }

            // The final gap is 26/512 of the height (52 px on a 1024 px card) and sits above the
            // column's fixed 8dp bottom padding.
            Spacer(modifier = Modifier.height(with(density) { (height * (26f / 512f)).toDp() }))
        }
    }
}
