/*
 * Renders the dynamic avatar editor from a DynamicAvatarEditorShellState and sends every user
 * change back up through callbacks. The screen picks one branch by stage: an error message, the
 * static avatar selection page, or the video editing page with a busy overlay on top. The editing
 * page stacks three parts: a preview canvas where the video can be dragged under a fixed square
 * crop frame, a hint line and the frame timeline. The preview keeps its own viewport while a drag
 * runs and commits it through onCropChanged. The remaining functions are pure geometry helpers for
 * the crop frame and the timeline.
 */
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
import androidx.media3.common.Player
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorErrorMessage
import com.bralefen.dynamicavatar.editor.preview.CropFrameState
import com.bralefen.dynamicavatar.editor.preview.CropRectRatio
import com.bralefen.dynamicavatar.editor.preview.CropViewportState
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarCandidate
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineWindow
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.viewinterop.AndroidView
import com.bralefen.dynamicavatar.editor.preview.CropDragGeometry
import com.bralefen.dynamicavatar.editor.preview.CropDragPolicy
import androidx.compose.foundation.Image
import androidx.compose.ui.res.painterResource
import com.bralefen.dynamicavatar.editor.preview.CropMapping
import com.bralefen.dynamicavatar.editor.preview.CropMappingResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineState
import com.bralefen.dynamicavatar.editor.timeline.TimeRangePolicy
import com.bralefen.dynamicavatar.editor.timeline.TimeRangePolicyResult
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

// Drag handle: tracks the latest range while dragging, reports it on drag end and restores it on cancel.
@Composable
internal fun TimelineDragTarget(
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
    // The pointerInput keys restart the gesture block when the range, the visible duration or the
    // width changes, so its closures never use stale values.
    Box(
        modifier = modifier
            .offset {
                // The offset lambda is read at placement and rounded to whole pixels. Only x
                // moves, so the handle slides horizontally at a fixed vertical position.
                IntOffset(offsetPx.roundToInt(), 0)
            }
            .width(widthDp)
            .systemGestureExclusion()
            .pointerInput(timeRange, viewportDurationMs, viewportWidthPx) {
                // Each drag delta is applied to the previous result rather than to timeRange. For
                // example, two 100 ms deltas reach updateRange one after the other, and the second
                // one starts from the range the first returned.
                var latestRange = timeRange
                // onDragStart and onDrag report the working range through onSelectionChanged. End
                // and cancel clear it with null, and only onDragEnd reports a final range through
                // onDragFinished.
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

/**
 * Shows one timeline thumbnail cell. The width comes from the caller and the height is the
 * thumbnail token. The end padding leaves a selectedBorderWidth gap before the next cell.
 */
@OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
@Composable
internal fun TimelineFrameImage(
    tick: FrameTimelineTick,
    imagePath: String?,
    widthDp: Dp,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .width(widthDp)
            .height(DynamicAvatarEditorUiTokens.thumbnailSize)
            .padding(end = DynamicAvatarEditorUiTokens.selectedBorderWidth)
            .clip(DynamicAvatarEditorUiTokens.smallCornerShape)
            .background(DynamicAvatarEditorUiTokens.surfaceColor)
    ) {
        // With no path yet, only the surface colour shows, so the cell keeps its width in the
        // strip.
        if (imagePath != null) {
            // Glide loads the image from the local file and crops it to fill the cell.
            GlideImage(
                model = File(imagePath),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}

/**
 * A fixed-size pill holding the selection's duration text. offsetPx moves it horizontally, and
 * clampLabelOffset can produce that value.
 */
@Composable
internal fun TimelineSelectionDurationLabel(
    text: String,
    offsetPx: Float,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .offset {
                IntOffset(offsetPx.roundToInt(), 0)
            }
            .width(DynamicAvatarEditorUiTokens.closeButtonSize)
            .height(DynamicAvatarEditorUiTokens.iconPadding)
            .background(
                color = DynamicAvatarEditorUiTokens.tagBackgroundColor,
                shape = DynamicAvatarEditorUiTokens.tagCornerShape
            )
            .padding(horizontal = DynamicAvatarEditorUiTokens.smallSpacing),
        contentAlignment = Alignment.Center
    ) {
        BasicText(
            text = text,
            style = DynamicAvatarEditorUiTokens.captionTextStyle
        )
    }
}

/**
 * The stateless entry point. It reads only the state it is given and does nothing itself beyond
 * forwarding each callback to the page that shows it.
 */
@Composable
fun DynamicAvatarEditorScreen(
    state: DynamicAvatarEditorShellState,
    player: Player?,
    onCropViewportCommitted: (CropFrameState, CropViewportState, CropRectRatio) -> Unit,
    onCropDragActiveChanged: (Boolean) -> Unit,
    onTimeRangeCommitted: (TimeRangeState) -> Unit,
    onTimelineInteractionStarted: () -> Unit,
    onTimelineViewportChanged: (FrameTimelineWindow, Long) -> Unit,
    onExportClicked: () -> Unit,
    onVideoBackClicked: () -> Unit,
    onStaticAvatarCandidateClicked: (StaticAvatarCandidate) -> Unit,
    onStaticAvatarBackClicked: () -> Unit,
    onStaticAvatarConfirmClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(DynamicAvatarEditorUiTokens.screenColor)
    ) {
        when {
            // The error text wins whenever any error is set, even in a non-error stage. If the
            // stage is Error but error is null, it shows the MetadataUnavailable message.
            state.stage == DynamicAvatarEditorStage.Error || state.error != null -> BasicText(
                text = DynamicAvatarEditorErrorMessage.messageFor(
                    state.error ?: DynamicAvatarEditorError.MetadataUnavailable
                ),
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = DynamicAvatarEditorUiTokens.horizontalPadding),
                style = DynamicAvatarEditorUiTokens.paragraphTextStyle
            )

            state.stage == DynamicAvatarEditorStage.StaticAvatarSelecting -> {
                StaticAvatarSelectionPage(
                    state = state,
                    onCandidateSelected = onStaticAvatarCandidateClicked,
                    onStepBack = onStaticAvatarBackClicked,
                    onConfirm = onStaticAvatarConfirmClicked,
                    modifier = Modifier.fillMaxSize()
                )
            }

            else -> {
                // The callbacks are renamed on the way down: the crop drag flag becomes
                // onPlayingChanged, and a timeline interaction start becomes onTimelineAction.
                VideoEditingPage(
                    modifier = Modifier.fillMaxSize(),
                    state = state,
                    player = player,
                    onCropChanged = onCropViewportCommitted,
                    onPlayingChanged = onCropDragActiveChanged,
                    onRangeChanged = onTimeRangeCommitted,
                    onTimelineAction = onTimelineInteractionStarted,
                    onWindowChanged = onTimelineViewportChanged,
                    onExport = onExportClicked,
                    onStepBack = onVideoBackClicked
                )

                // The overlay is drawn after the page in the same Box, so it covers the page. Each
                // busy stage shows its own label, and every other stage draws no overlay.
                when (state.stage) {
                    DynamicAvatarEditorStage.ExportingVideo -> loadingOverlay("导出中", Modifier.fillMaxSize())
                    DynamicAvatarEditorStage.GeneratingStaticCandidates -> loadingOverlay("生成头像中", Modifier.fillMaxSize())
                    DynamicAvatarEditorStage.ReturningResult -> loadingOverlay("保存中", Modifier.fillMaxSize())
                    else -> Unit
                }
            }
        }
    }
}

// Draws the live preview canvas for the dynamic avatar: it maps the video onto the crop
// frame, keeps the crop state in sync and forwards the drag and crop changes upward.
@Composable
private fun DynamicAvatarPreviewCanvas(
    state: DynamicAvatarEditorShellState,
    player: Player?,
    onCropChanged: (CropFrameState, CropViewportState, CropRectRatio) -> Unit,
    onDraggingChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // Without metadata, nothing is composed at all, not even the panel background.
    val metadata = state.metadata ?: return
    val density = LocalDensity.current
    BoxWithConstraints(
        modifier = modifier
            .background(DynamicAvatarEditorUiTokens.panelColor)
            .clipToBounds()
    ) {
        val canvasWidthPx = with(density) { maxWidth.roundToPx() }
        val canvasHeightPx = with(density) { maxHeight.roundToPx() }
        // The square crop frame is rebuilt only when the canvas size changes. It uses
        // contentPadding on each side, headerHeight as the top inset and zeroSpacing as the bottom
        // inset.
        val frameState = remember(canvasWidthPx, canvasHeightPx) {
            createCropFrameState(
                canvasWidthPx,
                canvasHeightPx,
                with(density) { DynamicAvatarEditorUiTokens.contentPadding.roundToPx() },
                with(density) { DynamicAvatarEditorUiTokens.headerHeight.roundToPx() },
                with(density) { DynamicAvatarEditorUiTokens.zeroSpacing.roundToPx() }
            )
        }
        // The local viewport and drag flag reset when the metadata or canvas size changes, so the
        // restored viewport from state is considered again.
        var viewportState by remember(metadata, canvasWidthPx, canvasHeightPx) {
            mutableStateOf<CropViewportState?>(null)
        }
        var isDragging by remember(metadata, canvasWidthPx, canvasHeightPx) {
            mutableStateOf(false)
        }
        val restoredViewport = state.cropViewport
        // The local viewport wins over the restored one. A restored viewport is used only if it
        // was saved for the same preview size, because its offsets are in preview pixels. If
        // neither exists, both requested offsets are null.
        val effectiveViewport = viewportState ?: restoredViewport?.takeIf {
            it.previewWidthPx == canvasWidthPx &&
                it.previewHeightPx == canvasHeightPx
        }
        // CropMapping receives the requested offsets and returns the viewport that is actually
        // used. Rendering and commits both use this result, not the raw request.
        val mappingResult = CropMapping.map(
            previewWidthPx = canvasWidthPx,
            previewHeightPx = canvasHeightPx,
            videoWidthPx = metadata.widthPx,
            videoHeightPx = metadata.heightPx,
            cropFrame = frameState,
            requestedOffsetXPx = effectiveViewport?.offsetXPx,
            requestedOffsetYPx = effectiveViewport?.offsetYPx
        )
        // If the mapping is not Valid, only the clipped panel background is shown and no drag
        // input is attached.
        val mapping = (mappingResult as? CropMappingResult.Valid)?.state ?: return@BoxWithConstraints
        val viewport = mapping.viewport
        val viewportOffset = IntOffset(
            x = viewport.offsetXPx.roundToInt(),
            y = viewport.offsetYPx.roundToInt()
        )
        // The overlay's pointerInput keys leave out the viewport. This updated-state holder gives
        // onDragStart the latest mapped viewport without restarting the gesture block.
        val updatedViewport by rememberUpdatedState(viewport)
        // The drag geometry uses the same sizes and frame as the mapping above, so drag steps stay
        // consistent with what is drawn.
        val dragGeometry = CropDragGeometry(
            previewWidthPx = canvasWidthPx,
            previewHeightPx = canvasHeightPx,
            videoWidthPx = metadata.widthPx,
            videoHeightPx = metadata.heightPx,
            cropFrame = frameState
        )
        // During a drag this does nothing. Otherwise a local viewport is reported as drag inactive
        // and committed together with its crop ratio. Without a local viewport, a restored
        // viewport from state is adopted as local state.
        LaunchedEffect(isDragging, viewportState, restoredViewport) {
            val currentViewport = viewportState
            when {
                isDragging -> Unit
                currentViewport != null -> {
                    onDraggingChanged(false)
                    onCropChanged(frameState, currentViewport, CropMapping.toCropRectRatio(frameState, currentViewport))
                }
                // effectiveViewport was captured in this composition. If the saved preview size
                // differs, it is null and the local state stays null.
                state.cropViewport != null -> { viewportState = effectiveViewport }
                else -> Unit
            }
        }
        // Commits whenever the mapped viewport or crop ratio changes. It then stores the result as
        // the local viewport, so a clamped offset replaces the requested one.
        LaunchedEffect(frameState, viewport, mapping.cropRectRatio) {
            onCropChanged(
                frameState,
                viewport,
                mapping.cropRectRatio
            )
            viewportState = viewport
        }
        // Without a player, the crop overlay and its drag handling still appear over the panel.
        if (player != null) {
            // The factory builds the container once, and update re-sets the player on
            // recomposition. wrapContentSize with unbounded = true lets the video be larger than
            // the canvas. It is placed at the viewport offset, and clipToBounds crops what lies
            // outside.
            AndroidView(
                factory = { context ->
                    CropPreviewTextureContainer(context).apply {
                        setPlayer(player)
                    }
                },
                update = { container ->
                    container.setPlayer(player)
                },
                modifier = Modifier
                    .offset { viewportOffset }
                    .wrapContentSize(Alignment.TopStart, unbounded = true)
                    .size(
                        width = with(density) { viewport.videoDisplayWidthPx.toDp() },
                        height = with(density) { viewport.videoDisplayHeightPx.toDp() }
                    )
            )
        }
        // The drag handler is keyed on the sizes and the frame only. A viewport change during a
        // drag does not restart it.
        CropOverlay(
            frameState,
            Modifier
                .fillMaxSize()
                .pointerInput(
                    canvasWidthPx,
                    canvasHeightPx,
                    metadata.widthPx,
                    metadata.heightPx,
                    frameState
                ) {
                    // The local dragging flag lets end and cancel act only after a start seen by
                    // this block. isDragging is the composed flag that holds back the commit
                    // effect.
                    var dragging = false
                    // sessionViewport holds the viewport at drag start so a cancel can restore it.
                    // volatileViewport accumulates the accepted drag steps.
                    var sessionViewport = updatedViewport
                    var volatileViewport = updatedViewport
                    detectDragGestures(
                        onDragStart = {
                            sessionViewport = updatedViewport
                            volatileViewport = updatedViewport
                            viewportState = updatedViewport
                            dragging = true
                            isDragging = true
                            onDraggingChanged(true)
                        },
                        onDrag = { _, dragAmount ->
                            if (dragging) {
                                // Each delta is applied to the last accepted viewport. When
                                // mapDrag returns null, the step is dropped and the viewport stays
                                // where it was.
                                volatileViewport = CropDragPolicy.mapDrag(
                                    currentViewport = volatileViewport,
                                    deltaXPx = dragAmount.x,
                                    deltaYPx = dragAmount.y,
                                    geometry = dragGeometry
                                )?.viewport ?: volatileViewport
                                // Writing local state on every move makes the video follow the
                                // finger. The commit effect skips these writes because isDragging
                                // is true.
                                viewportState = volatileViewport
                            }
                        },
                        onDragEnd = {
                            if (dragging) {
                                // The final viewport is captured before the flags and state
                                // change.
                                val nextViewport = volatileViewport
                                dragging = false
                                // Clearing isDragging also restarts the effect keyed on it, and
                                // that effect reports the local viewport as well.
                                isDragging = false
                                viewportState = nextViewport
                                onDraggingChanged(false)
                                // Mapping the final offsets again gives the crop ratio. If the
                                // mapping is not Valid, this handler commits nothing.
                                val cropRect = (CropMapping.map(
                                    previewWidthPx = dragGeometry.previewWidthPx,
                                    previewHeightPx = dragGeometry.previewHeightPx,
                                    videoWidthPx = dragGeometry.videoWidthPx,
                                    videoHeightPx = dragGeometry.videoHeightPx,
                                    cropFrame = frameState,
                                    requestedOffsetXPx = nextViewport.offsetXPx,
                                    requestedOffsetYPx = nextViewport.offsetYPx
                                ) as? CropMappingResult.Valid)?.state?.cropRectRatio
                                if (cropRect != null) {
                                    onCropChanged(frameState, nextViewport, cropRect)
                                }
                            }
                        },
                        onDragCancel = {
                            if (dragging) {
                                // A cancel puts back the viewport from drag start and calls
                                // onCropChanged nowhere in this handler.
                                dragging = false
                                isDragging = false
                                viewportState = sessionViewport
                                onDraggingChanged(false)
                            }
                        }
                    )
                }
        )
    }
}

/**
 * Lays out the editing page. A column holds the preview, whose height uses the panelWidth token,
 * then the hint and the timeline. The title, the export button and the step-back action are placed
 * over it inside the same Box.
 */
@Composable
private fun VideoEditingPage(
    state: DynamicAvatarEditorShellState,
    player: Player?,
    onCropChanged: (CropFrameState, CropViewportState, CropRectRatio) -> Unit,
    onPlayingChanged: (Boolean) -> Unit,
    onRangeChanged: (TimeRangeState) -> Unit,
    onTimelineAction: () -> Unit,
    onWindowChanged: (FrameTimelineWindow, Long) -> Unit,
    onExport: () -> Unit,
    onStepBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            DynamicAvatarPreviewCanvas(
                state = state,
                player = player,
                onCropChanged = onCropChanged,
                onDraggingChanged = onPlayingChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(DynamicAvatarEditorUiTokens.panelWidth),
            )
            BasicText(
                text = "请截取1-6s内视频",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = DynamicAvatarEditorUiTokens.sectionSpacing),
                style = DynamicAvatarEditorUiTokens.hintTextStyle,
            )
            // Range commits, interaction starts and viewport changes from the timeline are passed
            // straight to the screen's callbacks.
            DynamicAvatarTimeline(
                state = state,
                onRangeChange = onRangeChanged,
                onToggle = onTimelineAction,
                onFrameSelected = onWindowChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DynamicAvatarEditorUiTokens.iconSize,
                        top = DynamicAvatarEditorUiTokens.itemSpacing,
                        end = DynamicAvatarEditorUiTokens.iconSize,
                    ),
            )
        }
        // The title is centred in the Box and pushed down by footerHeight of top padding.
        BasicText(
            text = "动态头像效果预览",
            modifier = Modifier
                .align(Alignment.Center)
                .padding(top = DynamicAvatarEditorUiTokens.footerHeight),
            style = DynamicAvatarEditorUiTokens.headerTextStyle,
        )
        // The export button and the step-back action both sit on the bottom edge with the same
        // padding, so they share one row.
        // Export is offered while the video is being edited; ExportingVideo is the busy stage that
        // the overlay covers.
        exportButton(
            enabled = state.stage == DynamicAvatarEditorStage.VideoEditing,
            onExport = onExport,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(
                    start = DynamicAvatarEditorUiTokens.horizontalPadding,
                    end = DynamicAvatarEditorUiTokens.horizontalPadding,
                    bottom = DynamicAvatarEditorUiTokens.tabHeight,
                ),
        )
        // Step back shares the export button's enabled rule, so it is disabled in every busy
        // stage.
        StepBackAction(
            enabled = state.stage == DynamicAvatarEditorStage.VideoEditing,
            onClick = onStepBack,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(
                    start = DynamicAvatarEditorUiTokens.horizontalPadding,
                    end = DynamicAvatarEditorUiTokens.horizontalPadding,
                    bottom = DynamicAvatarEditorUiTokens.tabHeight,
                ),
        )
    }
}

/**
 * Shifts [viewportRange] by [scrollOffsetMs] and returns the range accepted by the policy,
 * or the unshifted [viewportRange] when the shifted one is not valid.
 */
fun resolveViewportRange(
    timeline: FrameTimelineState,
    scrollOffsetMs: Long,
    viewportRange: TimeRangeState,
): TimeRangeState {
    // Both ends are shifted by the same amount, and TimeRangePolicy decides whether the result is
    // valid. For example, 0–3000 with a scroll of 2000 asks for 2000–5000. Any non-Valid result
    // returns the input unchanged.
    val result = TimeRangePolicy.resolveRange(
        durationMs = timeline.durationMs,
        requestedStartMs = viewportRange.startMs + scrollOffsetMs,
        requestedEndMs = viewportRange.endMs + scrollOffsetMs,
    ) as? TimeRangePolicyResult.Valid
    return result?.state ?: viewportRange
}

/**
 * A centred title with a hint under it, separated by smallSpacing.
 */
@Composable
internal fun StaticAvatarSelectionHeader(modifier: Modifier = Modifier) {
    val tokens = DynamicAvatarEditorUiTokens
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BasicText(text = "设置静态头像", style = tokens.headerTextStyle)
        BasicText(
            text = "将在不展示动态头像场景下展示",
            style = tokens.hintTextStyle,
            modifier = Modifier.padding(top = tokens.smallSpacing),
        )
    }
}

/**
 * A square, clipped candidate thumbnail that reports its candidate when tapped. Being selected
 * adds a border and a dim layer.
 */
@Composable
internal fun StaticAvatarCandidateItem(
    candidate: StaticAvatarCandidate,
    selected: Boolean,
    onSelect: (StaticAvatarCandidate) -> Unit,
    modifier: Modifier = Modifier,
) {
    val tokens = DynamicAvatarEditorUiTokens
    Box(
        modifier = modifier
            .size(tokens.thumbnailSize)
            .clip(tokens.thumbnailShape)
            .background(tokens.surfaceColor)
            .clickable { onSelect(candidate) }
            .then(
                if (selected) {
                    // The border uses the same shape as the clip, so it follows the rounded
                    // thumbnail edge.
                    Modifier.border(
                        width = tokens.selectedBorderWidth,
                        color = tokens.selectedBorderColor,
                        shape = tokens.thumbnailShape,
                    )
                } else {
                    // The empty Modifier leaves the chain unchanged when the item is not selected.
                    Modifier
                },
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        StaticAvatarCandidateImage(
            candidate,
            Modifier.fillMaxSize(),
            ContentScale.Crop,
        )
        if (selected) {
            // Drawn after the image in the Box, so the dim colour covers the selected thumbnail.
            Canvas(modifier = Modifier.fillMaxSize()) {
                drawRect(color = tokens.dimColor)
            }
        }
    }
}

/**
 * The confirm button. It is clickable and shown in the active colour only while selected is true,
 * and it may carry a badge at its top start corner.
 */
@Composable
internal fun StaticAvatarConfirmAction(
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
            .defaultMinSize(minWidth = tokens.itemCellWidth)
            .heightIn(min = tokens.confirmButtonHeight)
            .background(
                color = if (selected) tokens.sliderActiveColor else tokens.surfaceColor,
                shape = tokens.confirmButtonShape,
            )
            .clickable(enabled = selected, onClick = { onClick() })
            .padding(horizontal = tokens.confirmButtonHorizontalPadding, vertical = tokens.tagVerticalPadding),
        contentAlignment = Alignment.Center,
    ) {
        BasicText(text = label, style = tokens.confirmButtonTextStyle)
        // Nothing is drawn when badgeCount is null. Otherwise the badge is offset from the top
        // start corner by the offset tokens.
        optionalBadge(
            badgeCount,
            badgeText,
            Modifier
                .align(Alignment.TopStart)
                .offset(tokens.offsetStart, tokens.offsetEnd),
        )
    }
}

/**
 * Each end is clamped into [0, width], with a negative width treated as 0, and the two ends are
 * then ordered. For example, -20 and 350 in a 300 px viewport give 0..300, and 200 and 100 give
 * 100..200.
 */
internal fun clampSelectionBounds(
    startX: Float,
    endX: Float,
    viewportWidthPx: Float,
): TimelineSelectionViewportBounds {
    val maxWidthPx = viewportWidthPx.coerceAtLeast(0f)
    val start = startX.coerceIn(0f, maxWidthPx)
    val end = endX.coerceIn(0f, maxWidthPx)
    return TimelineSelectionViewportBounds(min(start, end), max(start, end))
}

/**
 * Returns the span covered by the visible ticks, capped at the timeline duration. For example, 6
 * ticks of 500 ms in a 10000 ms timeline give 3000.
 */
internal fun FrameTimelineState.maxScrollOffsetMs(): Long {
    return (visibleTickCount * frameIntervalMs)
        .coerceAtMost(durationMs)
}

/**
 * Converts a scroll offset in milliseconds into a lazy list position: the first visible item and a
 * pixel offset into it.
 */
internal fun computeLazyListRestorePosition(
    timelineScrollOffsetMs: Long,
    frameWidthPx: Float,
    timeline: FrameTimelineState,
): TimelineLazyListRestorePosition {
    // A zero frame width, zero interval or empty timeline cannot be converted, so the list starts
    // at the top.
    if (frameWidthPx <= 0f || timeline.frameIntervalMs <= 0L || timeline.tickCount <= 0) {
        return TimelineLazyListRestorePosition(
            firstVisibleItemIndex = 0,
            firstVisibleItemScrollOffset = 0,
        )
    }
    // The last allowed offset is the duration minus the visible span, and never below zero.
    val maxScroll = timeline.durationMs - timeline.maxScrollOffsetMs()
    val clampedOffsetMs = timelineScrollOffsetMs.coerceIn(0L, maxScroll.coerceAtLeast(0L))
    // Whole intervals choose the item, clamped to the last tick.
    var index = (clampedOffsetMs / timeline.frameIntervalMs).toInt()
        .coerceIn(0, timeline.tickCount - 1)
    // The leftover milliseconds become a fraction of one frame's width. For example, with a 500 ms
    // interval and 60 px frames, 1250 ms gives index 2 and 250/500 × 60 = 30 px.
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
        firstVisibleItemScrollOffset = offsetPx.coerceAtLeast(0),
    )
}

/**
 * Builds the two touch targets at the inner edges of the selection. Each target's width is capped
 * at half of bounds.widthPx so the two never overlap. For example, a touch width of 40 with
 * widthPx 60 gives 30-wide targets at leftPx and rightPx − 30.
 */
internal fun createSelectionDragTargetSpecs(
    startX: Float,
    endX: Float,
    handleTouchWidthPx: Float,
    viewportWidthPx: Float,
): List<TimelineSelectionDragTargetSpec> {
    val bounds = clampSelectionBounds(startX, endX, viewportWidthPx)
    val targetWidthPx = handleTouchWidthPx
        .coerceAtLeast(0f)
        .coerceAtMost(bounds.widthPx / 2f)
    return listOf(
        TimelineSelectionDragTargetSpec(
            kind = TimelineSelectionDragTargetKind.StartHandle,
            xPx = bounds.leftPx,
            widthPx = targetWidthPx,
        ),
        TimelineSelectionDragTargetSpec(
            kind = TimelineSelectionDragTargetKind.EndHandle,
            xPx = bounds.rightPx - targetWidthPx,
            widthPx = targetWidthPx,
        ),
    )
}

/**
 * Uses the same placement and half-width cap as the drag targets, but with the visual indicator
 * width.
 */
internal fun createHandleIndicatorSpecs(
    startX: Float,
    endX: Float,
    indicatorWidthPx: Float,
    viewportWidthPx: Float,
): List<TimelineHandleIndicatorSpec> {
    val bounds = clampSelectionBounds(startX, endX, viewportWidthPx)
    val widthPx = indicatorWidthPx
        .coerceAtLeast(0f)
        .coerceAtMost(bounds.widthPx / 2f)
    return listOf(
        TimelineHandleIndicatorSpec(
            kind = TimelineSelectionDragTargetKind.StartHandle,
            xPx = bounds.leftPx,
            widthPx = widthPx,
        ),
        TimelineHandleIndicatorSpec(
            kind = TimelineSelectionDragTargetKind.EndHandle,
            xPx = bounds.rightPx - widthPx,
            widthPx = widthPx,
        ),
    )
}

internal fun FrameTimelineTick.toWidthDp(frameWidth: Float): Dp {
    // The width scales linearly with the tick's duration. For example, frameWidth 40 and a 250 ms
    // tick give 20.dp.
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
    // maxOffset keeps the whole label inside the viewport, and is never below zero.
    val maxOffset = (viewportWidthPx - labelWidthPx).coerceAtLeast(0f)
    val unclamped = startHandleWidthPx.coerceAtLeast(0f) +
        selectionLeftPx +
        startGapPx.coerceAtLeast(0f)
    // The label may not pass the selection's right edge, but this limit never goes left of the
    // selection start. For example, with selection 100..200, handle 12, gap 4 and label 60, the
    // result is 116. With selection 100..150, the limit is 100.
    val rightLimit = (selectionRightPx - labelWidthPx).coerceAtLeast(selectionLeftPx)
    // The viewport clamp comes last, so it overrides the selection limit when the two disagree.
    return unclamped
        .coerceAtMost(rightLimit)
        .coerceIn(0f, maxOffset)
}

/** A drag of [deltaPx] across a viewport [viewportWidthPx] wide that shows [viewportDurationMs]. */
internal fun pixelsToDurationMs(deltaPx: Float, viewportDurationMs: Long, viewportWidthPx: Float): Long {
    // A zero or negative width would divide by zero, so no time change is reported.
    if (viewportWidthPx <= 0f) return 0L
    // For example, 30 px of a 300 px viewport showing 6000 ms gives 600 ms. A leftward drag gives
    // a negative value.
    return (deltaPx / viewportWidthPx * viewportDurationMs).roundToInt().toLong()
}

/** The largest square that fits the canvas inside the side padding and the top and bottom insets, centred. */
internal fun createCropFrameState(
    canvasWidthPx: Int,
    canvasHeightPx: Int,
    horizontalPaddingPx: Int,
    topInsetPx: Int,
    bottomInsetPx: Int,
): CropFrameState {
    // For example, a 400×360 canvas with 16 px padding, a 48 px top inset and no bottom inset
    // gives 312 px of height and 368 px of width. The frame is then 312 px square, placed at left
    // 44 and top 48.
    val availableHeight = (canvasHeightPx - topInsetPx - bottomInsetPx).coerceAtLeast(0)
    val size = min(canvasWidthPx - 2 * horizontalPaddingPx, availableHeight).coerceAtLeast(0).toFloat()
    return CropFrameState(
        leftPx = (canvasWidthPx - size) / 2f,
        topPx = topInsetPx + (availableHeight - size) / 2f,
        sizePx = size,
    )
}

@Composable
private fun exportButton(enabled: Boolean, onExport: () -> Unit, modifier: Modifier = Modifier) {
    val tokens = DynamicAvatarEditorUiTokens
    Box(
        modifier = modifier
            .height(tokens.confirmButtonHeight)
            .background(
                color = if (enabled) tokens.sliderActiveColor else tokens.sliderInactiveColor,
                shape = tokens.confirmButtonShape,
            )
            .clickable(enabled = enabled) { onExport() }
            .padding(horizontal = tokens.confirmButtonHorizontalPadding),
        contentAlignment = Alignment.Center,
    ) {
        BasicText(text = "下一步", style = tokens.confirmButtonTextStyle)
    }
}

/** The confirm button's badge: the input's icon, when it gives one. */
@Composable
private fun optionalBadge(iconResId: Int?, description: String, modifier: Modifier = Modifier) {
    if (iconResId == null) return
    Image(
        painter = painterResource(iconResId),
        contentDescription = description,
        modifier = modifier.height(DynamicAvatarEditorUiTokens.iconSize),
    )
}

@OptIn(com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi::class)
@Composable
internal fun StaticAvatarCandidateImage(
    candidate: StaticAvatarCandidate,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
) {
    // Glide loads the candidate's imageUri. The caller's modifier sets its size and contentScale
    // sets its cropping.
    GlideImage(
        model = candidate.imageUri,
        contentDescription = "",
        modifier = modifier,
        contentScale = contentScale,
    )
}

/** Covers the page with the scrim and says what the editor is busy with; taps do not reach the page. */
@Composable
private fun loadingOverlay(text: String, modifier: Modifier = Modifier) {
    // The clickable with an empty handler consumes taps, which is how they are kept from reaching
    // the page underneath.
    Box(
        modifier = modifier
            .background(DynamicAvatarEditorUiTokens.dialogScrimColor)
            .clickable(enabled = true, onClick = {}),
        contentAlignment = Alignment.Center,
    ) {
        BasicText(text = text, style = DynamicAvatarEditorUiTokens.dialogTextStyle)
    }
}
