/*
 * Builds an auto-advancing image carousel with a row of page dots. ImageBanner wraps a
 * HorizontalPager of Glide images in a Box that stops the parent view from intercepting touches
 * while a finger is down. AutoSlide advances the shared PagerState on a timer and reports each
 * current page through a callback. ImageBanner stores that page in a remembered int state, which
 * PagerIndicator reads to mark the active dot.
 */
@file:JvmName("BannerKt")
@file:OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)

package com.bralefen.composeui.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.bralefen.composeui.black
import com.bralefen.composeui.scrimDark
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Advances the pager by one page every intervalMillis and calls onPageChanged whenever currentPage
 * changes. The gate uses pageCount, but the wrap check in the loop reads pagerState.pageCount.
 */
@Composable
fun AutoSlide(
    pagerState: PagerState,
    pageCount: Int = pagerState.pageCount,
    intervalMillis: Long = 3000,
    onPageChanged: (Int) -> Unit
) {
    val isDragged = pagerState.interactionSource.collectIsDraggedAsState()

    // When isDragged turns true, the effect leaves composition and its coroutines are cancelled.
    // When the drag ends, a new effect starts and the first delay counts again from zero.
    if (pageCount > 1 //只有一个时，不允许滑动，也自然就不用自动滑动
        && !isDragged.value // 如果手指在拖动，暂停自动滑动
    ) {
        LaunchedEffect(pagerState) {
            launch {
                // snapshotFlow emits the current page as soon as it is collected. So after a
                // restart, the callback catches up on any page the user dragged to.
                snapshotFlow { pagerState.currentPage }
                    .collect { page ->
                        onPageChanged(page)
                    }
            }
            // Waits one full interval before the first advance, so the first page is not skipped
            // at once.
            delay(intervalMillis)
            while (true) {
                // Example with 3 pages: on page 2, 2+1 >= 3, so it jumps to page 0 without
                // animation. On page 0 it animates to page 1.
                pagerState.currentPage.let {
                    // 最后一页之后直接跳回第一页
                    if (it + 1 >= pagerState.pageCount) {
                        pagerState.scrollToPage(0)
                    } else {
                        pagerState.animateScrollToPage(it + 1)
                    }
                }
                delay(intervalMillis)
            }
        }
    }
}

/**
 * Draws nothing when the list is empty. Otherwise each page is a rounded, cropped image that
 * reports its Banner on click.
 */
@Composable
fun ImageBanner(
    banner: List<Banner>,
    modifier: Modifier,
    onBannerClick: (Banner) -> Unit
) {
    if (banner.isNotEmpty()) {
        val parentView = LocalView.current.parent
        Box(
            modifier = modifier.pointerInput(banner) {
                // pointerInput is keyed on banner, so the gesture handler restarts when the list
                // changes. requireUnconsumed = false lets the down event through even if the pager
                // has already consumed it.
                awaitEachGesture {
                    // 等待触摸事件的落下事件
                    awaitFirstDown(requireUnconsumed = false)
                    // 请求父级视图不拦截触摸事件
                    parentView.requestDisallowInterceptTouchEvent(true)

                    // 落下事件过后，等待后续的触摸操作完成
                    waitForUpOrCancellation()
                    // ---- up或cancel事件---
                    // 恢复父级视图处理触摸事件
                    parentView.requestDisallowInterceptTouchEvent(false)
                }
            }
        ) {
            val pagerState = rememberPagerState { banner.size }

            // Each key joins the page index with the list's string form. A different list
            // therefore yields new keys and new page content.
            HorizontalPager(
                state = pagerState,
                key = {
                    "$it${banner}"
                }
            ) { page ->
                val item = banner[page]
                GlideImage(
                    model = item.image,
                    contentDescription = "",
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(10.dp))
                        .clickable {
                            onBannerClick(banner[page])
                        },
                    contentScale = ContentScale.Crop,
                    failure = placeholder(ColorPainter(black)),
                )
            }
            // The page state is remembered per pagerState and starts at 0. It changes only through
            // AutoSlide's callback.
            val currentPageState = remember(pagerState) {
                mutableIntStateOf(0)
            }
            AutoSlide(
                pagerState,
                onPageChanged = {
                    currentPageState.intValue = it
                }
            )
            PagerIndicator(
                currentPageState.intValue,
                banner.size,
                Modifier
                    .wrapContentHeight()
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 6.dp)
            )
        }
    }
}

/**
 * Draws count dots and paints the one whose index equals current white. Each dot is 4dp with 4dp
 * padding on every side, so 3 dots make a row about 36dp wide.
 */
@Composable
fun PagerIndicator(
    current: Int,
    count: Int,
    modifier: Modifier = Modifier.Companion
) {
    Row(
        modifier.wrapContentSize(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Companion.CenterVertically
    ) {
        repeat(count) {
            // Padding comes before clip and background, so only the inner 4dp area is drawn as a
            // circle.
            Box(
                Modifier.Companion
                    .padding(4.dp)
                    .clip(CircleShape)
                    .background(if (current == it) Color.Companion.White else scrimDark)
                    .size(4.dp)
            )
        }
    }
}
