package com.bralefen.dynamicavatar.editor

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import com.bralefen.dynamicavatar.editor.preview.CropFrameState
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineState
import com.bralefen.dynamicavatar.editor.timeline.TimeRangePolicy
import com.bralefen.dynamicavatar.editor.timeline.TimeRangePolicyResult
import com.bralefen.dynamicavatar.editor.timeline.TimeRangeState
import kotlin.math.roundToInt

@Composable
private fun TimelineSelectionOverlay(
    timelineState: FrameTimelineState,
    totalDurationMs: Long,
    timeRange: TimeRangeState,
    viewportDurationMs: Long,
    scrollOffset: Float,
    viewportWidthPx: Float,
    onDragActiveChange: (Boolean) -> Unit,
    onRangeChange: (TimeRangeState) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // Range shown while a handle is being dragged; reset when the committed range or timeline changes.
    var draftRange by remember(timeRange, timelineState.durationMs) { mutableStateOf<TimeRangeState?>(null) }
    // A handle being dragged wins over the committed range, so the overlay, label and duration
    // follow the finger before the change is committed.
    val renderedRange = draftRange ?: timeRange
    val startX = timeToViewportX(renderedRange.startMs, viewportDurationMs, scrollOffset, viewportWidthPx)
    val endX = timeToViewportX(renderedRange.endMs, viewportDurationMs, scrollOffset, viewportWidthPx)
    // Dp tokens are converted to pixels so all layout math here stays in the viewport's pixel
    // space.
    val handleTouchWidthPx = with(density) { DynamicAvatarEditorUiTokens.avatarSize.toPx() }
    val indicatorWidthPx = with(density) { DynamicAvatarEditorUiTokens.chipSpacing.toPx() }
    val labelWidthPx = with(density) { DynamicAvatarEditorUiTokens.closeButtonSize.toPx() }
    val labelGapPx = with(density) { DynamicAvatarEditorUiTokens.indicatorHeight.toPx() }
    val dragTargetSpecs = createSelectionDragTargetSpecs(startX, endX, handleTouchWidthPx, viewportWidthPx)
    val handleIndicatorSpecs = createHandleIndicatorSpecs(startX, endX, indicatorWidthPx, viewportWidthPx)
    val selectionBounds = clampSelectionBounds(startX, endX, viewportWidthPx)
    val labelOffsetPx = clampLabelOffset(
        selectionLeftPx = selectionBounds.leftPx,
        selectionRightPx = selectionBounds.rightPx,
        startHandleWidthPx = handleIndicatorSpecs.firstOrNull()?.widthPx ?: 0f,
        labelWidthPx = labelWidthPx,
        startGapPx = labelGapPx,
        viewportWidthPx = viewportWidthPx,
    )

    // Clipping keeps handles and touch targets positioned near or past the viewport edges from
    // drawing outside it.
    Box(modifier = modifier.clipToBounds(), contentAlignment = Alignment.TopCenter) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val left = selectionBounds.leftPx
            val right = selectionBounds.rightPx
            drawRect(
                color = DynamicAvatarEditorUiTokens.disabledColor,
                topLeft = Offset.Zero,
                size = Size(left, size.height),
            )
            drawRect(
                color = DynamicAvatarEditorUiTokens.disabledColor,
                topLeft = Offset(right, 0f),
                size = Size((size.width - right).coerceAtLeast(0f), size.height),
            )
            drawRect(
                color = DynamicAvatarEditorUiTokens.onAccentColor,
                topLeft = Offset(left, 0f),
                size = Size((right - left).coerceAtLeast(0f), size.height),
                style = Stroke(width = 2f),
            )
        }
        handleIndicatorSpecs.forEach { indicator ->
            if (indicator.widthPx > 0f) {
                Image(
                    painter = painterResource(R.drawable.timeline_handle),
                    contentDescription = null,
                    modifier = Modifier
                        .offset { IntOffset(indicator.xPx.roundToInt(), 0) }
                        .width(with(density) { indicator.widthPx.toDp() })
                        .height(DynamicAvatarEditorUiTokens.buttonHeight),
                    contentScale = ContentScale.FillBounds,
                )
            }
        }
        TimelineSelectionDurationLabel(
            formatDurationSeconds(renderedRange.durationMs),
            labelOffsetPx,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = DynamicAvatarEditorUiTokens.smallSpacing),
        )
        dragTargetSpecs.forEach { targetSpec ->
            if (targetSpec.widthPx > 0f) {
                // Only the committed `timeRange` is passed in. Intermediate ranges go to
                // `draftRange` for rendering, and `onRangeChange` receives the final one.
                TimelineDragTarget(
                    targetSpec.xPx,
                    with(density) { targetSpec.widthPx.toDp() },
                    viewportDurationMs,
                    viewportWidthPx,
                    timeRange,
                    onDragActiveChange,
                    { current: TimeRangeState, deltaMs: Long ->
                        val result = when (targetSpec.kind) {
                            TimelineSelectionDragTargetKind.StartHandle -> TimeRangePolicy.adjustStart(
                                totalDurationMs,
                                current,
                                current.startMs + deltaMs,
                            )

                            TimelineSelectionDragTargetKind.EndHandle -> TimeRangePolicy.adjustEnd(
                                totalDurationMs,
                                current,
                                current.endMs + deltaMs,
                            )
                        }
                        (result as? TimeRangePolicyResult.Valid)?.state ?: current
                    },
                    { updatedRange: TimeRangeState -> draftRange = updatedRange },
                    onRangeChange,
                    Modifier.height(DynamicAvatarEditorUiTokens.buttonHeight),
                )
            }
        }
    }
}

@Composable
private fun CropOverlay(state: CropFrameState, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val left = state.leftPx
        val top = state.topPx
        val size = state.sizePx
        val right = state.rightPx
        val bottom = state.bottomPx
        val color = DynamicAvatarEditorUiTokens.scrimColor
        // The local `size` shadows DrawScope.size, so canvas dimensions are read through
        // `this.size`. The four scrim bands tile everything outside the square: top and bottom
        // span the full width, and the side bands only cover the crop's height.
        drawRect(color, Offset.Zero, Size(this.size.width, top))
        drawRect(color, Offset(0f, bottom), Size(this.size.width, this.size.height - bottom))
        drawRect(color, Offset(0f, top), Size(left, size))
        drawRect(color, Offset(right, top), Size(this.size.width - right, size))
        drawRect(
            color = DynamicAvatarEditorUiTokens.titleColor,
            topLeft = Offset(left, top),
            size = Size(size, size),
            style = Stroke(width = 2f),
        )
    }
}
