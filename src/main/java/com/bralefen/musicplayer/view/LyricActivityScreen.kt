/*
 * Draws a scrolling lyric view. FullLyricScreen keeps a non-scrollable LazyColumn positioned on
 * the current line. The current line is drawn by KaraokeLyricLineView and every other line by
 * plain single-line Text. KaraokeLyricLineView uses calculateSingleLineLyricLayout to lay its
 * words in one row, and when that row is wider than the viewport it slides the row left once at a
 * fixed speed. KaraokeWordView colours each word, either switching the whole word's colour for
 * plain lines or sweeping a gradient across it for QRC lines. Pixel sizes from LyricRenderStyle
 * become sp values that cancel the user's font scale, so text keeps its exact pixel size.
 */
package com.bralefen.musicplayer.view

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bralefen.musicplayer.api.MusicLyricsHorizontalAlignment
import com.bralefen.musicplayer.bean.LyricLine
import com.bralefen.musicplayer.bean.LyricWord

import kotlin.math.roundToInt

import kotlinx.coroutines.delay

/**
 * Each lyric row is tagged with this prefix followed by its list index, so the prefix plus "3"
 * marks the fourth row.
 */
const val FIXED_LYRICS_LINE_TEST_TAG_PREFIX = "fixedLyricsLine:"
/**
 * Floor, in pixels, for the height calculateSingleLineLyricLayout reports, so a line whose words
 * measure shorter than this (or that has no words) still gets this height.
 */
private const val MIN_KARAOKE_LINE_HEIGHT = 5
/**
 * Marquee speed used by calculateOneShotMarqueeDurationMillis; an overflow of 240 px takes 240 *
 * 1000 / 120 = 2000 ms.
 */
private const val MARQUEE_PIXELS_PER_SECOND = 120
/**
 * Pause before the marquee starts moving, so the start of an overflowing line stays readable
 * first.
 */
private const val MARQUEE_INITIAL_DELAY_MILLIS = 300
/**
 * Tween length for each change in a QRC word's fill progress; it smooths the steps between
 * playback time updates.
 */
private const val LYRIC_HIGHLIGHT_ANIMATION_DURATION_MILLIS = 80
/**
 * Width of the soft edge between the filled and unfilled parts of a QRC word, as a fraction of the
 * word's width.
 */
private const val LYRIC_HIGHLIGHT_EDGE_WIDTH = 0.04f

/**
 * The lines of the full lyric screen as the list's items: the highlighted line word by word, the
 * others in the completed or waiting style. lineSpacing, the highlighted line's start time and
 * duration and lineCount come with them; the list spaces its items itself.
 */
@JvmName("populateLyricLazyItems")
internal fun populateLyricLazyItems(
    lyrics: List<LyricLine>,
    currentLineIndex: Int,
    currentTime: Long,
    lineSpacing: Dp?,
    startTimeMs: Long,
    durationMs: Long,
    renderStyle: LyricRenderStyle,
    lineCount: Int,
    scope: LazyListScope
) = with(scope) {
    itemsIndexed(lyrics) { index, line ->
        val activeColor = Color(renderStyle.currentActiveColorArgb)
        val inactiveColor = Color(renderStyle.currentInactiveColorArgb)
        val textAlign = renderStyle.alignment.toTextAlign()
        // Converts the style's pixel line height to dp for the row's fixed height; null leaves the
        // row height to its content.
        val lineHeightDp = renderStyle.lineHeightPx?.let { with(LocalDensity.current) { it.toDp() } }
        // Only the current row passes this provider on, and that row gets live time.
        val wordTimeProvider = when {
            index == currentLineIndex -> {
                { currentTime }
            }

            index < currentLineIndex -> {
                { Long.MAX_VALUE }
            }

            else -> {
                { 0L }
            }
        }
        // With a fixed line height, the row is clipped to that height and its content is centred
        // vertically at the start edge; without one, the content is centred both ways.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .testTag(FIXED_LYRICS_LINE_TEST_TAG_PREFIX + index)
                .then(if (lineHeightDp == null) Modifier else Modifier.height(lineHeightDp).clipToBounds()),
            contentAlignment = if (lineHeightDp == null) Alignment.Center else Alignment.CenterStart
        ) {
            if (currentLineIndex == index) {
                KaraokeLyricLineView(
                    line = line,
                    currentTimeProvider = wordTimeProvider,
                    activeColor = activeColor,
                    inactiveColor = inactiveColor,
                    fontSizePx = renderStyle.currentFontSizePx,
                    lineHeightPx = renderStyle.lineHeightPx,
                    alignment = renderStyle.alignment
                )
            } else {
                // Lines before the current one use the completed colour and size, and lines after
                // it use the waiting ones. maxLines = 1 keeps every row one line tall.
                Text(
                    text = line.rawText,
                    modifier = Modifier.fillMaxWidth(),
                    color = if (index < currentLineIndex) {
                        Color(renderStyle.completedColorArgb)
                    } else {
                        Color(renderStyle.waitingColorArgb)
                    },
                    fontSize = (if (index < currentLineIndex) {
                        renderStyle.completedFontSizePx
                    } else {
                        renderStyle.waitingFontSizePx
                    }).pxToNonScaledSp(),
                    textAlign = textAlign,
                    lineHeight = renderStyle.lineHeightPx?.toFloat()?.pxToNonScaledSp() ?: TextUnit.Unspecified,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Shows all lines in a list that the user cannot scroll and moves it whenever currentLineIndex or
 * lyrics change. When no style is given, oldLyricRenderStyle supplies one for the screen density,
 * and line spacing defaults to 5 dp when the style has none.
 */
@Composable
internal fun FullLyricScreen(
    currentTime: Long,
    currentLineIndex: Int,
    lyrics: List<LyricLine>,
    dark: Boolean = false,
    style: LyricRenderStyle? = null
) {
    val density = LocalDensity.current
    val renderStyle = style ?: oldLyricRenderStyle(density = density.density, smallLayout = dark)
    val lineSpacing = renderStyle.lineSpacingPx?.let { with(density) { it.toDp() } } ?: 5.dp

    val listState = rememberLazyListState()
    // Both flags are keyed on lyrics, so loading new lyrics resets them and the next scroll is a
    // snap rather than an animation.
    var hasPositionedCurrentLine by remember(lyrics) { mutableStateOf(false) }
    var lastHandledLineIndex by remember(lyrics) { mutableStateOf<Int?>(null) }

    // Restarts only when lyrics or currentLineIndex change; currentTime is the value captured at
    // that restart, not a live value.
    LaunchedEffect(lyrics, currentLineIndex) {
        when (resolveLyricScrollAction(
            currentTime = currentTime,
            hasPositionedCurrentLine = hasPositionedCurrentLine,
            currentLineIndex = currentLineIndex,
            lyricsSize = lyrics.size,
            lastHandledLineIndex = lastHandledLineIndex
        )) {
            LyricScrollAction.NONE -> Unit
            LyricScrollAction.SNAP -> {
                // A snap jumps straight to the line, with no animation, on the first positioning
                // or when playback time is 0.
                listState.scrollToItem(currentLineIndex)
                hasPositionedCurrentLine = true
                lastHandledLineIndex = currentLineIndex
            }

            LyricScrollAction.ANIMATE -> {
                // Further line changes scroll smoothly. hasPositionedCurrentLine stays true, so
                // later changes keep animating until lyrics change again.
                listState.animateScrollToItem(currentLineIndex)
                lastHandledLineIndex = currentLineIndex
            }
        }
    }

    // The lines are the list's items (populateLyricLazyItems); the lambda class hands them over as
    // the list's builder.
    @Suppress("UNCHECKED_CAST")
    val lyricItems = LyricScreenLambda(
        lyrics, currentLineIndex, currentTime, lineSpacing, lyrics.getOrNull(currentLineIndex)?.timeMillis ?: 0L,
        lyrics.getOrNull(currentLineIndex)?.duration ?: 0L, renderStyle, lyrics.size
    ) as LazyListScope.() -> Unit

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        LazyColumn(
            state = listState,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(
                lineSpacing
            ),
            userScrollEnabled = false,
            content = lyricItems
        )

        // On the last line, an invisible weighted placeholder shares the height with the list.
        // Both have weight 1f, so the list gets half the column and the last line is not pushed to
        // the bottom edge.
        val isLastLine = currentLineIndex == lyrics.size - 1
        if (isLastLine) {
            // Invisible placeholder that takes up the remaining height
            Text(
                text = "占位",
                modifier = Modifier
                    .weight(1f)
                    .alpha(0f),
                color = Color(renderStyle.waitingColorArgb),
                fontSize = renderStyle.waitingFontSizePx.pxToNonScaledSp(),
                lineHeight = renderStyle.lineHeightPx?.toFloat()?.pxToNonScaledSp() ?: TextUnit.Unspecified,
                maxLines = 1
            )
        }
    }
}

/**
 * Preview of the full screen with preview LRC lines at 1040 ms, with the first line current.
 */
@Preview(name = "Full lyric", showBackground = true)
@Composable
private fun FullLyricScreenPreview() {
    LyricPreviewSurface(width = 260, height = 120) {
        FullLyricScreen(
            currentTime = 1040,
            currentLineIndex = 0,
            lyrics = previewLrcLyrics(),
            style = oldLyricRenderStyle(density = 2f, smallLayout = false)
        )
    }
}

/**
 * Same screen and style in a smaller box, to check clipping and marquee overflow.
 */
@Preview(name = "Full lyric small", showBackground = true)
@Composable
private fun FullLyricScreenSmallPreview() {
    LyricPreviewSurface(width = 156, height = 84) {
        FullLyricScreen(
            currentTime = 1040,
            currentLineIndex = 0,
            lyrics = previewLrcLyrics(),
            style = oldLyricRenderStyle(density = 2f, smallLayout = false)
        )
    }
}

/**
 * Preview of one QRC line at 1040 ms: the first word is fully lit, the second is partly swept, and
 * the rest are unlit.
 */
@Preview(name = "QRC line", showBackground = true)
@Composable
private fun KaraokeLyricLineQrcPreview() {
    LyricPreviewSurface(width = 260, height = 56) {
        KaraokeLyricLineView(
            line = previewQrcLine(),
            currentTimeProvider = { 1040L },
            activeColor = Color(0xFFFFFFFF),
            inactiveColor = Color(0xFF8A8A8A),
            fontSizePx = 20f
        )
    }
}

/**
 * Fixed-size dark box with padding that centres preview content.
 */
@Composable
private fun LyricPreviewSurface(
    width: Int,
    height: Int,
    content: @Composable () -> Unit
) {
    Box(
        modifier = Modifier
            .size(width.dp, height.dp)
            .background(Color(0xFF202124))
            .padding(8.dp),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

/**
 * Draws one line's words side by side in a single row and clips anything past the width. When the
 * row overflows, it scrolls left once by the overflow distance after a short delay. The overflow
 * is found during measurement and written to marqueeTargetOffset, which restarts the scrolling
 * effect below.
 */
@Composable
fun KaraokeLyricLineView(
    line: LyricLine,
    currentTimeProvider: () -> Long,
    activeColor: Color,
    inactiveColor: Color,
    fontSizePx: Float,
    lineHeightPx: Int? = null,
    alignment: MusicLyricsHorizontalAlignment = MusicLyricsHorizontalAlignment.START
) {
    // Read during composition, so the marquee is off while the provider returns 0 and comes on
    // once time is positive.
    val marqueeEnabled = resolveLyricMarqueeRunState(currentTimeProvider())
    // Both marquee states are keyed on the line's text and start time, so a new line starts with
    // offset 0 and no target.
    val marqueeTargetOffset = remember(line.rawText, line.timeMillis) { mutableIntStateOf(0) }
    val marqueeOffset = remember(line.rawText, line.timeMillis) { Animatable(0f) }

    LaunchedEffect(
        line.rawText,
        line.timeMillis,
        marqueeTargetOffset.intValue,
        marqueeEnabled
    ) {
        val targetOffset = marqueeTargetOffset.intValue
        // Snapping to 0 first makes every restart, whether from a new target, a new line or a
        // toggle, begin from the unscrolled position.
        marqueeOffset.snapTo(0f)
        if (!marqueeEnabled || targetOffset <= 0) {
            return@LaunchedEffect
        }
        delay(MARQUEE_INITIAL_DELAY_MILLIS.toLong())
        // One linear pass to the overflow distance; the row then stays scrolled to its end until a
        // restart.
        marqueeOffset.animateTo(
            targetValue = targetOffset.toFloat(),
            animationSpec = tween(
                durationMillis = calculateOneShotMarqueeDurationMillis(targetOffset),
                delayMillis = 0,
                easing = LinearEasing
            )
        )
    }

    Layout(
        content = {
            line.words.forEach { word ->
                KaraokeWordView(
                    word = word,
                    currentTimeProvider = currentTimeProvider,
                    activeColor = activeColor,
                    inactiveColor = inactiveColor,
                    isQrc = line.isQrc,
                    fontSizePx = fontSizePx,
                    lineHeightPx = lineHeightPx
                )
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .clipToBounds(),
        measurePolicy = remember(
            lineHeightPx,
            alignment,
            marqueeTargetOffset,
            marqueeOffset
        ) {
            // Words are measured with unbounded width, so each keeps its natural width, and
            // overflow is handled by shifting plus clipping instead of wrapping.
            MeasurePolicy { measurables, constraints ->
                val childConstraints = constraints.copy(
                    minWidth = 0,
                    maxWidth = Int.MAX_VALUE,
                    minHeight = 0
                )
                val placeables = measurables.map { measurable ->
                    measurable.measure(childConstraints)
                }
                val wordLayoutSizes = placeables.map { placeable ->
                    LyricWordLayoutSize(
                        width = placeable.width,
                        height = placeable.height
                    )
                }
                val singleLineLayout = calculateSingleLineLyricLayout(
                    wordSizes = wordLayoutSizes,
                    viewportWidth = constraints.maxWidth,
                    alignment = alignment
                )
                val targetOffset = calculateOneShotMarqueeTargetOffset(singleLineLayout)
                // Writing only on change avoids invalidating state on every measure pass when the
                // overflow is the same.
                if (marqueeTargetOffset.intValue != targetOffset) {
                    marqueeTargetOffset.intValue = targetOffset
                }
                // With an unbounded parent the layout takes the content width; otherwise it always
                // fills the available width.
                val layoutWidth = if (constraints.maxWidth == Int.MAX_VALUE) {
                    singleLineLayout.contentWidth
                } else {
                    constraints.maxWidth
                }
                // A fixed line height wins over the tallest word; either is clamped into the
                // parent's height limits.
                val layoutHeight = (lineHeightPx ?: singleLineLayout.lineHeight)
                    .coerceIn(constraints.minHeight, constraints.maxHeight)

                layout(width = layoutWidth, height = layoutHeight) {
                    placeables.forEachIndexed { index, placeable ->
                        val position = singleLineLayout.positions[index]
                        // Without a fixed height, the y from the layout is used, which is always
                        // 0; with one, each word is centred vertically, never above the top.
                        val y = if (lineHeightPx == null) {
                            position.y
                        } else {
                            ((layoutHeight - placeable.height) / 2).coerceAtLeast(0)
                        }
                        // marqueeOffset is read inside the placement block, so each animation
                        // frame only re-places the words and does not re-measure them.
                        placeable.placeRelative(
                            x = position.x - marqueeOffset.value.roundToInt(),
                            y = y
                        )
                    }
                }
            }
        }
    )
}

/**
 * Decides from the current time whether the marquee may run; see shouldEnableLyricMarquee.
 */
internal fun resolveLyricMarqueeRunState(currentTime: Long): Boolean {
    return shouldEnableLyricMarquee(currentTime)
}

/**
 * The marquee scrolls by exactly the amount the row is wider than the viewport, 0 when it fits.
 */
internal fun calculateOneShotMarqueeTargetOffset(layout: SingleLineLyricLayout): Int {
    return layout.overflowDistance
}

/**
 * Converts a scroll distance to a duration at MARQUEE_PIXELS_PER_SECOND using integer division; 60
 * px gives 500 ms, and 0 or a negative distance gives 0.
 */
internal fun calculateOneShotMarqueeDurationMillis(targetOffset: Int): Int {
    if (targetOffset <= 0) {
        return 0
    }
    return (targetOffset * 1000 / MARQUEE_PIXELS_PER_SECOND).coerceAtLeast(1)
}

/**
 * Places words left to right at y = 0 and reports the total width, tallest height and overflow.
 * Example: widths 40, 60 and 50 in a 200 px viewport with CENTER give x = 25, 65 and 125 with no
 * overflow; in a 100 px viewport they start at 0 with overflow 50.
 */
internal fun calculateSingleLineLyricLayout(
    wordSizes: List<LyricWordLayoutSize>,
    viewportWidth: Int,
    alignment: MusicLyricsHorizontalAlignment = MusicLyricsHorizontalAlignment.START
): SingleLineLyricLayout {
    val contentWidth = wordSizes.sumOf { it.width }
    // Alignment only applies when the words fit inside the viewport
    var x = if (contentWidth < viewportWidth) {
        if (alignment == MusicLyricsHorizontalAlignment.CENTER) {
            (viewportWidth - contentWidth) / 2
        } else if (alignment == MusicLyricsHorizontalAlignment.END) {
            viewportWidth - contentWidth
        } else {
            0
        }
    } else {
        0
    }
    // Starts at the minimum, so the reported height is never below MIN_KARAOKE_LINE_HEIGHT.
    var lineHeight = MIN_KARAOKE_LINE_HEIGHT
    val positions = wordSizes.map { size ->
        val position = LyricWordLayoutPosition(x, 0)
        x += size.width
        lineHeight = maxOf(lineHeight, size.height)
        position
    }
    return SingleLineLyricLayout(
        contentWidth,
        lineHeight,
        (contentWidth - viewportWidth).coerceAtLeast(0),
        positions
    )
}

/**
 * Turns pixels into an sp value that renders at exactly those pixels by dividing out both density
 * and font scale. For example, 40 px at density 2 and font scale 1.25 becomes 20 dp, then 16 sp,
 * which is drawn as 16 * 1.25 * 2 = 40 px.
 */
fun physicalPxToSpValue(
    physicalPixels: Float,
    density: Float,
    fontScale: Float
): Float {
    val dpValue = physicalPixels / density
    return dpValue / fontScale
}

/**
 * Composable because it reads density and font scale from LocalDensity.
 */
@Composable
fun Float.pxToNonScaledSp(): TextUnit {
    val density = LocalDensity.current
    return physicalPxToSpValue(
        physicalPixels = this,
        density = density.density,
        fontScale = density.fontScale
    ).sp
}

/**
 * The when has no else branch, so a new alignment entry must be mapped here before this compiles.
 */
private fun MusicLyricsHorizontalAlignment.toTextAlign(): TextAlign {
    return when (this) {
        MusicLyricsHorizontalAlignment.START -> TextAlign.Start
        MusicLyricsHorizontalAlignment.CENTER -> TextAlign.Center
        MusicLyricsHorizontalAlignment.END -> TextAlign.End
    }
}

internal fun resolveLyricScrollAction(
    currentTime: Long,
    hasPositionedCurrentLine: Boolean,
    currentLineIndex: Int,
    lyricsSize: Int,
    lastHandledLineIndex: Int?,
): LyricScrollAction {
    if (lyricsSize == 0 || currentLineIndex !in 0 until lyricsSize) {
        return LyricScrollAction.NONE
    }
    if (currentTime == 0L || !hasPositionedCurrentLine) {
        return LyricScrollAction.SNAP
    }
    return if (lastHandledLineIndex == null || lastHandledLineIndex != currentLineIndex) {
        LyricScrollAction.ANIMATE
    } else {
        LyricScrollAction.NONE
    }
}

/**
 * Time 0 counts as not playing, so the marquee stays at its start.
 */
internal fun shouldEnableLyricMarquee(currentTime: Long): Boolean {
    return currentTime > 0L
}
/**
 * Draws one word on a single line. Plain lines switch the whole word to the active colour once
 * time reaches its start. QRC words fill with a gradient in proportion to the time elapsed within
 * the word.
 */
@Composable
fun KaraokeWordView(
    word: LyricWord,
    currentTimeProvider: () -> Long,
    activeColor: Color,
    inactiveColor: Color,
    isQrc: Boolean,
    fontSizePx: Float,
    lineHeightPx: Int? = null,
) {
    val currentTime = currentTimeProvider()

    if (!isQrc) {
        Text(
            text = word.text,
            color = if (currentTime >= word.startTime) activeColor else inactiveColor,
            fontSize = fontSizePx.pxToNonScaledSp(),
            lineHeight = lineHeightPx?.toFloat()?.pxToNonScaledSp() ?: TextUnit.Unspecified,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge
        )
        return
    }

    // Progress is time past the word's start divided by its duration, where a duration of at most
    // 0 counts as 1, and the result is clamped to 0..1. At 1040 ms, a word starting at 500 ms with
    // 700 ms duration gives 540 / 700 ≈ 0.77. An earlier word clamps to 1, and a later one clamps
    // to 0.
    val progress by
    animateFloatAsState(
        targetValue = when {
            // Long.MAX_VALUE forces a full fill, and 0 forces an empty one, whatever the word's
            // timing.
            currentTime == Long.MAX_VALUE -> 1f
            currentTime == 0L -> 0f
            else -> {
                ((currentTime - word.startTime).toFloat() / word.duration.coerceAtLeast(1).toFloat())
                    .coerceIn(0f, 1f)
            }
        },
        animationSpec = tween(
            durationMillis = LYRIC_HIGHLIGHT_ANIMATION_DURATION_MILLIS,
            delayMillis = 0,
            easing = LinearEasing
        ),
        label = "lyricWordProgress"
    )

    // The end states use solid two-colour brushes. Between them, the active colour runs to
    // progress, blends over LYRIC_HIGHLIGHT_EDGE_WIDTH and is inactive after that; at 0.77 the
    // blend spans 0.77 to 0.81.
    val brush = when {
        progress == 0f -> Brush.linearGradient(listOf(inactiveColor, inactiveColor))
        progress == 1f -> Brush.linearGradient(listOf(activeColor, activeColor))
        else -> Brush.horizontalGradient(
            colorStops = *arrayOf(
                0f to activeColor,
                progress to activeColor,
                (progress + LYRIC_HIGHLIGHT_EDGE_WIDTH).coerceAtMost(1f) to inactiveColor,
                1f to inactiveColor
            )
        )
    }
    Text(
        text = word.text,
        fontSize = fontSizePx.pxToNonScaledSp(),
        lineHeight = lineHeightPx?.toFloat()?.pxToNonScaledSp() ?: TextUnit.Unspecified,
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
        style =  MaterialTheme.typography.bodyLarge.copy(brush = brush)
    )
}

/**
 * Three LRC lines for previews, starting at 0, 3000 and 6200 ms, each 2800 ms long and made of one
 * word.
 */
internal fun previewLrcLyrics(): List<LyricLine> {
    return listOf(
        previewLrcLine(timeMillis = 0L, rawText = "把夜色轻轻唱亮"),
        previewLrcLine(timeMillis = 3000L, rawText = "让星河落进眼眸"),
        previewLrcLine(timeMillis = 6200L, rawText = "下一句刚好轮到你")
    )
}

/**
 * One QRC line with four back-to-back words whose durations 500 + 700 + 700 + 800 add up to the
 * line's 2700 ms.
 */
internal fun previewQrcLine(): LyricLine {
    val words = listOf(
        LyricWord(text = "让", startTime = 0L, duration = 500L),
        LyricWord(text = "星河", startTime = 500L, duration = 700L),
        LyricWord(text = "落进", startTime = 1200L, duration = 700L),
        LyricWord(text = "眼眸", startTime = 1900L, duration = 800L)
    )
    return LyricLine(
        isQrc = true,
        timeMillis = 0L,
        words = words,
        duration = 2700L,
        rawText = words.joinToString(separator = "") { it.text }
    )
}

/**
 * The single word starts with the line, so in KaraokeWordView the whole line turns active as soon
 * as the time reaches timeMillis.
 */
private fun previewLrcLine(timeMillis: Long, rawText: String): LyricLine {
    val duration = 2800L
    return LyricLine(
        isQrc = false,
        timeMillis = timeMillis,
        words = listOf(
            LyricWord(text = rawText, startTime = timeMillis, duration = duration)
        ),
        duration = duration,
        rawText = rawText
    )
}
