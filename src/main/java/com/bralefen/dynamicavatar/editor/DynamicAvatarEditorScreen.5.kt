package com.bralefen.dynamicavatar.editor

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarCandidate
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineState
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineTick
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

@Composable
private fun StaticAvatarSelectionHeader(modifier: Modifier = Modifier) {
    val tokens = DynamicAvatarEditorUiTokens
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BasicText(text = "设置静态头像", style = tokens.headlineTextStyle)
        BasicText(
            text = "将在不展示动态头像场景下展示",
            style = tokens.hintTextStyle,
            modifier = Modifier.padding(top = tokens.mediumSpacing),
        )
    }
}

@Composable
private fun StaticAvatarCandidateItem(
    candidate: StaticAvatarCandidate,
    selected: Boolean,
    onSelect: (StaticAvatarCandidate) -> Unit,
    modifier: Modifier = Modifier,
) {
    val tokens = DynamicAvatarEditorUiTokens
    Box(
        modifier = modifier
            .size(tokens.tileWidth)
            .clip(tokens.chipCornerShape)
            .background(tokens.accentColor)
            .clickable { onSelect(candidate) }
            .then(
                if (selected) {
                    Modifier.border(
                        width = tokens.dividerHeight,
                        color = tokens.selectedBorderColor,
                        shape = tokens.chipCornerShape,
                    )
                } else {
                    Modifier
                },
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        staticAvatarCandidateImage(
            candidate,
            Modifier.fillMaxSize(),
            ContentScale.Crop,
        )
        if (selected) {
            // The overlay is drawn after the image, so it tints the selected candidate on top.
            Canvas(modifier = Modifier.fillMaxSize()) {
                drawRect(color = tokens.hoverColor)
            }
        }
    }
}

@Composable
private fun StaticAvatarConfirmAction(
    label: String,
    badgeCount: Int?,
    badgeText: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val tokens = DynamicAvatarEditorUiTokens
    Box(
        modifier = modifier
            .defaultMinSize(minWidth = tokens.actionSize)
            .heightIn(min = tokens.cardHeight)
            .background(
                color = if (selected) tokens.successColor else tokens.shadowColor,
                shape = tokens.mediumCornerShape,
            )
            .clickable(enabled = selected, onClick = { onClick() })
            .padding(horizontal = tokens.cardSpacing, vertical = tokens.topSpacing),
        contentAlignment = Alignment.Center,
    ) {
        BasicText(text = label, style = tokens.buttonTextStyle)
        optionalBadge(
            badgeCount,
            badgeText,
            Modifier
                .align(Alignment.TopStart)
                .offset(tokens.offsetStart, tokens.offsetEnd),
        )
    }
}

internal fun clampSelectionBounds(
    startX: Float,
    endX: Float,
    viewportWidthPx: Float,
): TimelineSelectionViewportBounds {
    // A negative viewport width counts as zero, so both coerceIn ranges stay valid.
    val maxWidthPx = viewportWidthPx.coerceAtLeast(0f)
    val start = startX.coerceIn(0f, maxWidthPx)
    val end = endX.coerceIn(0f, maxWidthPx)
    // Swapping makes leftPx <= rightPx whichever handle was dragged past the other.
    return TimelineSelectionViewportBounds(min(start, end), max(start, end))
}

/**
 * The visible span is visibleTickCount frames long, but never longer than the whole duration.
 */
private fun FrameTimelineState.maxScrollOffsetMs(): Long {
    return (visibleTickCount * frameIntervalMs)
        .coerceAtMost(durationMs)
}

internal fun computeLazyListRestorePosition(
    timelineScrollOffsetMs: Long,
    frameWidthPx: Float,
    timeline: FrameTimelineState,
): TimelineLazyListRestorePosition {
    // A zero frame width, zero interval or empty timeline has no position to map to, so the list
    // restores to the very start. A zero interval would otherwise divide by zero below.
    if (frameWidthPx <= 0f || timeline.frameIntervalMs <= 0L || timeline.tickCount <= 0) {
        return TimelineLazyListRestorePosition(
            firstVisibleItemIndex = 0,
            firstVisibleItemScrollOffsetPx = 0,
        )
    }
    // The largest allowed offset leaves one visible span of ticks before the end. The span is
    // capped at the duration, so this is never below zero for a non-negative duration.
    val maxScroll = timeline.durationMs - timeline.maxScrollOffsetMs()
    // The lower bound of zero keeps coerceIn from throwing if the upper bound would fall below the
    // lower one.
    val clampedOffsetMs = timelineScrollOffsetMs.coerceIn(0L, maxScroll.coerceAtLeast(0L))
    // Example: with a 100 ms interval and a 40 px frame, 250 ms gives index 2. The remaining 50 ms
    // is 20 px into that frame.
    var index = (clampedOffsetMs / timeline.frameIntervalMs).toInt()
        .coerceIn(0, timeline.tickCount - 1)
    var offsetPx = (
        (clampedOffsetMs - index * timeline.frameIntervalMs).toFloat() /
            timeline.frameIntervalMs *
            frameWidthPx
        ).roundToInt()
    // An offset that rounds up to a whole frame starts the next frame instead.
    if (offsetPx >= frameWidthPx && index < timeline.tickCount - 1) {
        index++
        offsetPx = 0
    }
    return TimelineLazyListRestorePosition(
        firstVisibleItemIndex = index,
        firstVisibleItemScrollOffsetPx = offsetPx.coerceAtLeast(0),
    )
}

internal fun createSelectionDragTargetSpecs(
    startX: Float,
    endX: Float,
    handleTouchWidthPx: Float,
    viewportWidthPx: Float,
): List<TimelineSelectionDragTargetSpec> {
    val bounds = clampSelectionBounds(startX, endX, viewportWidthPx)
    // Capping each target at half the selection width keeps the start and end targets from
    // overlapping. The end target is right-aligned to the selection's right edge.
    val targetWidthPx = handleTouchWidthPx
        .coerceAtLeast(0f)
        .coerceAtMost(bounds.widthPx / 2f)
    return listOf(
        TimelineSelectionDragTargetSpec(
            kind = TimelineSelectionDragTargetKind.StartHandle,
            offsetXPx = bounds.leftPx,
            widthPx = targetWidthPx,
        ),
        TimelineSelectionDragTargetSpec(
            kind = TimelineSelectionDragTargetKind.EndHandle,
            offsetXPx = bounds.rightPx - targetWidthPx,
            widthPx = targetWidthPx,
        ),
    )
}

internal fun createHandleIndicatorSpecs(
    startX: Float,
    endX: Float,
    indicatorWidthPx: Float,
    viewportWidthPx: Float,
): List<TimelineHandleIndicatorSpec> {
    val bounds = clampSelectionBounds(startX, endX, viewportWidthPx)
    // This uses the same half-width cap as the drag targets, so the two indicators never overlap.
    val widthPx = indicatorWidthPx
        .coerceAtLeast(0f)
        .coerceAtMost(bounds.widthPx / 2f)
    return listOf(
        TimelineHandleIndicatorSpec(
            kind = TimelineSelectionDragTargetKind.StartHandle,
            offsetXPx = bounds.leftPx,
            widthPx = widthPx,
        ),
        TimelineHandleIndicatorSpec(
            kind = TimelineSelectionDragTargetKind.EndHandle,
            offsetXPx = bounds.rightPx - widthPx,
            widthPx = widthPx,
        ),
    )
}

private fun FrameTimelineTick.toWidthDp(frameWidth: Float): Dp {
    // Width scales with the tick's duration. Example: a frame width of 40 and a 250 ms tick give
    // 20 dp, and a 1000 ms tick gives 80 dp.
    return (frameWidth * (durationMs.toFloat() / 500f)).dp
}

// Places the label after the start handle and gap, keeps it inside the selection
// where possible and always inside the viewport.
internal fun clampLabelOffset(
    selectionLeftPx: Float,
    selectionRightPx: Float,
    startHandleWidthPx: Float,
    labelWidthPx: Float,
    startGapPx: Float,
    viewportWidthPx: Float,
): Float {
    val maxOffset = (viewportWidthPx - labelWidthPx).coerceAtLeast(0f)
    val unclamped = startHandleWidthPx.coerceAtLeast(0f) +
        selectionLeftPx +
        startGapPx.coerceAtLeast(0f)
    // When the label is wider than the selection, this falls back to the selection's left edge
    // instead of going past it. The viewport clamp is applied last and wins over the selection
    // limits.
    val rightLimit = (selectionRightPx - labelWidthPx).coerceAtLeast(selectionLeftPx)
    return unclamped
        .coerceAtMost(rightLimit)
        .coerceIn(0f, maxOffset)
}
