/*
 * Builds the editor's timeline and static-avatar screens from Compose pieces: time-to-pixel
 * helpers, a range-selection overlay, a crop scrim, the frame strip and the candidate picker.
 * DynamicAvatarTimeline reads the shell state, lays out frame thumbnails and places
 * TimelineSelectionOverlay over them. The overlay turns the range into pixel positions with
 * timeToViewportX and turns handle drags into new ranges through TimeRangePolicy, then passes them
 * back through callbacks. When the strip scrolls, the overlay edits a range measured within the
 * visible window, and resolveViewportRange converts it back to absolute time. Remembered state is
 * keyed on the timeline duration, so it resets whenever that duration changes.
 */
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
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineWindow
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicText
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarCandidate

/** Where [timeMs] falls across a viewport [viewportWidthPx] wide that shows [viewportDurationMs] from [scrollOffsetMs]. */
internal fun timeToViewportX(timeMs: Long, viewportDurationMs: Long, scrollOffsetMs: Float, viewportWidthPx: Float): Float {
    // A zero or negative span would divide by zero or flip the axis, so every time then maps to x
    // = 0.
    if (viewportDurationMs <= 0L) return 0f
    // Linear mapping, for example time 3000 ms, offset 1000 ms, span 6000 ms and width 600 px give
    // (3000 − 1000) / 6000 × 600 = 200 px. Times before the offset give a negative x and times
    // past the span land beyond the width, with no clamping here.
    return (timeMs - scrollOffsetMs) / viewportDurationMs * viewportWidthPx
}

/**
 * Formats milliseconds as seconds with one decimal, for example 2340 becomes "2.3s". The US locale
 * keeps the decimal separator a dot whatever the device language is.
 */
internal fun formatDurationSeconds(durationMs: Long): String = String.format(java.util.Locale.US, "%.1fs", durationMs / 1000f)

/** The time that a list scrolled by [scrollOffsetPx] shows at its left edge, each tick [tickWidthPx] wide. */
internal fun scrollOffsetToTimeMs(scrollOffsetPx: Float, tickWidthPx: Float, timeline: FrameTimelineState): Long {
    // Guards against dividing by a zero or negative tick width.
    if (tickWidthPx <= 0f) return 0L
    // Pixels become ticks, then ticks become time: 150 px over 50 px ticks at 100 ms per frame
    // gives 3 × 100 = 300 ms. toLong drops any fraction and the result is clamped into
    // 0..durationMs.
    return (scrollOffsetPx / tickWidthPx * timeline.frameIntervalMs).toLong().coerceIn(0L, timeline.durationMs)
}

/** [range] as seen in the window that starts at [scrollOffsetMs], kept inside that window. */
internal fun visibleRangeAt(timeline: FrameTimelineState, range: TimeRangeState, scrollOffsetMs: Long): TimeRangeState {
    // The window length is taken from maxScrollOffsetMs(), and both ends of the result are clamped
    // into 0..windowMs.
    val windowMs = timeline.maxScrollOffsetMs()
    val startMs = (range.startMs - scrollOffsetMs).coerceIn(0L, windowMs)
    // The end is clamped no lower than the shifted start, so the result never ends before it
    // starts. For example, range 2000..5000 at offset 1000 with a 3000 ms window becomes
    // 1000..3000.
    return TimeRangeState(startMs, (range.endMs - scrollOffsetMs).coerceIn(startMs, windowMs))
}

/**
 * Draws the selection over the frame strip: it dims the time outside the range, outlines the
 * range, places the handle images and shows the duration label. It also lays one drag target per
 * handle, and each target turns drags into new ranges through TimeRangePolicy.
 */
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
    // During a drag the draft is drawn instead of the committed range, so the box, handles and
    // label follow the draft rather than timeRange.
    val renderedRange = draftRange ?: timeRange
    val startX = timeToViewportX(renderedRange.startMs, viewportDurationMs, scrollOffset, viewportWidthPx)
    val endX = timeToViewportX(renderedRange.endMs, viewportDurationMs, scrollOffset, viewportWidthPx)
    // The sizes of the handle hit area, handle image, label and label gap come from design tokens,
    // converted from dp to pixels with the current density.
    val handleTouchWidthPx = with(density) { DynamicAvatarEditorUiTokens.sliderThumbSize.toPx() }
    val indicatorWidthPx = with(density) { DynamicAvatarEditorUiTokens.chipSpacing.toPx() }
    val labelWidthPx = with(density) { DynamicAvatarEditorUiTokens.closeButtonSize.toPx() }
    val labelGapPx = with(density) { DynamicAvatarEditorUiTokens.indicatorHeight.toPx() }
    // All later geometry comes from these two pixel positions, so the handles, dimming and label
    // stay aligned with the same rendered range.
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

    // Clipping keeps any child placed past the strip's edges from drawing outside it.
    Box(modifier = modifier.clipToBounds(), contentAlignment = Alignment.TopCenter) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val left = selectionBounds.leftPx
            val right = selectionBounds.rightPx
            // Dims everything left of the selection, from x = 0 to the clamped left edge.
            drawRect(
                color = DynamicAvatarEditorUiTokens.dimColor,
                topLeft = Offset.Zero,
                size = Size(left, size.height),
            )
            // Dims everything right of the selection. The width is floored at zero in case the
            // right edge lies past the canvas width.
            drawRect(
                color = DynamicAvatarEditorUiTokens.dimColor,
                topLeft = Offset(right, 0f),
                size = Size((size.width - right).coerceAtLeast(0f), size.height),
            )
            // Outlines the selected span with a 2 px stroke. A collapsed or inverted span is drawn
            // with zero width instead of a negative size.
            drawRect(
                color = DynamicAvatarEditorUiTokens.selectedBorderColor,
                topLeft = Offset(left, 0f),
                size = Size((right - left).coerceAtLeast(0f), size.height),
                style = Stroke(width = 2f),
            )
        }
        // Indicators whose computed width is zero or less are skipped rather than drawn as empty
        // images.
        handleIndicatorSpecs.forEach { indicator ->
            if (indicator.widthPx > 0f) {
                Image(
                    painter = painterResource(R.drawable.timeline_handle),
                    contentDescription = null,
                    modifier = Modifier
                        .offset { IntOffset(indicator.xPx.roundToInt(), 0) }
                        .width(with(density) { indicator.widthPx.toDp() })
                        .height(DynamicAvatarEditorUiTokens.thumbnailSize),
                    contentScale = ContentScale.FillBounds,
                )
            }
        }
        // The label shows the duration of the rendered range, so during a drag it follows the
        // draft.
        TimelineSelectionDurationLabel(
            formatDurationSeconds(renderedRange.durationMs),
            labelOffsetPx,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = DynamicAvatarEditorUiTokens.smallSpacing),
        )
        // Each spec gets its own target. The draft callback passed below writes draftRange, and a
        // null value returns the drawing to the committed timeRange.
        dragTargetSpecs.forEach { targetSpec ->
            if (targetSpec.widthPx > 0f) {
                // Each target gets the committed timeRange and a function that maps the current
                // range and a drag delta in ms to a new range. The start handle shifts startMs and
                // the end handle shifts endMs, and TimeRangePolicy checks each against
                // totalDurationMs. Any result that is not Valid keeps the current range, so a
                // rejected drag leaves the selection where it was.
                TimelineDragTarget(
                    targetSpec.xPx,
                    with(density) { targetSpec.widthPx.toDp() },
                    viewportDurationMs,
                    viewportWidthPx,
                    timeRange,
                    onDragActiveChange,
                    { current: TimeRangeState, deltaMs: Long ->
                        val result = when (targetSpec.kind) {
                            // For example, dragging the start handle by +500 ms on a 1000..4000
                            // range asks the policy for a start of 1500. A Valid answer yields its
                            // state, and anything else yields 1000..4000 again.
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
                    { updatedRange: TimeRangeState? -> draftRange = updatedRange },
                    onRangeChange,
                    Modifier.height(DynamicAvatarEditorUiTokens.thumbnailSize),
                )
            }
        }
    }
}

/**
 * Darkens everything around the square crop frame with four scrim bands, above, below, left and
 * right of it, then outlines the square with a 2 px stroke.
 */
@Composable
internal fun CropOverlay(state: CropFrameState, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        val left = state.leftPx
        val top = state.topPx
        // This local size shadows the DrawScope size, so the canvas dimensions below are read
        // through this.size.
        val size = state.sizePx
        val right = state.rightPx
        val bottom = state.bottomPx
        val color = DynamicAvatarEditorUiTokens.scrimColor
        // The top and bottom bands span the full canvas width, while the side bands cover only the
        // frame's own rows, so no corner is painted twice.
        drawRect(color, Offset.Zero, Size(this.size.width, top))
        drawRect(color, Offset(0f, bottom), Size(this.size.width, this.size.height - bottom))
        // Suppose a 1000 px wide canvas and a frame at left 200, right 800, top 300 with size 600.
        // The left band is then 200 px wide and the right band 1000 − 800 = 200 px wide, both 600
        // px tall from y = 300.
        drawRect(color, Offset(0f, top), Size(left, size))
        drawRect(color, Offset(right, top), Size(this.size.width - right, size))
        drawRect(
            color = DynamicAvatarEditorUiTokens.selectedBorderColor,
            topLeft = Offset(left, top),
            size = Size(size, size),
            style = Stroke(width = 2f),
        )
    }
}

/**
 * Shows the frame strip with the selection overlay. A scrollable timeline uses a LazyRow, keeps
 * the selection in window-relative time and converts it back with resolveViewportRange; otherwise
 * every tick goes into a Row and the absolute range is edited directly. onToggle fires when a
 * scroll or handle drag begins, and onFrameSelected reports the visible window while no drag is
 * active.
 */
@Composable
internal fun DynamicAvatarTimeline(
    state: DynamicAvatarEditorShellState,
    onRangeChange: (TimeRangeState) -> Unit,
    onToggle: () -> Unit,
    onFrameSelected: (FrameTimelineWindow, Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // Nothing is drawn until both a timeline and a range exist and the timeline has at least one
    // tick.
    val timeline = state.timeline ?: return
    val range = state.timeRange ?: return
    if (timeline.tickCount == 0) return
    BoxWithConstraints(modifier = modifier.height(DynamicAvatarEditorUiTokens.thumbnailSize).clipToBounds()) {
        // The strip's width in pixels sets the tick size and also the overlay's time-to-pixel
        // mapping.
        val widthPx = with(LocalDensity.current) { maxWidth.toPx() }
        // Twelve frames fill the visible width.
        val tickWidth = widthPx / 12f
        val tickWidthDp = with(LocalDensity.current) { tickWidth.toDp() }
        // Remembered state below is keyed on the timeline duration. A timeline of a different
        // duration resets it, but a new timeline with the same duration keeps it.
        val sourceKey = timeline.durationMs
        // True while a handle drag is active, and it holds back the frame and range reports that
        // the effects below would otherwise send.
        val timelineEmittedState = remember(sourceKey) { mutableStateOf(false) }
        // In the scrollable layout this value serves as both the overlay's total duration and its
        // viewport span, so the overlay works within the visible window's time.
        val durationMs = timeline.maxScrollOffsetMs()
        if (timeline.isScrollable) {
            // The saved scroll time becomes the list's initial index and pixel offset.
            // rememberLazyListState uses these only on first composition, so later changes to
            // timelineScrollOffsetMs do not move the list.
            val restorePosition = computeLazyListRestorePosition(state.timelineScrollOffsetMs, tickWidth, timeline)
            val listState = rememberLazyListState(restorePosition.firstVisibleItemIndex, restorePosition.firstVisibleItemScrollOffset)
            val firstVisibleIndex = remember(listState) { derivedStateOf { listState.firstVisibleItemIndex } }
            val scrollOffsetPxState = remember(listState, tickWidth) {
                // Scroll in pixels assumes every item is exactly tickWidth wide, which holds
                // because each TimelineFrameImage gets tickWidthDp. For example, index 4 scrolled
                // 10 px into it with 50 px ticks gives 210 px.
                derivedStateOf { listState.firstVisibleItemIndex * tickWidth + listState.firstVisibleItemScrollOffset }
            }
            val isScrollInProgress = remember(listState) { derivedStateOf { listState.isScrollInProgress } }
            val scrollOffsetMs = scrollOffsetToTimeMs(scrollOffsetPxState.value, tickWidth, timeline)
            // Holds the window-relative selection, seeded from the absolute range at the first
            // scroll offset. Only a duration change resets it and otherwise only handle drags
            // change it, so the box stays fixed on screen while frames scroll beneath it.
            val windowRangeState = remember(sourceKey) {
                mutableStateOf(visibleRangeAt(timeline, range, scrollOffsetMs))
            }
            // Set when a scroll begins, so onToggle fires once per scroll and the range is emitted
            // once when the scroll settles.
            val suppressEmission = remember(sourceKey) { mutableStateOf(false) }
            // Re-runs whenever the first visible item, scroll time, timeline or drag flag changes.
            // Outside a drag it reports initialVisibleWindow together with the current scroll
            // time.
            LaunchedEffect(firstVisibleIndex.value, scrollOffsetMs, timeline, timelineEmittedState.value) {
                if (!timelineEmittedState.value) {
                    onFrameSelected(timeline.initialVisibleWindow, scrollOffsetMs)
                }
            }
            LaunchedEffect(
                isScrollInProgress.value,
                scrollOffsetMs,
                windowRangeState.value,
                timelineEmittedState.value,
                range
            ) {
                // On the first run of a scroll the flag is set and onToggle is called once; later
                // runs during the same scroll find the flag set and do nothing.
                if (isScrollInProgress.value) {
                    if (!suppressEmission.value) {
                        suppressEmission.value = true
                        onToggle()
                    }
                } else if (suppressEmission.value && !timelineEmittedState.value) {
                    // Once the scroll has settled with no drag active, the flag is cleared and the
                    // absolute range that the fixed window selection now covers is reported. If a
                    // drag is still active when scrolling stops, this waits until the drag flag
                    // drops, because that flag is a key of this effect.
                    suppressEmission.value = false
                    onRangeChange(resolveViewportRange(timeline, scrollOffsetMs, windowRangeState.value))
                }
            }
            Box(modifier = Modifier.fillMaxSize()) {
                // Items are keyed by tick start time, so start times must be unique within the
                // timeline, since LazyRow rejects duplicate keys.
                LazyRow(
                    modifier = Modifier.fillMaxSize().clipToBounds(),
                    state = listState
                ) {
                    items(
                        count = timeline.ticks.size,
                        key = { timeline.ticks[it].startMs }
                    ) { index ->
                        val tick = timeline.ticks[index]
                        // A tick with no entry in frameImagePaths passes a null path.
                        TimelineFrameImage(tick = tick, imagePath = state.frameImagePaths[tick.startMs], widthDp = tickWidthDp)
                    }
                }
                // scrollOffset is 0 because the overlay's range is already window-relative. Each
                // drag result is stored as the new window range and emitted as an absolute range,
                // using the scroll time from this composition.
                TimelineSelectionOverlay(
                    timelineState = timeline,
                    totalDurationMs = durationMs,
                    timeRange = windowRangeState.value,
                    viewportDurationMs = durationMs,
                    scrollOffset = 0f,
                    viewportWidthPx = widthPx,
                    onDragActiveChange = {
                        timelineEmittedState.value = it
                        if (it) {
                            // Starting a drag notifies the caller, and the flag set just above
                            // pauses frame and scroll-settle reports until the drag ends.
                            onToggle()
                        }
                    },
                    onRangeChange = { viewportRange ->
                        windowRangeState.value = viewportRange
                        onRangeChange(resolveViewportRange(timeline, scrollOffsetMs, viewportRange))
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
            // Skips the fixed layout below, which serves only timelines that fit without
            // scrolling.
            return@BoxWithConstraints
        }

        val windowRange = timeline.initialVisibleWindow
        // Without scrolling the window never moves, so frames are reported with scroll time 0
        // whenever the drag flag is clear.
        LaunchedEffect(windowRange, timelineEmittedState.value) {
            if (!timelineEmittedState.value) {
                onFrameSelected(timeline.initialVisibleWindow, 0L)
            }
        }
        Box(modifier = Modifier.fillMaxWidth().height(DynamicAvatarEditorUiTokens.thumbnailSize).clipToBounds()) {
            Row(modifier = Modifier.fillMaxSize()) {
                // Every tick is composed at once, each a twelfth of the strip width.
                timeline.ticks.forEach { tick ->
                    TimelineFrameImage(tick = tick, imagePath = state.frameImagePaths[tick.startMs], widthDp = tickWidthDp)
                }
            }
            // Here the overlay maps the whole duration onto the full width, so with 6000 ms over
            // 1200 px a 1500..4500 ms range spans x = 300..900. Drag results go straight to
            // onRangeChange as absolute ranges.
            TimelineSelectionOverlay(
                timelineState = timeline,
                totalDurationMs = timeline.durationMs,
                timeRange = range,
                viewportDurationMs = timeline.durationMs,
                scrollOffset = 0f,
                viewportWidthPx = widthPx,
                onDragActiveChange = {
                    timelineEmittedState.value = it
                    if (it) {
                        onToggle()
                    }
                },
                onRangeChange = onRangeChange,
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

/**
 * Lays out the static avatar picker: a large preview of the selected candidate above a horizontal
 * row of candidate thumbnails, with a header on top and back and confirm actions in the bottom
 * corners. Tapping a thumbnail only calls onCandidateSelected, and highlighting follows whatever
 * selectedCandidate the state then holds.
 */
@Composable
internal fun StaticAvatarSelectionPage(
    state: DynamicAvatarEditorShellState,
    onCandidateSelected: (StaticAvatarCandidate) -> Unit,
    onStepBack: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Nothing is drawn unless both the editor input and the static avatar selection state exist.
    val input = state.input ?: return
    val staticAvatarState = state.staticAvatarSelectionState ?: return
    val selectedCandidate = staticAvatarState.selectedCandidate

    Box(
        modifier = modifier.fillMaxSize(),
    ) {
        // The preview below is min(maxWidth, contentWidth) wide, so the gap computed here
        // subtracts the preview's own width. For example, if panelWidth − labelWidth +
        // sectionSpacing is 400 dp, a 300 dp preview leaves a 100 dp gap and a 420 dp one leaves
        // 0.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = DynamicAvatarEditorUiTokens.panelPadding,
                    end = DynamicAvatarEditorUiTokens.panelPadding,
                    bottom = DynamicAvatarEditorUiTokens.trackHeight,
                ),
        ) {
            // Gap below the preview shrinks as the preview gets wider, never below zero.
            val responsiveLabelWidth = (
                (DynamicAvatarEditorUiTokens.panelWidth - DynamicAvatarEditorUiTokens.labelWidth) -
                    minOf(maxWidth, DynamicAvatarEditorUiTokens.contentWidth) +
                    DynamicAvatarEditorUiTokens.sectionSpacing
                ).coerceAtLeast(0.dp)
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(modifier = Modifier.height(DynamicAvatarEditorUiTokens.labelWidth))
                // The preview is a square as wide as the page, up to contentWidth, because
                // aspectRatio(1f) makes its height equal its width. It stays an empty surface
                // until a candidate is selected.
                Box(
                    modifier = Modifier
                        .widthIn(max = DynamicAvatarEditorUiTokens.contentWidth)
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .clip(DynamicAvatarEditorUiTokens.thumbnailShape)
                        .background(DynamicAvatarEditorUiTokens.surfaceColor),
                ) {
                    if (selectedCandidate != null) {
                        StaticAvatarCandidateImage(
                            candidate = selectedCandidate,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
                Box(modifier = Modifier.height(responsiveLabelWidth))
                BasicText(
                    text = "请选择静态头像",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = DynamicAvatarEditorUiTokens.itemSpacing),
                    style = DynamicAvatarEditorUiTokens.paragraphTextStyle,
                )
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(DynamicAvatarEditorUiTokens.thumbnailSize),
                    horizontalArrangement = Arrangement.spacedBy(DynamicAvatarEditorUiTokens.thumbnailSpacing),
                ) {
                    // Keys join the timestamp and image URI, so two candidates equal in both would
                    // share a key, which LazyRow does not allow.
                    items(
                        count = staticAvatarState.candidates.size,
                        key = { index ->
                            val candidate = staticAvatarState.candidates[index]
                            "${candidate.timestampMs}:${candidate.imageUri}"
                        },
                    ) { index ->
                        val candidate = staticAvatarState.candidates[index]
                        // A candidate matches by identity or by equal timestamp and URI, so a copy
                        // of the selected candidate still shows as selected.
                        val isSelected = selectedCandidate?.let { selected ->
                            selected === candidate ||
                            (selected.timestampMs == candidate.timestampMs &&
                                selected.imageUri == candidate.imageUri)
                        } ?: false
                        // A selected thumbnail gets the surface background and a 2 dp white
                        // border, and the others get the panel background with a 1 dp border.
                        Box(
                            modifier = Modifier
                                .size(DynamicAvatarEditorUiTokens.thumbnailSize)
                                .clip(DynamicAvatarEditorUiTokens.thumbnailShape)
                                .background(
                                    if (isSelected) DynamicAvatarEditorUiTokens.surfaceColor
                                    else DynamicAvatarEditorUiTokens.panelColor,
                                )
                                .border(
                                    width = if (isSelected) 2.dp else 1.dp,
                                    color = if (isSelected) Color.White
                                    else DynamicAvatarEditorUiTokens.surfaceColor,
                                    shape = DynamicAvatarEditorUiTokens.thumbnailShape,
                                )
                                .clickable { onCandidateSelected(candidate) },
                            contentAlignment = Alignment.Center,
                        ) {
                            StaticAvatarCandidateImage(
                                candidate = candidate,
                                modifier = Modifier.fillMaxSize(),
                            )
                        }
                    }
                }
                // This weighted spacer takes any leftover height, so the content above stays at
                // the top and a previewSize-tall space stays empty at the bottom.
                Box(modifier = Modifier.weight(1f))
                Box(modifier = Modifier.height(DynamicAvatarEditorUiTokens.previewSize))
            }
        }

        StaticAvatarSelectionHeader(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(top = DynamicAvatarEditorUiTokens.headerHeight),
        )
        // Back is disabled on this page, so taps never reach onStepBack.
        StepBackAction(
            enabled = false,
            onClick = onStepBack,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(
                    start = DynamicAvatarEditorUiTokens.horizontalPadding,
                    end = DynamicAvatarEditorUiTokens.horizontalPadding,
                    bottom = DynamicAvatarEditorUiTokens.tabHeight,
                ),
        )
        // The confirm action shows as selected only once a candidate has been chosen, and a null
        // badge description is passed as an empty string.
        StaticAvatarConfirmAction(
            label = input.confirmButtonText,
            badgeCount = input.confirmBadgeIconResId,
            badgeText = input.confirmBadgeContentDescription.orEmpty(),
            selected = selectedCandidate != null,
            onClick = onConfirm,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(
                    start = DynamicAvatarEditorUiTokens.horizontalPadding,
                    end = DynamicAvatarEditorUiTokens.horizontalPadding,
                    bottom = DynamicAvatarEditorUiTokens.tabHeight,
                ),
        )
    }
}

/**
 * A text action whose tap calls onClick only while enabled is true. Because clickable comes before
 * padding in the chain, the padded area is tappable too, and heightIn keeps it at least
 * actionButtonHeight tall.
 */
@Composable
internal fun StepBackAction(
    enabled: Boolean = true,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    BasicText(
        text = "上一步",
        modifier = modifier
            .heightIn(min = DynamicAvatarEditorUiTokens.actionButtonHeight)
            .clickable(enabled = enabled) { onClick() }
            .padding(
                horizontal = DynamicAvatarEditorUiTokens.actionButtonHorizontalPadding,
                vertical = DynamicAvatarEditorUiTokens.smallSpacing,
            ),
        style = DynamicAvatarEditorUiTokens.actionButtonTextStyle,
    )
}
