package com.bralefen.dynamicavatar.editor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalDensity
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineWindow
import com.bralefen.dynamicavatar.editor.timeline.TimeRangeState

@Composable
private fun DynamicAvatarTimeline(
    state: DynamicAvatarEditorShellState,
    onRangeChange: (TimeRangeState) -> Unit,
    onToggle: () -> Unit,
    onFrameSelected: (FrameTimelineWindow, Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // Nothing is drawn until both a timeline and a viewport range exist.
    val timeline = state.timeline ?: return
    val range = state.viewportRange ?: return
    if (timeline.tickCount == 0) return
    BoxWithConstraints(modifier = modifier.height(DynamicAvatarEditorUiTokens.buttonHeight).clipToBounds()) {
        val widthPx = with(LocalDensity.current) { maxWidth.toPx() }
        // Twelve frames fill the visible width.
        val tickWidth = widthPx / 12f
        val tickWidthDp = with(LocalDensity.current) { tickWidth.toDp() }
        val sourceKey = timeline.sourceDurationMs
        // Keyed on the source duration so a new source clears the overlay's emission flag.
        val timelineEmittedState = remember(sourceKey) { mutableStateOf(false) }
        val durationMs = timelineDurationOf(timeline)
        if (timeline.isScrollable) {
            val restorePosition = timelineRestorePosition(state.timelineScrollAnchor, tickWidth, timeline)
            val listState = rememberLazyListState(restorePosition.firstVisibleIndex, restorePosition.firstVisibleScrollOffset)
            val firstVisibleIndex = remember(listState) { derivedStateOf { listState.firstVisibleItemIndex } }
            val scrollOffsetPxState = remember(listState, tickWidth) {
                // Pixel offset assumes every cell is exactly tickWidth wide, e.g. index 3 with 20
                // px into it at 30 px per tick gives 3 * 30 + 20 = 110 px.
                derivedStateOf { listState.firstVisibleItemIndex * tickWidth + listState.firstVisibleItemScrollOffset }
            }
            val isScrollInProgress = remember(listState) { derivedStateOf { listState.isScrollInProgress } }
            val scrollOffsetMs = scrollOffsetToTimeMs(scrollOffsetPxState.value, tickWidth, timeline)
            // Seeded once per source; later scrolling does not reset it, only overlay edits change
            // it.
            val windowRangeState = remember(sourceKey) {
                mutableStateOf(visibleRangeAt(timeline, range, scrollOffsetMs))
            }
            val suppressEmission = remember(sourceKey) { mutableStateOf(false) }
            // Re-runs on every scroll change and reports the initial window with the current
            // offset until the overlay sets the emission flag.
            LaunchedEffect(firstVisibleIndex.value, scrollOffsetMs, timeline, timelineEmittedState.value) {
                if (!timelineEmittedState.value) {
                    onFrameSelected(timeline.initialVisibleWindow, scrollOffsetMs)
                }
            }
            // Scroll start calls onToggle once, latched by suppressEmission; scroll end emits the
            // absolute range once, unless the overlay is mid-gesture (timelineEmittedState true).
            LaunchedEffect(
                isScrollInProgress.value,
                scrollOffsetMs,
                windowRangeState.value,
                timelineEmittedState.value,
                range
            ) {
                if (isScrollInProgress.value) {
                    if (!suppressEmission.value) {
                        suppressEmission.value = true
                        onToggle()
                    }
                } else if (suppressEmission.value && !timelineEmittedState.value) {
                    suppressEmission.value = false
                    // windowRangeState is relative to the visible window, so the current scroll
                    // offset is added back before reporting.
                    onRangeChange(absoluteRangeOf(timeline, scrollOffsetMs, windowRangeState.value))
                }
            }
            Box(modifier = Modifier.fillMaxSize()) {
                LazyRow(
                    modifier = Modifier.fillMaxSize().clipToBounds(),
                    state = listState
                ) {
                    items(
                        count = timeline.ticks.size,
                        key = { timeline.ticks[it].startMs }
                    ) { index ->
                        val tick = timeline.ticks[index]
                        TimelineTickCell(tick = tick, label = state.labels[tick.startMs], tickWidth = tickWidthDp)
                    }
                }
                // The overlay works on the window-relative range; conversion to absolute time
                // happens in onRangeChange.
                TimelineRangeOverlay(
                    timeline = timeline,
                    durationMs = durationMs,
                    range = windowRangeState.value,
                    sourceDurationMs = durationMs,
                    leftScrollMs = 0f,
                    widthPx = widthPx,
                    onSuppressEmission = {
                        timelineEmittedState.value = it
                        if (it) {
                            onToggle()
                        }
                    },
                    onRangeChange = { viewportRange ->
                        windowRangeState.value = viewportRange
                        onRangeChange(absoluteRangeOf(timeline, scrollOffsetMs, viewportRange))
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
            // Skips the fixed layout below.
            return@BoxWithConstraints
        }

        // Without scrolling the offset is always zero, so ranges pass through unconverted.
        val windowRange = timeline.initialVisibleWindow
        LaunchedEffect(windowRange, timelineEmittedState.value) {
            if (!timelineEmittedState.value) {
                onFrameSelected(timeline.initialVisibleWindow, 0L)
            }
        }
        Box(modifier = Modifier.fillMaxWidth().height(DynamicAvatarEditorUiTokens.buttonHeight).clipToBounds()) {
            Row(modifier = Modifier.fillMaxSize()) {
                timeline.ticks.forEach { tick ->
                    TimelineTickCell(tick = tick, label = state.labels[tick.startMs], tickWidth = tickWidthDp)
                }
            }
            TimelineRangeOverlay(
                timeline = timeline,
                durationMs = timeline.sourceDurationMs,
                range = range,
                sourceDurationMs = timeline.sourceDurationMs,
                leftScrollMs = 0f,
                widthPx = widthPx,
                onSuppressEmission = {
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
