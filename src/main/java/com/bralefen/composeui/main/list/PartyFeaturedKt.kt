/*
 * Renders a featured party section with a square room pager on the left and two stacked banner
 * pagers on the right, sized from the width the parent allows. Room and banner lists from
 * PartyFeaturedUiModel pass through the generic PartyFeaturedPager, which wraps InfiniteLoopPager
 * and stops the parent Android view from intercepting touches while a finger is down. Taps become
 * a callback carrying the item's target string, its card area and its page index. toClickAction
 * builds that callback only when a handler exists and the target is not blank. The right column is
 * laid out at a 172dp design size and scaled to the real cell by overriding LocalDensity.
 */
package com.bralefen.composeui.main.list

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bralefen.composeui.R
import com.bralefen.composeui.black
import com.bralefen.composeui.main.list.component.OverlapAvatars
import com.bralefen.composeui.shapeCardAlt
import com.bralefen.composeui.widget.InfiniteLoopPager
import com.bralefen.utils.NumberUtils

/**
 * Shared by the room title and the heat count, both drawn over the dark bottom gradient of the
 * cover.
 */
private val textColor = Color.White

/**
 * Left cell: rooms scroll automatically every 3000 ms, and every page reports its clicks with area
 * LEFT and its own page index.
 */
@Composable
private fun PartyFeaturedRoomPager(
    list: List<PartyFeaturedRoomUiModel>,
    onClick: ((String, PartyFeaturedCardArea, Int) -> Unit)?,
) {
    PartyFeaturedPager(
        list = list,
        modifier = Modifier
            .fillMaxSize()
            .testTag("party_featured_room")
            .clip(shapeCardAlt),
        autoScroll = true,
        interval = 3000L,
    ) { item, index ->
        PartyFeaturedRoom(
            model = item,
            index = index,
            onClick = item.target.toClickAction(
                area = PartyFeaturedCardArea.LEFT,
                index = index,
                onClick = onClick,
            ),
        )
    }
}

/**
 * Returns null when there is no handler or the receiver target is blank, so callers add no
 * clickable modifier. For example, target "" gives null and the page is not tappable. Target "abc"
 * at index 2 gives a lambda calling onClick("abc", area, 2).
 */
private fun String.toClickAction(
    area: PartyFeaturedCardArea,
    index: Int,
    onClick: ((String, PartyFeaturedCardArea, Int) -> Unit)?,
): (() -> Unit)? {
    return onClick?.takeIf { this.isNotBlank() }?.let { callback ->
        { callback(this, area, index) }
    }
}

/**
 * Hosts a classic Lottie view that loops the minlive.json asset. The update block runs on
 * recomposition and restarts playback if the view is no longer animating.
 */
@Composable
private fun MinLiveLottieView(modifier: Modifier = Modifier) {
    androidx.compose.ui.viewinterop.AndroidView(
        factory = { context ->
            LottieAnimationView(context).apply {
                setAnimation("minlive.json") // assets/minlive.json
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
 * Both cells take the pixel width returned by calculateItemWidthPx, which is given maxWidth, the
 * side inset and the half gap in pixels. The Row height equals that width, so both cells are
 * squares.
 */
@Composable
fun PartyFeatured(
    uiModel: PartyFeaturedUiModel,
    gridLayout: PartyFeaturedGridLayout,
    modifier: Modifier = Modifier,
    onClick: ((String, PartyFeaturedCardArea, Int) -> Unit)? = null,
) {
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .testTag("party_featured")
    ) {
        val density = LocalDensity.current
        // The half gap is rounded to whole pixels once and then doubled for the spacer. The spacer
        // therefore matches the exact value passed to the width calculation.
        val halfGap = with(density) { gridLayout.halfGap.roundToPx() }
        val itemWidthPx = calculateItemWidthPx(
            constraints.maxWidth,
            with(density) { gridLayout.sideInset.roundToPx() },
            halfGap,
        )

        // A computed width of 0 draws nothing at all, neither pagers nor spacer.
        if (itemWidthPx == 0) return@BoxWithConstraints

        val itemWidth = with(density) { itemWidthPx.toDp() }
        val gap = with(density) { halfGap.times(2).toDp() }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemWidth),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Box(
                modifier = Modifier
                    .size(itemWidth)
            ) {
                PartyFeaturedRoomPager(
                    list = uiModel.rooms,
                    onClick = onClick,
                )
            }
            Spacer(Modifier.width(gap))
            Box(
                modifier = Modifier
                    .size(itemWidth)
                    .testTag("party_featured_entries")
            ) {
                // Scale the 172dp-wide design to the actual item width
                val layoutDensity = Density(
                    density.density * (itemWidth.value / 172f),
                    density.fontScale
                )
                // Inside this scope 172.dp resolves to itemWidth. For example, with itemWidth
                // 180dp at density 3, the new density is 3 × 180 / 172 ≈ 3.14, so 172dp becomes
                // 540px, the full cell. fontScale is kept, so sp text scales with the density too.
                CompositionLocalProvider(LocalDensity provides layoutDensity) {
                    // Two 80dp banners plus 10dp spacing give 170dp, 2dp short of the 172dp cell.
                    // The 1dp downward offset centres the column vertically.
                    Column(
                        modifier = Modifier
                            .offset(y = 1.dp)
                            .size(172.dp, 170.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Top banner slot; its clicks are reported with area RIGHT_TOP.
                        PartyFeaturedImagePager(
                            list = uiModel.rightTopBanners,
                            tag = "party_featured_right_top",
                            desc = "组队",
                            onClick = onClick,
                            area = PartyFeaturedCardArea.RIGHT_TOP,
                        )
                        // Bottom banner slot; its clicks are reported with area RIGHT_BOTTOM.
                        PartyFeaturedImagePager(
                            list = uiModel.rightBottomBanners,
                            tag = "party_featured_right_bottom",
                            desc = "心动约定",
                            onClick = onClick,
                            area = PartyFeaturedCardArea.RIGHT_BOTTOM,
                        )
                    }
                }
            }
        }
    }
}

/**
 * FillBounds stretches the image to the slot without keeping its aspect ratio. A black fill shows
 * both while loading and on failure, and the image is tappable only when onClick is non-null.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun PartyFeaturedImage(
    image: String,
    desc: String,
    tag: String,
    onClick: (() -> Unit)?,
) {
    val click = if (onClick == null) Modifier else Modifier.clickable(onClick = onClick)
    GlideImage(
        model = image,
        modifier = Modifier
            .fillMaxSize()
            .then(click)
            .testTag(tag),
        contentDescription = desc,
        contentScale = ContentScale.FillBounds,
        loading = placeholder(ColorPainter(black)),
        failure = placeholder(ColorPainter(black))
    )
}

/**
 * Banners do not auto-scroll. Each page gets a test tag ending in its index, and clicks carry the
 * area chosen by the caller.
 */
@Composable
private fun PartyFeaturedImagePager(
    list: List<PartyFeaturedBannerUiModel>,
    tag: String,
    desc: String,
    onClick: ((String, PartyFeaturedCardArea, Int) -> Unit)?,
    area: PartyFeaturedCardArea,
) {
    Box(
        modifier = Modifier
            .size(172.dp, 80.dp)
            .clip(shapeCardAlt)
            .testTag(tag),
    ) {
        // An empty list still leaves the clipped 80dp box in place, so the column's spacing and
        // height are unchanged.
        if (list.isEmpty()) return@Box

        PartyFeaturedPager(
            list = list,
            modifier = Modifier
                .fillMaxSize()
                .testTag("${tag}_pager"),
            interval = 5000L,
            autoScroll = false,
        ) { item, index ->
            PartyFeaturedImage(
                image = item.image,
                desc = desc,
                tag = "${tag}_page_$index",
                onClick = item.target.toClickAction(
                    area = area,
                    index = index,
                    onClick = onClick,
                ),
            )
        }
    }
}

/**
 * Returns early for an empty list, so InfiniteLoopPager is never built with no items.
 */
@Composable
private fun <T> PartyFeaturedPager(
    list: List<T>,
    modifier: Modifier,
    autoScroll: Boolean,
    interval: Long,
    content: @Composable (item: T, index: Int) -> Unit,
) {
    val listState = list.toList()
    if (listState.isEmpty()) return

    // Kotlin lists compare by contents, so a list with different items recreates the pager and its
    // state. An equal list keeps the current page.
    key(listState) {
        val view = LocalView.current
        // The parent of the hosting Android view may be null, which is why every call on it below
        // is null-safe. Keying pointerInput on it restarts gesture handling if the parent changes.
        val parent = view.parent

        val pointerInputModifier = modifier.pointerInput(parent) {
            // requireUnconsumed = false lets this watcher see the down even after the pager has
            // consumed it. The finally block restores interception when the gesture ends normally
            // and also when the coroutine is cancelled, for example on a pointerInput restart.
            awaitEachGesture {
                // 等到第一个手指按下
                awaitFirstDown(requireUnconsumed = false)
                // 告诉父布局不要拦截后续事件
                parent?.requestDisallowInterceptTouchEvent(true)
                try {
                    // 等待手势结束
                    waitForUpOrCancellation()
                } finally {
                    // 手势结束，恢复父布局拦截
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
        }

        // The gesture-watching modifier sits on a wrapper Box, so the pager's own scroll handling
        // stays unchanged underneath it.
        Box(
            modifier = pointerInputModifier,
        ) {
            InfiniteLoopPager(
                items = listState,
                autoScroll = autoScroll,
                interval = interval,
            ) { item, index ->
                content(item, index)
            }
        }
    }
}

/**
 * The cover is cropped to fill the square. index is used only for the test tag.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
private fun PartyFeaturedRoom(
    model: PartyFeaturedRoomUiModel,
    index: Int,
    onClick: (() -> Unit)?,
) {
    val click = if (onClick == null) Modifier else Modifier.clickable(onClick = onClick)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(click)
            .testTag("party_featured_room_page_$index"),
    ) {
        GlideImage(
            model = model.cover,
            modifier = Modifier.fillMaxSize(),
            contentDescription = "",
            contentScale = ContentScale.Crop,
            loading = placeholder(ColorPainter(black)),
            failure = placeholder(ColorPainter(black))
        )
        // The 45dp bottom strip fades from transparent to 30% black behind the title row.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(45.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.3f)
                        )
                    )
                )
        )
        // The 20dp row sits 15dp above the bottom edge, inside the 45dp gradient strip.
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(
                    start = 8.dp,
                    top = 0.dp,
                    end = 8.dp,
                    bottom = 15.dp,
                )
                .height(20.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Weight 1 gives the title all width not taken by the heat count. A long title is
            // ellipsized to one line rather than pushing the count out.
            Text(
                modifier = Modifier.weight(1f),
                color = textColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                text = model.title
            )
            Spacer(Modifier.width(8.dp))
            // The negative 5dp spacing pulls the count text over the right edge of the 20dp
            // animation.
            Row(
                horizontalArrangement = Arrangement.spacedBy((-5).dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                MinLiveLottieView(modifier = Modifier.height(20.dp).width(20.dp))
                Text(
                    color = textColor,
                    fontSize = 10.sp,
                    maxLines = 1,
                    text = NumberUtils.formatYi(model.heatCount)
                )
            }
        }
        // take(5) caps the avatars at five; a shorter list is passed through unchanged.
        OverlapAvatars(
            showAvatars = model.avatars.take(5),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 8.dp, end = 8.dp)
                .testTag("party_featured_avatars"),
            placeholderRes = R.drawable.party_featured_avatar_placeholder
        )
    }
}
