package com.bralefen.dynamicavatar.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.Player
import com.bralefen.dynamicavatar.editor.preview.CropDragGeometry
import com.bralefen.dynamicavatar.editor.preview.CropFrameState
import com.bralefen.dynamicavatar.editor.preview.CropMapping
import com.bralefen.dynamicavatar.editor.preview.CropMappingResult
import com.bralefen.dynamicavatar.editor.preview.CropRectRatio
import com.bralefen.dynamicavatar.editor.preview.CropViewportState
import kotlin.math.roundToInt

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
    // Without video metadata nothing is drawn, not even the crop frame.
    val metadata = state.videoMetadata ?: return
    val density = LocalDensity.current
    BoxWithConstraints(
        modifier = modifier
            .background(DynamicAvatarEditorUiTokens.PanelColor)
            .clipToBounds()
    ) {
        val canvasWidthPx = with(density) { maxWidth.roundToPx() }
        val canvasHeightPx = with(density) { maxHeight.roundToPx() }
        val frameState = remember(canvasWidthPx, canvasHeightPx) {
            createCropFrameState(
                canvasWidthPx,
                canvasHeightPx,
                with(density) { DynamicAvatarEditorUiTokens.ContentPadding.roundToPx() },
                with(density) { DynamicAvatarEditorUiTokens.TopInfoLeadingWidth.roundToPx() },
                with(density) { DynamicAvatarEditorUiTokens.ZeroSpacing.roundToPx() }
            )
        }
        // Keyed on metadata and canvas size, so a new video or resize drops the local viewport and
        // the saved one is considered again.
        var viewportState by remember(metadata, canvasWidthPx, canvasHeightPx) {
            mutableStateOf<CropViewportState?>(null)
        }
        var isDragging by remember(metadata, canvasWidthPx, canvasHeightPx) {
            mutableStateOf(false)
        }
        val restoredViewport = state.savedViewport
        // A saved viewport is reused only if it was measured at this exact preview size, because
        // its offsets are canvas pixels.
        val effectiveViewport = viewportState ?: restoredViewport?.takeIf {
            it.previewWidthPx == canvasWidthPx &&
                it.previewHeightPx == canvasHeightPx
        }
        val mappingResult = CropMapping.mapVideoToFrame(
            previewWidthPx = canvasWidthPx,
            previewHeightPx = canvasHeightPx,
            videoIntrinsicWidth = metadata.widthPx,
            videoIntrinsicHeight = metadata.heightPx,
            frame = frameState,
            currentOffsetXPx = effectiveViewport?.offsetXPx,
            currentOffsetYPx = effectiveViewport?.offsetYPx
        )
        // If the mapping is not valid, neither the video nor the crop frame is drawn.
        val mapping = (mappingResult as? CropMappingResult.Valid)?.state ?: return@BoxWithConstraints
        val viewport = mapping.viewport
        val viewportOffset = IntOffset(
            x = viewport.offsetXPx.roundToInt(),
            y = viewport.offsetYPx.roundToInt()
        )
        // The pointerInput block is not restarted when the viewport changes, so it reads the
        // latest viewport through this state.
        val updatedViewport by rememberUpdatedState(viewport)
        val dragGeometry = CropDragGeometry(
            displayWidthPx = canvasWidthPx,
            displayHeightPx = canvasHeightPx,
            videoIntrinsicWidth = metadata.widthPx,
            videoIntrinsicHeight = metadata.heightPx,
            frame = frameState
        )
        // Once the viewport is set locally and no drag is running, each change is saved as a
        // draft. Before that, a saved viewport triggers a restore.
        LaunchedEffect(isDragging, viewportState, restoredViewport) {
            val currentViewport = viewportState
            when {
                isDragging -> Unit
                currentViewport != null -> {
                    state.onDraggingChange(false)
                    state.onSaveDraftRequest(currentViewport)
                }
                state.savedViewport != null -> state.onRestore()
                else -> Unit
            }
        }
        // After reporting the crop, the mapped viewport is stored so later mappings start from its
        // offsets, which also triggers the draft save above.
        LaunchedEffect(frameState, viewport, mapping.cropRectRatio) {
            onCropChanged(
                frameState,
                viewport,
                mapping.cropRectRatio
            )
            viewportState = viewport
        }
        if (player != null) {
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
        // These keys restart the gesture detector when the canvas, video size or frame changes, so
        // dragGeometry is never stale.
        DynamicAvatarCropFrame(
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
                    // The local flag stops drag, end or cancel events from acting outside a
                    // session this block started.
                    var dragging = false
                    // This is the viewport at drag start, restored on cancel.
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
                                // Deltas build on volatileViewport rather than updatedViewport, so
                                // moves that arrive before recomposition are not lost.
                                volatileViewport = CropMapping.applyDrag(
                                    currentViewport = volatileViewport,
                                    dragDeltaX = dragAmount.x,
                                    dragDeltaY = dragAmount.y,
                                    geometry = dragGeometry
                                )
                                viewportState = volatileViewport
                            }
                        },
                        onDragEnd = {
                            if (dragging) {
                                val nextViewport = volatileViewport
                                dragging = false
                                isDragging = false
                                viewportState = nextViewport
                                onDraggingChanged(false)
                                // The crop rect is computed here from the final offsets because
                                // composition has not yet run with them. If the mapping is
                                // invalid, no crop is reported.
                                val cropRect = (CropMapping.mapVideoToFrame(
                                    previewWidthPx = dragGeometry.displayWidthPx,
                                    previewHeightPx = dragGeometry.displayHeightPx,
                                    videoIntrinsicWidth = dragGeometry.videoIntrinsicWidth,
                                    videoIntrinsicHeight = dragGeometry.videoIntrinsicHeight,
                                    frame = frameState,
                                    currentOffsetXPx = nextViewport.offsetXPx,
                                    currentOffsetYPx = nextViewport.offsetYPx
                                ) as? CropMappingResult.Valid)?.state?.cropRectRatio
                                if (cropRect != null) {
                                    onCropChanged(frameState, nextViewport, cropRect)
                                }
                            }
                        },
                        onDragCancel = {
                            if (dragging) {
                                dragging = false
                                isDragging = false
                                // A cancelled drag restores the start viewport and reports no crop
                                // change.
                                viewportState = sessionViewport
                                onDraggingChanged(false)
                            }
                        }
                    )
                }
        )
    }
}
