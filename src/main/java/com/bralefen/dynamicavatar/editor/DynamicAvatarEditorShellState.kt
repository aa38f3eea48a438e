/*
 * Immutable snapshot of everything the editor screen and fragment read. Every field has a default,
 * so an empty instance starts in VideoEditing with nothing loaded. Export fields such as the
 * output video URI, output size and candidate selection are filled as the flow moves on.
 */
package com.bralefen.dynamicavatar.editor

import android.net.Uri
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorInput
import com.bralefen.dynamicavatar.editor.export.DynamicAvatarOutputSize
import com.bralefen.dynamicavatar.editor.preview.CropFrameState
import com.bralefen.dynamicavatar.editor.preview.CropRectRatio
import com.bralefen.dynamicavatar.editor.preview.CropViewportState
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarSelectionState
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineState
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineWindow
import com.bralefen.dynamicavatar.editor.timeline.TimeRangeState
import com.bralefen.dynamicavatar.editor.validation.VideoInputMetadata

/**
 * frameImagePaths is keyed by a timeline tick's start in milliseconds. A non-null error stops the
 * fragment from building a preview player.
 */
data class DynamicAvatarEditorShellState(
    val stage: DynamicAvatarEditorStage = DynamicAvatarEditorStage.VideoEditing,
    val input: DynamicAvatarEditorInput? = null,
    val metadata: VideoInputMetadata? = null,
    val cropFrame: CropFrameState? = null,
    val cropViewport: CropViewportState? = null,
    val cropRectRatio: CropRectRatio? = null,
    val timeRange: TimeRangeState? = null,
    val timeline: FrameTimelineState? = null,
    val frameImagePaths: Map<Long, String> = emptyMap(),
    val visibleFrameWindow: FrameTimelineWindow? = null,
    val timelineScrollOffsetMs: Long = 0L,
    val outputVideoUri: Uri? = null,
    val outputSize: DynamicAvatarOutputSize? = null,
    val staticAvatarSelectionState: StaticAvatarSelectionState? = null,
    val finalResultReady: Boolean = false,
    val error: DynamicAvatarEditorError? = null,
)
