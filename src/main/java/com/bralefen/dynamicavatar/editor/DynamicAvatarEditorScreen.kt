package com.bralefen.dynamicavatar.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.systemGestureExclusion
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import com.bumptech.glide.integration.compose.GlideImage
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineTick
import com.bralefen.dynamicavatar.editor.timeline.TimeRangeState
import java.io.File
import kotlin.math.roundToInt

// Drag handle: tracks the latest range while dragging, reports it on drag end and restores it on cancel.
@Composable
private fun TimelineDragTarget(
    offsetPx: Float,
    widthDp: Dp,
    viewportDurationMs: Long,
    viewportWidthPx: Float,
    timeRange: TimeRangeState,
    onDraggingChanged: (Boolean) -> Unit,
    updateRange: (TimeRangeState, Long) -> TimeRangeState,
    onSelectionChanged: (TimeRangeState?) -> Unit,
    onDragFinished: (TimeRangeState) -> Unit,
    modifier: Modifier = Modifier
) {
    // The system gesture exclusion keeps drags that start near a screen edge for this handle.
    Box(
        modifier = modifier
            .offset {
                // This is the lambda form of offset, so offsetPx is read at placement and rounded
                // to whole pixels.
                IntOffset(offsetPx.roundToInt(), 0)
            }
            .width(widthDp)
            .systemGestureExclusion()
            .pointerInput(timeRange, viewportDurationMs, viewportWidthPx) {
                // The block restarts whenever the range or viewport changes, so this reset happens
                // there. During a drag each delta is applied to the accumulated range, not the
                // starting one.
                var latestRange = timeRange
                // On drag end the selection is cleared before the final range is reported. A
                // cancel only restores the local copy and reports no range.
                detectDragGestures(
                    onDragStart = {
                        latestRange = timeRange
                        onSelectionChanged(timeRange)
                        onDraggingChanged(true)
                    },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        val durationDeltaMs = pixelsToDurationMs(
                            deltaPx = dragAmount.x,
                            viewportDurationMs = viewportDurationMs,
                            viewportWidthPx = viewportWidthPx
                        )
                        latestRange = updateRange(latestRange, durationDeltaMs)
                        onSelectionChanged(latestRange)
                    },
                    onDragEnd = {
                        onSelectionChanged(null)
                        onDraggingChanged(false)
                        onDragFinished(latestRange)
                    },
                    onDragCancel = {
                        latestRange = timeRange
                        onSelectionChanged(null)
                        onDraggingChanged(false)
                    }
                )
            }
    )
}

@Composable
private fun TimelineFrameImage(
    tick: FrameTimelineTick,
    imagePath: String?,
    widthDp: Dp,
    modifier: Modifier = Modifier
) {
    // The end padding comes before clip and background, so each frame is drawn narrower than
    // widthDp. That leaves a strokeWidth gap between neighbouring frames.
    Box(
        modifier = modifier
            .width(widthDp)
            .height(DynamicAvatarEditorUiTokens.buttonHeight)
            .padding(end = DynamicAvatarEditorUiTokens.strokeWidth)
            .clip(DynamicAvatarEditorUiTokens.smallCornerShape)
            .background(DynamicAvatarEditorUiTokens.accentColor)
    ) {
        // With no path, only the accent-coloured box is shown as a placeholder.
        if (imagePath != null) {
            GlideImage(
                model = File(imagePath),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}

@Composable
private fun TimelineSelectionDurationLabel(
    text: String,
    offsetPx: Float,
    modifier: Modifier = Modifier
) {
    // Like the drag handle, this is shifted horizontally by whole pixels only.
    Box(
        modifier = modifier
            .offset {
                IntOffset(offsetPx.roundToInt(), 0)
            }
            .width(DynamicAvatarEditorUiTokens.closeButtonSize)
            .height(DynamicAvatarEditorUiTokens.iconPadding)
            .background(
                color = DynamicAvatarEditorUiTokens.borderColor,
                shape = DynamicAvatarEditorUiTokens.tinyCornerShape
            )
            .padding(horizontal = DynamicAvatarEditorUiTokens.tinySpacing),
        contentAlignment = Alignment.Center
    ) {
        BasicText(
            text = text,
            style = DynamicAvatarEditorUiTokens.captionTextStyle
        )
    }
}
