/*
 * Draws a live-room preview overlay in Compose. The overlay has a fading cover image, top and
 * bottom gradients, and a bordered enter button that can show a countdown bar and a cancel text. A
 * bottom row holds a tag or head image, the name, the description and a follow icon.
 * LivePreBizCompose puts the cover under LivePreBizContent and passes its arguments straight
 * through. When showCountdown is true, LivePreAutoGoAnim fills the button over autoGoDuration
 * milliseconds and then calls onAutoGo. The optional bottomOffset state moves the button column
 * and the tag or head image by the same amount.
 */
@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
package com.bralefen.composeui.live.preview

import android.text.TextUtils
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.composeui.R
import com.bralefen.composeui.scrimDark
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.delay

/**
 * Public entry point, and every callback defaults to a no-op. avatarOffset is an Int that becomes
 * dp bottom padding, so 5 gives 5.dp. If showCountdown is true and autoGoDuration keeps its
 * default of -1, the tween is coerced to 0 ms and the negative delay returns at once, so onAutoGo
 * runs right after the first frame.
 */
@Composable
fun LivePreBizCompose(
    name: String, desc: String, isFollowed: Boolean, modifier: Modifier = Modifier,
    showCountdown: Boolean = false,
    bottomOffset: MutableState<Dp>? = null,
    isVisible: Boolean = false,
    hasAvatar: Boolean = true,
    avatarOffset: Int = 5,
    coverUrl: String? = "",
    autoGoDuration: Int = -1,
    onFollow: () -> Unit = {},
    onCardClick: () -> Unit = {},
    onRoomClick: () -> Unit = {},
    onCancel: () -> Unit = {},
    onAutoGo: () -> Unit = {},
    onIconClick: () -> Unit = {},
    showClick: Boolean = false,
    showBg: Boolean = true,
    canShowCountdown: Boolean = true,
    canShowBottomContent: Boolean = true,
    headUrl: String? = null,
    onHeadClick: () -> Unit = {},
) {
    Box(modifier = modifier.fillMaxSize()) {
        // The cover is a centred 234dp square that fades in and out as isVisible changes. It is
        // declared first, so everything after it is drawn on top.
        AnimatedVisibility(
            visible = isVisible,
            modifier = Modifier
                .align(Alignment.Center)
                .size(234.dp),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            GlideImage(
                model = coverUrl, contentDescription = "",
                modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
            )
        }
        // The content fills the whole box and is drawn over the cover, so it gets the taps.
        LivePreBizContent(modifier = Modifier.fillMaxSize(),
            onRoomClick = onRoomClick,
            onCardClick = onCardClick,
            showCountdown = showCountdown,
            bottomOffset = bottomOffset,
            autoGoDuration = autoGoDuration,
            onAutoGo = onAutoGo,
            onCancel = onCancel,
            title = name,
            subtitle = desc,
            isFollowed = isFollowed,
            hasAvatar = hasAvatar,
            avatarOffset = avatarOffset.dp,
            onFollow = onFollow,
            onIconClick = onIconClick,
            showClick = showClick,
            showBg = showBg,
            canShowCountdown = canShowCountdown,
            canShowBottomContent = canShowBottomContent,
            headUrl = headUrl,
            onHeadClick = onHeadClick
        )
    }
}

@Composable
private fun LivePreBizContent(
    modifier: Modifier, onRoomClick: () -> Unit,
    onCardClick: () -> Unit,
    showCountdown: Boolean, bottomOffset: MutableState<Dp>?, autoGoDuration: Int,
    onAutoGo: () -> Unit, onCancel: () -> Unit,
    title: String, subtitle: String, isFollowed: Boolean, hasAvatar: Boolean,
    avatarOffset: Dp = 5.dp, onFollow: () -> Unit, onIconClick: () -> Unit,
    showClick: Boolean = false, showBg: Boolean = true, canShowCountdown: Boolean = true,
    canShowBottomContent: Boolean = true,
    headUrl: String? = null,
    onHeadClick: () -> Unit = {},
) {
    // When showClick is true the background area ignores taps. Otherwise, any tap that no inner
    // clickable element handles calls onRoomClick.
    val baseModifier = if (showClick) {
        modifier
    } else {
        modifier.clickable { onRoomClick() }
    }
    Box(modifier = baseModifier) {
        // A 150dp gradient at the top, always drawn, fading from half-alpha black to transparent.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(150.dp)
            .background(
                Brush.verticalGradient(
                listOf(Color.Black.copy(alpha = 0.5f), Color.Transparent)
            )))
        // The mirrored gradient at the bottom, shown only when showBg is true, darkens the area
        // behind the bottom row.
        if (showBg) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .height(150.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, Color.Black.copy(alpha = 0.5f))
                        )
                    )
            )
        }
        // The offset is applied before the padding, so bottomOffset moves the whole column. For
        // example, 20.dp moves it 20dp down from its place 112dp above the bottom. Reading
        // bottomOffset.value during composition means a new value recomposes and moves the column.
        if (canShowCountdown) {
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .offset(y = bottomOffset?.value ?: 0.dp)
                    .padding(bottom = 112.dp)
                    .height(80.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A 34dp-high pill with a 17dp corner radius, which is half the height, so both
                // ends are fully round. Its 170dp width matches the full target width of
                // LivePreAutoGoAnim. The clip comes after the border, so the progress bar is cut
                // to the rounded shape.
                Box(
                    modifier = Modifier
                        .width(170.dp)
                        .height(34.dp)
                        .border(1.dp, Color.White, RoundedCornerShape(17.dp))
                        .clip(RoundedCornerShape(17.dp))
                        .clickable { onCardClick() }
                ) {
                    // The progress bar is declared before the label, so the label is drawn over
                    // it.
                    if (showCountdown) {
                        LivePreAutoGoAnim(autoGoDuration, onAutoGo)
                    }
                    // The label changes with showCountdown, so the same pill works as either a
                    // countdown or a plain enter button.
                    Text(
                        text = if (showCountdown) "即将自动进入直播间" else "点击进入直播间",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color.White, fontSize = 14.sp
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                // Tapping cancel only calls onCancel. The countdown stops only when the caller
                // sets showCountdown to false. That removes LivePreAutoGoAnim and cancels its
                // pending delay.
                if (showCountdown) {
                    Text(text = "取消", color = Color.White, fontSize = 14.sp,
                        modifier = Modifier.clickable { onCancel() })
                }
            }
        }
        // The bottom row sits in the bottom-left corner with 16dp end and bottom padding.
        if (canShowBottomContent) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(end = 16.dp, bottom = 16.dp)
                    .fillMaxWidth()
                    .wrapContentHeight(),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start
            ) {
                // weight(1f) gives the text column all the width left after the 40dp follow icon,
                // so long text is cut off with an ellipsis.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    // There are three cases. Without an avatar, the static tag image shows and
                    // calls onIconClick. With an avatar and a non-null headUrl, the remote head
                    // image shows and calls onHeadClick. With an avatar and a null headUrl, no
                    // image shows. Both images share avatarOffset padding and the bottomOffset
                    // shift.
                    if (!hasAvatar) {
                        Image(
                            painter = painterResource(R.drawable.live_pre_tag),
                            contentDescription = "",
                            modifier = Modifier
                                .padding(start = 7.dp, bottom = avatarOffset)
                                .offset(y = bottomOffset?.value ?: 0.dp)
                                .width(207.dp)
                                .height(29.dp)
                                .clickable { onIconClick() })
                    } else if (headUrl != null) {
                        GlideImage(
                            model = headUrl, contentDescription = "",
                            modifier = Modifier
                                .padding(start = 7.dp, bottom = avatarOffset)
                                .offset(y = bottomOffset?.value ?: 0.dp)
                                .width(219.dp)
                                .height(29.dp)
                                .clickable { onHeadClick() })
                    }
                    // An empty title gives an empty line rather than a lone "@". A title such as
                    // "Alice" shows as "@Alice".
                    Text(
                        text = if (TextUtils.isEmpty(title)) "" else "@$title",
                        color = Color.White, fontSize = 15.sp,
                        overflow = TextOverflow.Ellipsis, maxLines = 1,
                        modifier = Modifier.padding(start = 16.dp)
                    )
                    Text(
                        text = subtitle, color = Color.White,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis, maxLines = 1,
                        modifier = Modifier.padding(start = 16.dp)
                    )
                }
                // The icon shows the current follow state, but tapping it always calls onFollow,
                // whatever that state is.
                val ic = if (isFollowed) R.drawable.live_pre_followed else R.drawable.live_pre_follow
                Image(
                    painter = painterResource(ic),
                    contentDescription = "",
                    modifier = Modifier
                        .size(40.dp)
                        .clickable { onFollow() },
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}

/**
 * Grows a dark bar from 0 to 170dp over autoGoDuration milliseconds, then calls onAutoGo. The
 * effect is keyed on Unit, so it runs each time the bar enters composition. Changing
 * autoGoDuration while it runs does not restart it. If the bar leaves composition early, the delay
 * is cancelled and onAutoGo is not called.
 */
@Composable
fun LivePreAutoGoAnim(
    autoGoDuration: Int,
    onAutoGo: () -> Unit
) {
    // The flag starts false, so the first animation target is 0dp.
    val autoGoFlag = remember { mutableStateOf(false) }
    val width by animateDpAsState(
        targetValue = if (autoGoFlag.value) 170.dp else 0.dp,
        animationSpec = tween(durationMillis = autoGoDuration.coerceAtLeast(0), easing = LinearEasing),
        label = "progress"
    )

    // The effect never restarts, so rememberUpdatedState makes sure the newest onAutoGo lambda is
    // the one called.
    val currentOnAutoGo by rememberUpdatedState(onAutoGo)
    LaunchedEffect(Unit) {
        // Wait one frame so the progress animates from zero, then go after the countdown.
        awaitFrame()
        autoGoFlag.value = true
        // The delay matches the tween duration, so the callback fires when the bar reaches full
        // width. For example, 3000 fills 170dp in about three seconds and then calls onAutoGo.
        delay(autoGoDuration.toLong())
        currentOnAutoGo()
    }
    // The bar takes the full 34dp height of the pill and only its width animates.
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(width)
            .background(scrimDark)
    )
}
