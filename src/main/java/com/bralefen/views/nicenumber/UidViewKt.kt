/*
 * Renders a user's id badge, whose look depends on `mode` and `from`, and a one-line marquee that
 * scrolls sideways when its text has more characters than a limit. MarqueeText keeps a pixel
 * offset in state. A LaunchedEffect advances that offset every frame with a repeating linear
 * animation. A SubcomposeLayout places the text at the offset and, once there is room, a second
 * copy one gap behind it. The layout pass writes the measured scroll distance and width into a
 * state that the effect is keyed on, so the scroll can only start after the first measure.
 * UidCompose uses the marquee in mode 1 to fit the uid inside a level image.
 */
package com.bralefen.views.nicenumber

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bralefen.R
import com.bralefen.views.chat.dpAsSp
import kotlinx.coroutines.delay


/**
 * Overflow is decided by character count, not by measured width. With maxLength 4, "111111"
 * scrolls even if it would fit in pixels, and any text of four characters or fewer stays still
 * however wide it is. Every style parameter is passed unchanged to each drawn copy, and maxLines
 * is forced to 1.
 */
@Composable
fun MarqueeText(
    // 文字长度
    maxLength: Int,
    text: String,
    modifier: Modifier = Modifier,
    contentModifier: Modifier = Modifier,
    backgroundColor: Color = Color.Transparent,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    onTextLayout: (TextLayoutResult) -> Unit = {},
    style: TextStyle = LocalTextStyle.current,
) {
    // 以给定的 Modifier 绘制单行文字
    val draw: @Composable (Modifier) -> Unit = { localModifier: Modifier ->
        Text(
            text = text,
            modifier = localModifier,
            color = color,
            fontSize = fontSize,
            fontStyle = fontStyle,
            fontWeight = fontWeight,
            fontFamily = fontFamily,
            letterSpacing = letterSpacing,
            textDecoration = textDecoration,
            textAlign = textAlign,
            lineHeight = lineHeight,
            overflow = overflow,
            softWrap = softWrap,
            maxLines = 1,
            onTextLayout = onTextLayout,
            style = style
        )
    }

    // Horizontal pixel position of the first copy; it is 0 or negative while scrolling. It is read
    // inside the measure block, so each frame's change measures and places this layout again.
    var offset by remember { mutableStateOf(0) }
    // Written by the measure block: null when the text fits, otherwise built from the scroll
    // distance and the available width. While it is null the effect stays idle.
    val textLayoutState: MutableState<TextLayoutInfo?> = remember { mutableStateOf(null) }

    val isOverflow: Boolean = remember(text, maxLength) {
        text.length > maxLength
    }

    // Keys are compared with equals, so a new layout info or a change of the overflow flag cancels
    // the running loop and starts a fresh one from offset 0.
    LaunchedEffect(textLayoutState.value, isOverflow) {
        val textLayout = textLayoutState.value
        if (!isOverflow || textLayout == null) {
            // 重置展示状态
            offset = 0
            return@LaunchedEffect
        }
        // 使用动画放在单独的 FrameNanos 里面持续进行偏移
        val anim = TargetBasedAnimation(
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = maxLength * 1500, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
            typeConverter = Int.VectorConverter,
            initialValue = 0,
            targetValue = -textLayout.scrollWidth
        )
        // The first frame's time becomes time zero. One cycle lasts maxLength × 1500 ms, so with
        // maxLength 4 the offset moves linearly from 0 to -scrollWidth in 6000 ms.
        // RepeatMode.Restart then snaps it back to 0.
        var startTimeNanos = withFrameNanos { it }

        while (true) {
            // Each pass suspends until the next frame, so the offset changes at most once per
            // frame. playTime is in nanoseconds since the start frame, and the repeatable spec
            // maps it into the current cycle.
            val playTime = (withFrameNanos { it } - startTimeNanos)
            offset = anim.getValueFromNanos(playTime)
            if (anim.isFinishedFromNanos(playTime)) {
                // 动画结束后让出一次，再重新计时
                delay(0)
                startTimeNanos = withFrameNanos { it }
            }
        }
    }


    // Clipping hides the parts of either copy that are shifted left of 0 or past the right edge.
    SubcomposeLayout(
        modifier = modifier.clipToBounds()
    ) { constraints: Constraints ->

        val fullContentConstraints: Constraints = constraints.copy(maxWidth = Int.MAX_VALUE)

        // Measured with an unbounded max width so its full natural width is known. This copy is
        // composed and measured in both branches but placed only when the text overflows.
        val mainTextPlaceable: Placeable = subcompose(MarqueeLayers.MainText) {
            draw(contentModifier)
        }.first().measure(fullContentConstraints)

        if (!isOverflow) {
            //show only one text

            val staticTextPlaceable: Placeable = subcompose(MarqueeLayers.SecondaryText) {
                // When the text fits, the secondary slot holds a copy measured against the real
                // constraints and filling the height, and it is placed at x 0.
                draw(contentModifier.fillMaxHeight())
            }.first().measure(constraints)
            // Clearing the info leaves the effect idle with offset reset to 0.
            textLayoutState.value = null

            // The layout takes the full offered max width, even for short text.
            layout(constraints.maxWidth, staticTextPlaceable.height) {
                staticTextPlaceable.place(0, 0)
            }

        } else {
            // gap 取宽度/4
            // 滚动距离设置成文字宽度+GAP
            // 初始放置位置距离文字会留有一部分 GAP
            // 每次滚动完重置后会从出现 Secondary 再次开始
            val gap = constraints.maxWidth / 4
            // Example: a max width of 100 px gives a gap of 25 (integer division), so a 120 px
            // text gives a distance of 145.
            val distance = mainTextPlaceable.width + gap

            // State is written during measure here. A value that differs from the previous one
            // restarts the scroll effect.
            textLayoutState.value = TextLayoutInfo(distance, constraints.maxWidth)

            // Left edge of the second copy, one gap after the end of the first. With the example
            // numbers it is 145 + offset, so at offset -145 it lands at 0, where the first copy
            // started.
            val targetOffset = mainTextPlaceable.width + offset + gap

            // The second copy is composed only once its start falls inside the visible width; in
            // the example that is when offset drops below -45.
            val secondaryTextPlaceable = if (targetOffset < constraints.maxWidth) {
                subcompose(MarqueeLayers.SecondaryText) {
                    draw(contentModifier)
                }.first().measure(fullContentConstraints)
            } else {
                null
            }

            // Height follows the single-line text, and both copies sit at y 0.
            layout(constraints.maxWidth, mainTextPlaceable.height) {
                mainTextPlaceable.place(offset, 0)
                secondaryTextPlaceable?.place(targetOffset, 0)
            }
        }
    }
}

/**
 * The preview renders with the defaults: mode 0 from UserInfo. `mode` picks the badge: 0 is a text
 * id, 1 is a level image with a scrolling uid, and 2 is a level image beside "ID:" and the uid.
 * Any other mode draws no badge, but UserInfo still gets the trailing icon. For the level colour,
 * "#336699" becomes "FF336699" and is opaque, while a value with no "#" is parsed as is, so
 * "336699" gives alpha 0.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Preview(showBackground = true)
@Composable
fun UidCompose(
    //来源
    from: From = From.UserInfo,
    accountId: String = "123456",
    uid: String = "111111",
    upgradeJson: String = "",
    levelData: String = "",
    levelColor: String = "",
    mode: Int = 0,
    width: Int = 45,
    height: Int = 16,
    tagCharLength: Int = 4,
    onIndex : (Int) -> Unit = {},
) {
    // Modes 1 and 2 draw the id in the level colour; without one (empty) it takes the text's default.
    val levelTextColor = levelColor.replace("#", "#FF").substringAfter("#").toLongOrNull(16)?.let { Color(it) } ?: Color.Unspecified
    // Only the two profile sources get a long press, and it reports the current mode. pointerInput
    // is keyed on mode and onIndex, so the detector restarts when either changes.
    val targetClickModifier = if (from == From.OtherUserInfo || from == From.UserInfo) {
        Modifier.pointerInput(mode, onIndex) {
            detectTapGestures(onLongPress = {
                onIndex.invoke(mode)
            })
        }
    } else {
        Modifier
    }
    Row(modifier = targetClickModifier , verticalAlignment = Alignment.CenterVertically) {
        when (mode) {
            0 -> {
                if (from == From.Audience || from == From.DanMu) {
                    // 观众与弹幕来源不显示
                } else {
                    // Search uses a space before the number, MiniCard an "ID:" label, and every
                    // other source the default label with a colon.
                    val content = when (from) {
                        From.Search -> {
                            "示例号 $accountId"
                        }

                        From.MiniCard -> {
                            "ID:$accountId"
                        }

                        else -> {
                            "示例号:$accountId"
                        }
                    }
                    val fontSize = when (from) {
                        From.Search -> {
                            9.dpAsSp()
                        }

                        else -> {
                            12.dpAsSp()
                        }
                    }
                    val color = when (from) {
                        From.Search -> {
                            Color(0xFFFF2398)
                        }

                        From.OtherUserInfo -> {
                            Color(0xBFFFFFFF)
                        }

                        From.UserInfo -> {
                            Color(0xFF666666)
                        }

                        else -> {
                            Color(0xFF999999)
                        }
                    }
                    // Only Search gets a tinted background plus 3 dp of side padding; every other
                    // source has a transparent background and no padding.
                    val background = when (from) {
                        From.Search -> {
                            Color(0x1AFF2398)
                        }

                        else -> {
                            Color.Transparent
                        }
                    }
                    Text(
                        text = content,
                        modifier = Modifier
                            .background(background)
                            .padding(horizontal = if (from == From.Search) 3.dp else 0.dp),
                        color = color,
                        fontSize = fontSize,
                        maxLines = 1,
                    )
                }
            }

            1 -> {
                // The upgrade icon and its 2 dp spacer are left out for Audience and DanMu.
                if (from != From.Audience && from != From.DanMu) {
                    GlideImage(
                        model = upgradeJson,
                        contentDescription = "",
                        modifier = Modifier.run {
                            size(15.dp, 10.dp)
                        },
                        contentScale = ContentScale.Crop,
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                }
                // The box fixes the badge to width × height dp. The level image fills it behind,
                // and the uid is drawn on top.
                Box(contentAlignment = Alignment.Center,modifier = Modifier.run {
                    size(width.dp, height.dp)
                }){
                    GlideImage(
                        model = levelData,
                        contentDescription = "",
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = ContentScale.Crop,
                    )

                    // The uid scrolls once it has more characters than tagCharLength; six
                    // characters with the default of 4 scroll, taking 6000 ms per cycle. The start
                    // padding is 22 dp only for a 4-character, 54 dp wide badge, and 20 dp
                    // otherwise.
                    MarqueeText(
                        maxLength = tagCharLength,
                        text = uid, modifier = Modifier
                            .padding(start = (if (tagCharLength == 4 && width == 54) 22 else 20).dp, end = 6.dp)
                            .fillMaxHeight()
                            .align(alignment = Alignment.CenterStart)
                        , color = levelTextColor,
                        fontSize = 9.dpAsSp(),
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Default,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            2 -> {
                // Mode 2 always shows the level image. Only the id label beside it is dropped for
                // Audience and DanMu.
                GlideImage(
                    model = levelData,
                    contentDescription = "",
                    modifier = Modifier.run {
                        size(width.dp, height.dp)
                    },
                    contentScale = ContentScale.Crop,
                )

                if (from != From.Audience && from != From.DanMu) {
                    Spacer(modifier = Modifier.width(2.dp))

                    Row {
                        Text(
                            text = "ID:",
                            color = levelTextColor,
                            fontSize = 12.dpAsSp(),
                            maxLines = 1,
                        )


                        Text(
                            text = uid,
                            color = levelTextColor,
                            fontSize = 12.dpAsSp(),
                            fontFamily = FontFamily.Default,
                            maxLines = 1,
                        )
                    }
                }
            }
        }

        // Only UserInfo gets the trailing icon, which reports onIndex(mode) on a tap, as the long
        // press does.
        if (from == From.UserInfo) {
            Spacer(modifier = Modifier.width(2.dp))

            GlideImage(
                model = "",
                contentDescription = "",
                modifier = Modifier.run {
                    // Because clickable comes after padding, the tap area is the inner 9 dp square
                    // rather than the full 14 dp.
                    size(14.dp).padding(2.5.dp).clickable(onClick = {
                        onIndex.invoke(mode)
                    })
                },
                contentScale = ContentScale.Crop,
                loading = placeholder(R.drawable.e4),
            )
        }
    }
}
