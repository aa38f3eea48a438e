package com.bralefen.dynamicavatar.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.media3.common.Player
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorErrorMessage
import com.bralefen.dynamicavatar.editor.preview.CropFrameState
import com.bralefen.dynamicavatar.editor.preview.CropRectRatio
import com.bralefen.dynamicavatar.editor.preview.CropViewportState
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarCandidate
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineWindow
import com.bralefen.dynamicavatar.editor.timeline.TimeRangeState

/**
 * Chooses one of three layouts from the shell state and only forwards callbacks; it changes no
 * state itself.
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
    // Fills the screen and paints the editor background behind every stage, including the error
    // text.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(DynamicAvatarEditorUiTokens.screenColor)
    ) {
        when {
            // Error wins over every other stage, so a non-null error hides the editor even
            // mid-export. If the stage is Error but no error is set, the metadata-unavailable
            // message is shown.
            state.stage == DynamicAvatarEditorStage.Error || state.error != null -> BasicText(
                text = DynamicAvatarEditorErrorMessage.messageFor(
                    state.error ?: DynamicAvatarEditorError.MetadataUnavailable
                ),
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = DynamicAvatarEditorUiTokens.toolbarHeight),
                style = DynamicAvatarEditorUiTokens.bodyTextStyle
            )

            // This page replaces the video page rather than overlaying it, and gets no player.
            state.stage == DynamicAvatarEditorStage.StaticAvatarSelection -> {
                staticAvatarSelectionPage(
                    state = state,
                    onCandidateClicked = onStaticAvatarCandidateClicked,
                    onBackClicked = onStaticAvatarBackClicked,
                    onConfirmClicked = onStaticAvatarConfirmClicked,
                    modifier = Modifier.fillMaxSize()
                )
            }

            else -> {
                VideoEditingPage(
                    modifier = Modifier.fillMaxSize(),
                    state = state,
                    player = player,
                    onCropViewportCommitted = onCropViewportCommitted,
                    onCropDragActiveChanged = onCropDragActiveChanged,
                    onTimeRangeCommitted = onTimeRangeCommitted,
                    onTimelineInteractionStarted = onTimelineInteractionStarted,
                    onTimelineViewportChanged = onTimelineViewportChanged,
                    onExportClicked = onExportClicked,
                    onBackClicked = onVideoBackClicked
                )

                // Drawn after VideoEditingPage in the same Box, so the overlay stacks on top while
                // the editing page stays composed underneath. Moving this above the page would
                // hide the overlay.
                when (state.stage) {
                    DynamicAvatarEditorStage.Exporting -> loadingOverlay("导出中", Modifier.fillMaxSize())
                    DynamicAvatarEditorStage.GeneratingStaticAvatars -> loadingOverlay("生成头像中", Modifier.fillMaxSize())
                    DynamicAvatarEditorStage.Saving -> loadingOverlay("保存中", Modifier.fillMaxSize())
                    else -> Unit
                }
            }
        }
    }
}
