/*
 * Builds the live-room grid cards: a cover image that fades in and out, an optional CoverMusk
 * overlay, and a bottom info strip with the anchor name, heat or location, a tag image and, in PK
 * mode, two bordered avatars. Every card is drawn through LiveGridFrame, which takes the parent's
 * full width, derives the height from an aspect ratio, clips to hjMainFeedShape and draws the
 * cover first, so each card's own children paint on top of it. The shorter overloads only remap
 * their arguments onto the fuller LiveGridCover and LiveGridBottomBox. One LiveGridBig adds a
 * countdown pill whose fill comes from LivePreAutoGoAnim, which calls onAutoGo when its duration
 * has passed, plus cancel and close taps.
 */
@file:OptIn(ExperimentalGlideComposeApi::class)

package com.bralefen.composeui.main.list

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bralefen.composeui.R
import com.bralefen.composeui.errorRed
import com.bralefen.composeui.hjMainFeedShape
import com.bralefen.composeui.infoBlue
import com.bralefen.composeui.scrimDark
import com.bralefen.composeui.main.list.component.CoverMusk
import com.bralefen.composeui.main.list.component.LiveGridHeat
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.delay

/**
 * Draws the PK badge: two wing images and a 60.dp avatar row (20 + 5 + 10 + 5 + 20), all pinned to
 * the box's end edge.
 */
@Composable
fun LiveGridPKingAvatar(
    leftAvatar: String,
    rightAvatar: String,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(32.dp)
    ) {
        // The wing is aligned TopEnd and then offset 50.dp to the right after layout, so it spans
        // from end-30.dp to end+50.dp, and 50 of its 80.dp lie past the box. Whatever shows of
        // that part depends on an ancestor's clip, such as the one in LiveGridFrame.
        Image(
            painter = painterResource(R.drawable.live_grid_pk_wing_right),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .width(80.dp)
                .height(32.dp)
                .offset(x = 50.dp),
            contentScale = ContentScale.FillBounds
        )
        // The 30.dp end padding plus the 80.dp width put this wing at end-110.dp to end-30.dp, so
        // it meets the offset right wing exactly at end-30.dp.
        Image(
            painter = painterResource(R.drawable.live_grid_pk_wing_left),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(end = 30.dp)
                .width(80.dp)
                .height(32.dp),
            contentScale = ContentScale.FillBounds
        )
        // Each avatar appends its own border to this shared base, and the base chain itself is
        // left unchanged, so the two borders keep their different colours.
        val avatarModifier = Modifier
            .size(20.dp)
            .clip(CircleShape)
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The left avatar is bordered in errorRed and the right one in infoBlue, so the two
            // sides stay apart even when the images are alike.
            GlideImage(
                model = leftAvatar,
                contentDescription = "",
                modifier = avatarModifier.border(
                    width = 1.dp,
                    color = errorRed,
                    shape = CircleShape
                ),
                contentScale = ContentScale.Crop
            )
            Image(
                painter = painterResource(R.drawable.live_grid_pk_vs),
                contentDescription = "",
                modifier = Modifier
                    .padding(start = 5.dp, end = 5.dp)
                    .size(10.dp),
                contentScale = ContentScale.Crop
            )
            GlideImage(
                model = rightAvatar,
                contentDescription = "",
                modifier = avatarModifier.border(
                    width = 1.dp,
                    color = infoBlue,
                    shape = CircleShape
                ),
                contentScale = ContentScale.Crop
            )
        }
    }
}

/**
 * Stacks up to three parts from top to bottom: an optional location line, an optional tag image,
 * then a fixed 24.dp row. In that row the name takes whatever width the spacer and the trailing
 * item leave.
 */
@Composable
private fun LiveGridBottom(
    text: String,
    isPkMode: Boolean,
    heatValue: Long,
    heatFont: FontFamily,
    modifier: Modifier = Modifier,
    location: String = "",
    showLocation: Boolean = true,
    bottomIcon: String = "",
    leftAvatar: String = "",
    rightAvatar: String = "",
    bottomIconPlaceholder: Int = 0,
    config: LiveGridBottomShowConfig = LiveGridBottomShowConfig.HEAT
) {
    // When config is LOCATION, the location moves from the upper line into the row's trailing slot
    // in place of heat, so it is shown only once.
    val isLocation = config.isLocation()
    Column(
        modifier = modifier.wrapContentHeight()
    ) {
        // Worked case: with config HEAT, location "A" and showLocation true, "A" is drawn above
        // the row and heat is drawn at the row's end. With config LOCATION this line is skipped,
        // and "A" takes the row's end instead.
        if (location.isNotEmpty() && !isLocation && showLocation){
            LocationText(
                location = location,
                modifier = Modifier.padding(bottom = 3.dp)
            )
        }
        // An empty string means no tag. The loading placeholder is passed only for a resource id
        // above 0, so 0 means no loading image.
        if (bottomIcon.isNotEmpty()){
            GlideImage(
                model = bottomIcon,
                contentDescription = "",
                modifier = Modifier
                    .width(57.dp)
                    .height(17.dp),
                contentScale = ContentScale.Crop,
                loading = if (bottomIconPlaceholder > 0) placeholder(bottomIconPlaceholder) else null
            )
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(24.dp)
        ) {
            // The 32.dp PK badge is placed in this 24.dp box before the Row, so the name text
            // paints over it and the badge overflows the box.
            if (isPkMode){
                LiveGridPKingAvatar(
                    leftAvatar = leftAvatar,
                    rightAvatar = rightAvatar
                )
            }
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = text,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // In PK mode an 80.dp gap keeps the name clear of the badge, which sits at the end
                // and is 60.dp wide. Otherwise 10.dp separates the name from heat or location.
                Spacer(modifier = Modifier.width(if (isPkMode) 80.dp else 10.dp))
                // In PK mode the row ends with neither heat nor location, even when config is
                // LOCATION.
                if (!isPkMode) {
                    if (isLocation){
                        LocationText(location = location)
                    } else {
                        LiveGridHeat(
                            count = heatValue,
                            fontFamily = heatFont
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays the live_grid_bottom_mask image across the bottom of the card and draws the info column
 * over it.
 */
@Composable
fun LiveGridBottomBox(
    anchorName: String,
    isPkMode: Boolean = false,
    leftAvatar: String = "",
    rightAvatar: String = "",
    heatValue: Long,
    heatFont: FontFamily,
    bottomIcon: String,
    bottomIconPlaceholder: Int = 0,
    location: String,
    showLocation: Boolean = true,
    config: LiveGridBottomShowConfig = LiveGridBottomShowConfig.HEAT,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier) {
        // The height follows the width through the ratio. For example, a card 172.dp wide gives a
        // mask 172 / 1.9111111 = 90.dp high.
        Image(
            painter = painterResource(R.drawable.live_grid_bottom_mask),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .aspectRatio(1.9111111f),
            contentScale = ContentScale.FillBounds
        )
        // Because the column is aligned BottomStart, it grows upward from the bottom edge as the
        // location line or tag is added. The 8.dp side padding insets all of its content.
        LiveGridBottom(
            text = anchorName,
            isPkMode = isPkMode,
            heatValue = heatValue,
            heatFont = heatFont,
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomStart)
                .padding(start = 8.dp, end = 8.dp),
            location = location,
            showLocation = showLocation,
            bottomIcon = bottomIcon,
            leftAvatar = leftAvatar,
            rightAvatar = rightAvatar,
            bottomIconPlaceholder = bottomIconPlaceholder,
            config = config
        )
    }
}

/**
 * The cover fades in and out with isVisible. Once the fade-out ends, AnimatedVisibility removes
 * the image from composition. cover is passed to Glide as given, including null.
 */
@Composable
fun LiveGridCover(
    isVisible : Boolean,
    cover: String?,
    modifier: Modifier = Modifier,
    coverPlaceholder: Int = 0,
    coverErrorPlaceholder: Int = 0,
    imageModifier: Modifier = Modifier
) {
    AnimatedVisibility(
        modifier = modifier,
        visible = isVisible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        GlideImage(
            model = cover,
            contentDescription = "",
            contentScale = ContentScale.Crop,
            loading = placeholder(coverPlaceholder),
            failure = placeholder(coverErrorPlaceholder),
            modifier = imageModifier.fillMaxSize()
        )
    }
}

/**
 * The standard grid card. Its height is width / 0.7818182, so a width of 172.dp gives a height of
 * 220.dp. bottomInfoConfig defaults to config, so config matters only when bottomInfoConfig is not
 * passed.
 */
@Composable
fun LiveGrid(
    cover: String?,
    coverPlaceholder: Int,
    anchorName: String,
    heatValue: Long,
    modifier: Modifier = Modifier,
    location: String = "",
    showLocation: Boolean = true,
    muskCover: String = "",
    bottomIcon: String = "",
    leftAvatar: String = "",
    rightAvatar: String = "",
    heatFont: FontFamily = FontFamily.Default,
    coverErrorPlaceholder: Int = coverPlaceholder,
    isPkMode: Boolean = false,
    bottomIconPlaceholder: Int = 0,
    muskPlaceholder: Int = 0,
    coverVisible: Boolean = true,
    config: LiveGridBottomShowConfig = LiveGridBottomShowConfig.HEAT,
    bannedRight: Boolean = false,
    showTag: Boolean = true,
    bottomInfoConfig: LiveGridBottomShowConfig = config
){
    // The musk is drawn before the info box, so the name and heat stay visible above it.
    LiveGridFrame(0.7818182f, cover, coverPlaceholder, coverErrorPlaceholder, coverVisible, modifier) {
        if (muskCover.isNotEmpty()){
            CoverMusk(
                coverMusk = muskCover,
                placeholderRes = muskPlaceholder
            )
        }
        // bannedRight drops the right-hand avatar; showTag off drops the tag (bottomIcon).
        LiveGridBottomBox(
            anchorName = anchorName,
            isPkMode = isPkMode,
            leftAvatar = leftAvatar,
            rightAvatar = if (bannedRight) "" else rightAvatar,
            heatValue = heatValue,
            heatFont = heatFont,
            location = location,
            showLocation = showLocation,
            bottomIcon = if (showTag) bottomIcon else "",
            bottomIconPlaceholder = bottomIconPlaceholder,
            config = bottomInfoConfig,
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * The PK card's cover: the cover drawn in the given outer box (boxModifier), with modifier on the
 * image itself.
 */
@Composable
fun LiveGridCover(
    isVisible: Boolean,
    cover: String?,
    boxModifier: Modifier,
    modifier: Modifier
) {
    // Leaves both placeholders at their 0 defaults.
    LiveGridCover(
        isVisible = isVisible,
        cover = cover,
        modifier = boxModifier,
        imageModifier = modifier
    )
}

/**
 * The PK card's info box for one side: the feed's text and heat; the location line shows location,
 * or descriptive where location is empty.
 */
@Composable
fun LiveGridBottomBox(
    feed: String,
    heat: Long,
    typeface: FontFamily,
    location: String,
    descriptive: String,
    modifier: Modifier = Modifier
) {
    // The tag is always empty, and PK mode and config keep their defaults, so the row ends in
    // heat. The upper line shows location, falls back to descriptive when location is empty, and
    // is left out only when both are empty.
    LiveGridBottomBox(
        anchorName = feed,
        heatValue = heat,
        heatFont = typeface,
        bottomIcon = "",
        location = location.ifEmpty { descriptive },
        modifier = modifier
    )
}

/**
 * Caps the text at one line and 100.dp wide. No overflow is set, so longer text is cut at the edge
 * using the Text default rather than ellipsized.
 */
@Composable
private fun LocationText(
    location: String,
    modifier: Modifier = Modifier
){
    Text(
        text = location,
        color = Color.White,
        fontSize = 9.sp,
        maxLines = 1,
        modifier = modifier.widthIn(min = 0.dp, max = 100.dp)
    )
}

/**
 * Widens a scrimDark bar from 0.dp to 170.dp over durationMillis, which matches the 170.dp
 * countdown pill in LiveGridBig. It then calls onAutoGo.
 */
@Composable
fun LivePreAutoGoAnim(
    durationMillis: Int,
    onAutoGo: () -> Unit
){
    // bean flips from false to true once, and that single change is the whole animation trigger.
    var bean by remember { mutableStateOf(false) }
    // A negative duration is raised to 0 for the tween only. The later delay still receives the
    // raw value, and a non-positive delay returns at once.
    val progress by animateDpAsState(
        targetValue = if (bean) 170.dp else 0.dp,
        animationSpec = tween(
            durationMillis = durationMillis.coerceAtLeast(0),
            easing = LinearOutSlowInEasing
        ),
        label = "progress"
    )
    // The effect starts only once, so reading through this state makes it call the newest
    // onAutoGo, not the lambda captured on first composition.
    val onAutoGoState = rememberUpdatedState(onAutoGo)
    // Keyed on Unit, so the effect runs once per entry into composition. If the bar leaves
    // composition first, the coroutine is cancelled and onAutoGo is not called.
    LaunchedEffect(Unit) {
        // 等一帧把“起点”画出来，保证动画存在
        awaitFrame()
        bean = true
        // The callback fires about durationMillis after the animation starts. For example, with
        // countdownSeconds 5 it fires after 5000 ms, when the bar has reached about 170.dp.
        delay(durationMillis.toLong())
        onAutoGoState.value.invoke()
    }
    // fillMaxHeight fills the pill's 34.dp height, and only the width is animated.
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(progress)
            .background(scrimDark)
    )
}

@Composable
fun LiveGridBig(
    cover: String,
    coverPlaceholder: Int,
    anchorName: String,
    heatValue: Long,
    modifier: Modifier = Modifier,
    location: String = "",
    showLocation: Boolean = true,
    muskCover: String = "",
    bottomIcon: String = "",
    leftAvatar: String = "",
    rightAvatar: String = "",
    heatFont: FontFamily = FontFamily.Default,
    coverErrorPlaceholder: Int = coverPlaceholder,
    isPkMode: Boolean = false,
    bottomIconPlaceholder: Int = 0,
    muskPlaceholder: Int = 0,
    coverVisible: Boolean = true,
    config: LiveGridBottomShowConfig = LiveGridBottomShowConfig.HEAT,
    countdownSeconds: Int = 5,
    showCountdown: Boolean = false,
    onAutoGo: () -> Unit = {},
    onClose: () -> Unit = {},
    onCancel: () -> Unit = {}
) {
    // The countdown children are drawn before the close icon, so the icon stays on top wherever
    // they overlap.
    LiveGridFrame(0.8886076f, cover, coverPlaceholder, coverErrorPlaceholder, coverVisible, modifier) {
        if (showCountdown) {
            // A 17.dp corner radius on a 34.dp height gives fully round ends. The clip comes after
            // the border, so the bar fill and the touch ripple stay inside the pill. A tap calls
            // onAutoGo straight away.
            Box(
                modifier = Modifier
                    .padding(bottom = 49.dp)
                    .size(
                        width = 170.dp,
                        height = 34.dp
                    )
                    .border(1.dp, Color.White, RoundedCornerShape(17.dp))
                    .clip(RoundedCornerShape(17.dp))
                    .clickable { onAutoGo() }
                    .align(Alignment.BottomCenter)
            ) {
                // Seconds are turned into milliseconds, so 5 gives 5000.
                LivePreAutoGoAnim((countdownSeconds * 1000), onAutoGo)
                // countdownSeconds * 1000 / 1000 equals countdownSeconds, for example 5. The label
                // is built from that fixed value and does not change as the bar fills.
                Text(
                    text = "${countdownSeconds * 1000/1000}s后进入直播间",
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.White,
                    fontSize = 14.sp
                )
            }
            // The pill occupies 49.dp to 83.dp above the bottom edge, and this label sits 20.dp
            // above it, below the pill. A tap calls onCancel.
            Text(
                text = "取消",
                modifier = Modifier
                    .padding(bottom = 20.dp)
                    .align(Alignment.BottomCenter)
                    .clickable { onCancel() },
                color = Color.White,
                fontSize = 14.sp
            )
        }
        // The close icon is drawn whether or not the countdown is shown, and a tap calls onClose.
        Image(
            painter = painterResource(com.bralefen.resources.R.drawable.ic_close),
            contentDescription = "",
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(9.dp)
                .size(20.dp)
                .clickable { onClose() },
            contentScale = ContentScale.FillBounds
        )
    }
}

/** The frame every grid card draws in: the whole width, height following it by aspectRatio, the cover below. */
@Composable
private fun LiveGridFrame(
    aspectRatio: Float,
    cover: String?,
    coverPlaceholder: Int,
    coverErrorPlaceholder: Int,
    coverVisible: Boolean,
    modifier: Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // fillMaxWidth comes before aspectRatio, so the height is derived from the width. The clip
    // trims the cover and every overlay, including anything that overflows, such as the PK wings.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatio)
            .clip(hjMainFeedShape)
    ) {
        // The cover is drawn before content(), so everything a card adds paints above it.
        LiveGridCover(
            cover = cover,
            coverPlaceholder = coverPlaceholder,
            coverErrorPlaceholder = coverErrorPlaceholder,
            isVisible = coverVisible,
            modifier = Modifier.fillMaxSize()
        )
        content()
    }
}

/**
 * Only LOCATION returns true. Every other value is treated as heat in LiveGridBottom.
 */
fun LiveGridBottomShowConfig.isLocation(): Boolean {
    return this == LiveGridBottomShowConfig.LOCATION
}

/**
 * The hot list's big card: cover and musk across the whole row, the info box (name, heat or
 * location, tag) when showBottomInfo is set, and the right half tappable (onRightClick) unless
 * bannedRight. bannedRight also drops the right-hand avatar, showTag off drops the tag
 * (bottomIcon). topCount and the two party room taps are taken as the hot list passes them;
 * nothing in the tree tells what they draw.
 */
@Composable
fun LiveGridBig(
    cover: String?,
    coverPlaceholder: Int,
    anchorName: String,
    heatValue: Long,
    modifier: Modifier,
    location: String,
    showLocation: Boolean,
    muskCover: String,
    bottomIcon: String,
    leftAvatar: String,
    rightAvatar: String,
    heatFont: FontFamily,
    bannedRight: Boolean,
    showTag: Boolean,
    bottomInfoConfig: LiveGridBottomShowConfig,
    topCount: Int,
    showBottomInfo: Boolean,
    onRightClick: () -> Unit,
    onPRoomLeftClick: () -> Unit,
    onPRoomRightClick: () -> Unit
) {
    // Same ratio as the countdown card: 351.dp wide gives 395.dp high.
    LiveGridFrame(0.8886076f, cover, coverPlaceholder, coverPlaceholder, true, modifier) {
        // The musk is drawn with no placeholder, because its placeholder id is fixed at 0.
        if (muskCover.isNotEmpty()) {
            CoverMusk(
                coverMusk = muskCover,
                placeholderRes = 0
            )
        }
        // When showBottomInfo is false, the whole info box, mask included, is left out.
        if (showBottomInfo) {
            // isPkMode keeps its false default here, so the avatar badge is not drawn. The row
            // ends in heat or location according to bottomInfoConfig.
            LiveGridBottomBox(
                anchorName = anchorName,
                leftAvatar = leftAvatar,
                rightAvatar = if (bannedRight) "" else rightAvatar,
                heatValue = heatValue,
                heatFont = heatFont,
                location = location,
                showLocation = showLocation,
                bottomIcon = if (showTag) bottomIcon else "",
                config = bottomInfoConfig,
                modifier = Modifier.fillMaxSize()
            )
        }
        // The tap area is drawn last, so it sits above the cover, musk and info box, and any tap
        // on the right half goes to onRightClick. When bannedRight is set there is no tap area at
        // all.
        if (!bannedRight) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .fillMaxWidth(0.5f)
                    .clickable { onRightClick() }
            )
        }
    }
}
