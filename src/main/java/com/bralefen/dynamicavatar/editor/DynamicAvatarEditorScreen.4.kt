package com.bralefen.dynamicavatar.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.media3.common.Player
import com.bralefen.dynamicavatar.editor.preview.CropFrameState
import com.bralefen.dynamicavatar.editor.preview.CropRectRatio
import com.bralefen.dynamicavatar.editor.preview.CropViewportState
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineState
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineWindow
import com.bralefen.dynamicavatar.editor.timeline.TimeRangePolicy
import com.bralefen.dynamicavatar.editor.timeline.TimeRangePolicyResult
import com.bralefen.dynamicavatar.editor.timeline.TimeRangeState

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
    // Children of this Box after the Column are drawn over it, so the title, export button and
    // step-back action overlay the editor content.
    Box(modifier = modifier) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            editorPanel(
                state = state,
                player = player,
                onCropChanged = onCropChanged,
                onPlayingChanged = onPlayingChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(DynamicAvatarEditorUiTokens.panelWidth),
            )
            BasicText(
                text = "请截取1-6s内视频",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = DynamicAvatarEditorUiTokens.sectionSpacing),
                style = DynamicAvatarEditorUiTokens.subtitleTextStyle,
            )
            DynamicAvatarTimeline(
                state = state,
                onRangeChanged = onRangeChanged,
                onTimelineAction = onTimelineAction,
                onWindowChanged = onWindowChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = DynamicAvatarEditorUiTokens.iconSize,
                        top = DynamicAvatarEditorUiTokens.itemSpacing,
                        end = DynamicAvatarEditorUiTokens.iconSize,
                    ),
            )
        }
        BasicText(
            text = "动态头像效果预览",
            modifier = Modifier
                .align(Alignment.Center)
                .padding(top = DynamicAvatarEditorUiTokens.footerHeight),
            style = DynamicAvatarEditorUiTokens.titleTextStyle,
        )
        // The export button and the step-back action both sit on the bottom edge with the same
        // padding, so they share one row.
        exportButton(
            enabled = state.stage == DynamicAvatarEditorStage.ExportingVideo,
            onExport = onExport,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(
                    start = DynamicAvatarEditorUiTokens.sheetPadding,
                    end = DynamicAvatarEditorUiTokens.sheetPadding,
                    bottom = DynamicAvatarEditorUiTokens.tabHeight,
                ),
        )
        // The stage holds one value at a time, so this action is never visible while the export
        // button above is enabled.
        stepBackAction(
            visible = state.stage == DynamicAvatarEditorStage.VideoEditing,
            onStepBack = onStepBack,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(
                    start = DynamicAvatarEditorUiTokens.sheetPadding,
                    end = DynamicAvatarEditorUiTokens.sheetPadding,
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
    // Both ends move by the same offset, so the range keeps its length; e.g. 1000..4000 ms shifted
    // by 500 becomes 1500..4500 ms, which is then checked against the timeline's durationMs.
    val result = TimeRangePolicy.resolveRange(
        durationMs = timeline.durationMs,
        startMs = viewportRange.startMs + scrollOffsetMs,
        endMs = viewportRange.endMs + scrollOffsetMs,
    ) as? TimeRangePolicyResult.Valid
    // Any result other than Valid casts to null here, so a rejected shift leaves the viewport
    // range exactly where it was.
    return result?.state ?: viewportRange
}
