package com.bralefen.dynamicavatar.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarCandidate

/**
 * Shows a square preview of the selected static avatar above a horizontal list of candidates.
 * Tapping a tile passes that candidate to onCandidateSelected.
 */
@Composable
private fun StaticAvatarSelectionPage(
    state: DynamicAvatarEditorShellState,
    onCandidateSelected: (StaticAvatarCandidate) -> Unit,
    onStepBack: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Renders nothing until both the input state and the selection state exist.
    val input = state.inputState ?: return
    val staticAvatarState = state.staticAvatarSelectionState ?: return
    val selectedCandidate = staticAvatarState.selectedCandidate

    Box(
        modifier = modifier.fillMaxSize(),
    ) {
        // maxWidth here is measured inside the side and bottom padding, so the gap below uses the
        // padded width.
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
                // Square preview, as wide as the column but capped at contentWidth.
                Box(
                    modifier = Modifier
                        .widthIn(max = DynamicAvatarEditorUiTokens.contentWidth)
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .clip(DynamicAvatarEditorUiTokens.buttonCornerShape)
                        .background(DynamicAvatarEditorUiTokens.accentColor),
                ) {
                    // With no selection the preview shows only its accent background.
                    if (selectedCandidate != null) {
                        showStaticAvatarCandidate(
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
                        .padding(bottom = DynamicAvatarEditorUiTokens.listSpacing),
                    style = DynamicAvatarEditorUiTokens.errorTextStyle,
                )
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(DynamicAvatarEditorUiTokens.tileHeight),
                    horizontalArrangement = Arrangement.spacedBy(DynamicAvatarEditorUiTokens.bottomSpacing),
                ) {
                    // Keys join timestampMs and imageUri, so no two candidates may share both.
                    // LazyRow rejects duplicate keys.
                    items(
                        count = staticAvatarState.candidates.size,
                        key = { index ->
                            val candidate = staticAvatarState.candidates[index]
                            "${candidate.timestampMs}:${candidate.imageUri}"
                        },
                    ) { index ->
                        val candidate = staticAvatarState.candidates[index]
                        // A candidate counts as selected if it is the same object or has the same
                        // timestampMs and imageUri, the pair the row key uses. A rebuilt candidate
                        // with equal values stays highlighted.
                        val isSelected = selectedCandidate?.let { selected ->
                            selected === candidate ||
                            (selected.timestampMs == candidate.timestampMs &&
                                selected.imageUri == candidate.imageUri)
                        } ?: false
                        Box(
                            modifier = Modifier
                                .size(DynamicAvatarEditorUiTokens.tileHeight)
                                .clip(DynamicAvatarEditorUiTokens.buttonCornerShape)
                                .background(
                                    if (isSelected) DynamicAvatarEditorUiTokens.accentColor
                                    else DynamicAvatarEditorUiTokens.panelColor,
                                )
                                .border(
                                    width = if (isSelected) 2.dp else 1.dp,
                                    color = if (isSelected) Color.White
                                    else DynamicAvatarEditorUiTokens.accentColor,
                                    shape = DynamicAvatarEditorUiTokens.buttonCornerShape,
                                )
                                .clickable { onCandidateSelected(candidate) },
                            contentAlignment = Alignment.Center,
                        ) {
                            showStaticAvatarCandidate(
                                candidate = candidate,
                                modifier = Modifier.fillMaxSize(),
                            )
                        }
                    }
                }
                // This flexible spacer takes all leftover height, so the fixed spacer after it
                // always sits at the column's bottom.
                Box(modifier = Modifier.weight(1f))
                Box(modifier = Modifier.height(DynamicAvatarEditorUiTokens.previewSize))
            }
        }

        // Later children of a Box draw on top, so the header and both actions overlay the column
        // rather than pushing it.
        StaticAvatarSelectionHeader(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(top = DynamicAvatarEditorUiTokens.headerHeight),
        )
        // With enabled false the tap is ignored, so onStepBack is not called from this page.
        StepBackAction(
            enabled = false,
            onClick = onStepBack,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(
                    start = DynamicAvatarEditorUiTokens.sheetPadding,
                    end = DynamicAvatarEditorUiTokens.sheetPadding,
                    bottom = DynamicAvatarEditorUiTokens.tabHeight,
                ),
        )
        // The confirm action is told whether anything is selected. It is false while
        // selectedCandidate is null.
        StaticAvatarConfirmAction(
            confirmText = input.confirmButtonText,
            badgeIconResId = input.confirmBadgeIconResId,
            badgeDescription = input.confirmBadgeContentDescription,
            hasCandidate = selectedCandidate != null,
            onConfirm = onConfirm,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(
                    start = DynamicAvatarEditorUiTokens.sheetPadding,
                    end = DynamicAvatarEditorUiTokens.sheetPadding,
                    bottom = DynamicAvatarEditorUiTokens.tabHeight,
                ),
        )
    }
}

/**
 * Text action for going back a step. clickable comes before padding, so the padded area is also
 * tappable.
 */
@Composable
private fun StepBackAction(
    enabled: Boolean = true,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    BasicText(
        text = "上一步",
        modifier = modifier
            .heightIn(min = DynamicAvatarEditorUiTokens.thumbnailHeight)
            .clickable(enabled = enabled) { onClick() }
            .padding(
                horizontal = DynamicAvatarEditorUiTokens.headerIconSize,
                vertical = DynamicAvatarEditorUiTokens.gridSpacing,
            ),
        style = DynamicAvatarEditorUiTokens.labelTextStyle,
    )
}
