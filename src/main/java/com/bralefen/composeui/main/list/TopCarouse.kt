/*
 * Shows a square, auto-sliding pager of cover tiles inside a rounded background box, with a bottom
 * row for the current item's title and a page indicator. TopCarouse keeps its own current index,
 * which changes only through AutoSlide's page-change callback. The indicator is driven by two
 * values: a timer fill that rises from 0 to 1 over three seconds after each page change, and the
 * pager's live offset fraction while swiping. Each page is drawn by TopCarouseItem, which stacks a
 * cropped Glide cover, an optional mask, a bottom-left icon or subtitle, and a heat label.
 */
package com.bralefen.composeui.main.list

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bralefen.composeui.shapeTile
import com.bralefen.composeui.shapeTileAlt
import com.bralefen.composeui.main.list.component.CoverMusk
import com.bralefen.composeui.main.list.component.GridBottomInfo
import com.bralefen.composeui.main.list.component.LiveBottomIcon
import com.bralefen.composeui.main.list.component.LiveGridHeat
import com.bralefen.composeui.widget.CountDownIndicator
import com.bralefen.composeui.widget.AutoSlide
import kotlinx.coroutines.android.awaitFrame

@Composable
fun TopCarouse(
    bgColor: Color,
    items: List<TopCarouseItem>,
    modifier: Modifier = Modifier,
    errorIconRes: Int = 0,
    bottomTipStartIconRes: Int = 0,
    bottomTipEndIconRes: Int = 0,
    logoMaskColor: Int = 0,
    logoHotFont: FontFamily = FontFamily.Default,
    onClick: (index: Int) -> Unit = {},
    onScroll: (index: Int) -> Unit = {},
    defaultIndex: Int = 0
) {

    // Wrapping everything in key(items) discards all remembered state, including the pager state
    // and current index, whenever a different list arrives, so a new list always starts again from
    // defaultIndex.
    key(items) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .aspectRatio(0.86f)
                .background(color = bgColor, shape = shapeTile)
        ) {
            // items must be non-empty and defaultIndex must be below items.size, because the title
            // row reads items[index] directly with no bounds check.
            val pagerState = rememberPagerState(defaultIndex) { items.size }
            // This index is kept apart from pagerState.currentPage; the title and indicator read
            // it, and only AutoSlide's callback writes it.
            val currentIndex = remember(items) { mutableIntStateOf(defaultIndex) }
            LaunchedEffect(items) {
                pagerState.scrollToPage(defaultIndex)
            }
            HorizontalPager(
                state = pagerState,
                key = { it to items[it] },
                modifier = Modifier
                    .padding(start = 3.dp, end = 3.dp, top = 3.dp)
                    .fillMaxWidth()
                    .aspectRatio(1f)
            ) {
                TopCarouseItem(
                    items[it],
                    modifier = Modifier.fillMaxSize(),
                    errorIconRes = errorIconRes,
                    bottomTipStartIconRes = bottomTipStartIconRes,
                    bottomTipEndIconRes = bottomTipEndIconRes,
                    logoMaskColor = logoMaskColor,
                    logoHotFont = logoHotFont,
                    onClick = { onClick(it) }
                )
            }
            // Each reported page change updates the local index first, which restarts the timer
            // below, and then forwards the index to onScroll.
            AutoSlide(pagerState = pagerState,
                onPageChanged = {
                    currentIndex.intValue = it
                    onScroll(it)
                })

            val index = currentIndex.intValue
            // Keyed on index, so every page change starts a fresh progress value at 0.
            val nextProgress = remember(items, index) {
                mutableFloatStateOf(0f)
            }
            // Fills the indicator for the current page over 3 seconds, updated every frame
            LaunchedEffect(index) {
                val startTime = System.currentTimeMillis()
                // The start time is taken before the first frame, so the first computed progress
                // already counts that frame's delay.
                awaitFrame()
                while (true) {
                    // For example, 1500 ms elapsed gives 0.5. After 3000 ms the value is clamped
                    // to 1 and keeps being rewritten until index changes and this effect is
                    // cancelled.
                    val progress = (System.currentTimeMillis() - startTime) / 3000f
                    nextProgress.floatValue = progress.coerceIn(0f, 1f)
                    awaitFrame()
                }
            }

            val currentProgressState = remember(index) {
                // During a swipe the offset fraction moves between about -0.5 and 0.5. The derived
                // state lets only the indicator follow these frequent changes.
                derivedStateOf { pagerState.currentPageOffsetFraction }
            }

            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .height(38.dp)
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Weight 1 gives the title all width left over after the spacer and indicator, cut
                // to one line with an ellipsis.
                Text(
                    text = items[index].title,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.width(10.dp))
                // The indicator receives the page position and count, the timer fill as
                // activeScale, and the swipe offset as fraction.
                CountDownIndicator(
                    Modifier
                        .fillMaxHeight()
                        .wrapContentHeight(),
                    current = index,
                    total = items.size,
                    activeScale = nextProgress.floatValue,
                    fraction = currentProgressState.value
                )
            }
        }
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun TopCarouseItem(
    item: TopCarouseItem,
    modifier: Modifier = Modifier,
    errorIconRes: Int = 0,
    bottomTipStartIconRes: Int = 0,
    bottomTipEndIconRes: Int = 0,
    logoMaskColor: Int = 0,
    logoHotFont: FontFamily = FontFamily.Default,
    onClick: () -> Unit = {}
) {
    // Clipping comes before clickable, so the touch area and ripple follow the tile shape.
    Box(
        modifier = modifier
            .clip(shapeTileAlt)
            .clickable { onClick() }
    ) {
        GlideImage(
            model = item.cover,
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            loading = if (errorIconRes > 0) placeholder(errorIconRes) else null
        )
        // The mask is drawn over the cover only when the item has coverMusk content.
        if (item.coverMusk.isNotEmpty()) {
            CoverMusk(coverMusk = item.coverMusk, maskColorInt = logoMaskColor)
        }
        val iconModifier = Modifier
            .align(Alignment.BottomStart)
            .padding(start = 6.dp, bottom = 8.dp)
        // Both branches use the same bottom-left slot: the item's bottomIcon when present,
        // otherwise its subtitle and subtitle icon.
        if (item.bottomIcon.isNotEmpty()) {
            LiveBottomIcon(
                item.bottomIcon,
                iconModifier,
                bottomTipStartIconRes
            )
        } else {
            // The wrapper Box applies the shared alignment and padding to GridBottomInfo.
            Box(iconModifier) {
                GridBottomInfo(
                    leftTitle = item.subTitle,
                    titleIcon = item.subIcon,
                    placeholderRes = bottomTipEndIconRes
                )
            }
        }
        // As the last child of the Box, the heat label is drawn above the cover, mask and
        // bottom-left content, at the bottom-right corner.
        LiveGridHeat(
            Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 8.dp, bottom = 9.dp),
            item.heat,
            logoHotFont,
            true
        )
    }
}
