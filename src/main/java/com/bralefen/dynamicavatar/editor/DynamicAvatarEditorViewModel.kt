/*
 * Holds the editor's single Compose-observable state and moves it between stages. Input validation
 * seeds it, crop and range edits copy into it, and the static-candidate, export and return calls
 * switch the stage. Timeline scrolling goes through commitTimelineViewport, which clamps the
 * offset. Once attachExtractor has supplied an extractor, it also launches one cancellable job
 * that extracts the visible window's frames and merges their file paths, keyed by tick start. The
 * failure handlers, extraction failures and an empty candidate selection all go through
 * failWithError, which cancels that job, discards the attached workspace, and clears frames and
 * selection. Each update replaces state with a new copy.
 */
package com.bralefen.dynamicavatar.editor

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorInput
import com.bralefen.dynamicavatar.editor.export.DynamicAvatarOutputSize
import com.bralefen.dynamicavatar.editor.export.EditorWorkspace
import com.bralefen.dynamicavatar.editor.preview.CropFrameState
import com.bralefen.dynamicavatar.editor.preview.CropRectRatio
import com.bralefen.dynamicavatar.editor.preview.CropViewportState
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarCandidate
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarSelectionState
import com.bralefen.dynamicavatar.editor.timeline.FrameExtractionWindowResult
import com.bralefen.dynamicavatar.editor.timeline.FrameExtractor
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelinePolicy
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineState
import com.bralefen.dynamicavatar.editor.timeline.FrameTimelineWindow
import com.bralefen.dynamicavatar.editor.timeline.TimeRangePolicy
import com.bralefen.dynamicavatar.editor.timeline.TimeRangePolicyResult
import com.bralefen.dynamicavatar.editor.timeline.TimeRangeState
import com.bralefen.dynamicavatar.editor.validation.VideoInputValidationResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 主视图模型，维护步骤、输入、帧缓存和导出状态。
 */
class DynamicAvatarEditorViewModel : ViewModel() {

    /**
     * Stays null until attachExtractor runs; while it is null, commitTimelineViewport still
     * records the viewport but extracts nothing.
     */
    private var extractor: FrameExtractor? = null
    /**
     * Set by attachWorkspace; cleanup, discard and failure steps silently do nothing on the
     * workspace while it is null.
     */
    private var workspace: EditorWorkspace? = null
    /**
     * At most one extraction job is kept; a new launch, a new input, clearing frames and any
     * failure each cancel the previous job.
     */
    private var timelineJob: Job? = null

    /**
     * The private setter means only this view model replaces the state, always with a whole new
     * object.
     */
    var state: DynamicAvatarEditorShellState by mutableStateOf(DynamicAvatarEditorShellState())
        private set

    override fun onCleared() {
        timelineJob?.cancel()
        super.onCleared()
    }

    fun onInputValidated(
        input: DynamicAvatarEditorInput?,
        validationResult: VideoInputValidationResult?
    ) {
        // Stops extraction for the previous input so its frames cannot merge into the state built
        // for this one.
        timelineJob?.cancel()
        timelineJob = null
        // Every branch builds a fresh state instead of copying, so crop, frames, outputs and
        // errors from an earlier input are dropped.
        state = when {
            input == null -> DynamicAvatarEditorShellState(
                stage = DynamicAvatarEditorStage.Error,
                error = DynamicAvatarEditorError.MetadataUnavailable
            )
            validationResult is VideoInputValidationResult.Valid -> {
                // If the default range is not Valid, timeRange stays null while the timeline is
                // still built from the same duration.
                val timeRangeState = (TimeRangePolicy.defaultRange(validationResult.metadata.durationMs) as? TimeRangePolicyResult.Valid)?.state
                val timelineState = FrameTimelinePolicy.buildState(validationResult.metadata.durationMs)
                DynamicAvatarEditorShellState(
                    input = input,
                    metadata = validationResult.metadata,
                    timeRange = timeRangeState,
                    timeline = timelineState,
                    visibleFrameWindow = timelineState.initialVisibleWindow
                )
            }
            validationResult is VideoInputValidationResult.Invalid -> DynamicAvatarEditorShellState(
                stage = DynamicAvatarEditorStage.Error,
                error = validationResult.error,
                input = input
            )
            else -> DynamicAvatarEditorShellState(
                stage = DynamicAvatarEditorStage.Error,
                error = DynamicAvatarEditorError.MetadataUnavailable,
                input = input
            )
        }
    }

    fun updateCrop(cropFrame: CropFrameState, cropViewport: CropViewportState, cropRectRatio: CropRectRatio) {
        state = state.copy(
            cropFrame = cropFrame,
            cropViewport = cropViewport,
            cropRectRatio = cropRectRatio
        )
    }

    fun updateTimeRange(timeRange: TimeRangeState) {
        state = state.copy(timeRange = timeRange)
    }

    /**
     * 缓存提取器，并恢复上一次的可视窗口。
     */
    fun attachExtractor(extractor: FrameExtractor) {
        this.extractor = extractor
        // Prefers the saved visible window, falls back to the timeline's initial window, and does
        // nothing before a timeline exists; re-committing starts extraction for any window frames
        // not yet on disk.
        state.visibleFrameWindow?.let {
            commitTimelineViewport(it, state.timelineScrollOffsetMs)
        } ?: state.timeline?.let {
            commitTimelineViewport(it.initialVisibleWindow, state.timelineScrollOffsetMs)
        }
    }

    internal fun attachWorkspace(workspace: EditorWorkspace) {
        this.workspace = workspace
    }

    /**
     * 修正并保存当前滚动偏移。
     */
    fun commitTimelineViewport(window: FrameTimelineWindow, scrollOffsetMs: Long) {
        // This is a no-op before a valid input and while an error is set, so nothing is extracted
        // after a failure.
        val timelineState = state.timeline ?: return
        if (state.error != null) return

        val previousWindow = state.visibleFrameWindow
        val clampedOffset = clampScrollOffset(timelineState, scrollOffsetMs)
        val viewportChanged = previousWindow != window
        val offsetChanged = state.timelineScrollOffsetMs != clampedOffset

        // State is replaced only when the window or the clamped offset actually differs.
        if (viewportChanged || offsetChanged) {
            state = state.copy(
                visibleFrameWindow = window,
                timelineScrollOffsetMs = clampedOffset
            )
        }

        val currentExtractor = extractor ?: return
        val currentInput = state.input ?: return
        // Skips the launch when every tick in the window already has an existing file on disk.
        if (areFramesCached(timelineState, window, state.frameImagePaths)) return

        // Cancels the older job first so only the latest window's extraction can run.
        timelineJob?.cancel()
        timelineJob = viewModelScope.launch {
            // runCatching also captures the JVM CancellationException, which is why the failure
            // handler below filters it out; mapCatching routes errors from merging into that same
            // handler.
            runCatching {
                currentExtractor.extractWindow(
                    sourceUri = currentInput.sourceVideoUri,
                    ticks = timelineState.ticks,
                    window = window
                )
            }.mapCatching { result ->
                mergeExtractedFrames(result)
            }.onFailure { throwable ->
                if (throwable is CancellationException) return@onFailure
                failWithError(DynamicAvatarEditorError.FrameExtractionFailed)
            }
        }
    }

    fun clearFrameImagePaths() {
        timelineJob?.cancel()
        timelineJob = null
        state = state.copy(frameImagePaths = emptyMap())
    }

    /** 清理编辑工作区。正在返回结果时不清理。 */
    fun cleanupWorkspace() {
        // Once finalResultReady is set, the files are kept for the returned result.
        if (!state.finalResultReady) {
            workspace?.clearWorkspace()
        }
    }

    fun beginStaticCandidateGeneration(outputVideoUri: Uri, outputSize: DynamicAvatarOutputSize) {
        state = state.copy(
            stage = DynamicAvatarEditorStage.GeneratingStaticCandidates,
            outputVideoUri = outputVideoUri,
            outputSize = outputSize
        )
    }

    fun showStaticCandidates(candidates: List<StaticAvatarCandidate>) {
        val selection = StaticAvatarSelectionState.from(candidates)

        // A selection with no chosen candidate is treated as a frame extraction failure instead of
        // opening the selection stage.
        if (selection.selectedCandidate == null) {
            failWithError(DynamicAvatarEditorError.FrameExtractionFailed)
            return
        }

        state = state.copy(
            stage = DynamicAvatarEditorStage.StaticAvatarSelecting,
            staticAvatarSelectionState = selection,
            error = null
        )
    }

    fun selectStaticCandidate(candidate: StaticAvatarCandidate) {
        // Ignored unless candidates have been shown, since no selection exists before that.
        val selection = state.staticAvatarSelectionState ?: return

        state = state.copy(
            staticAvatarSelectionState = selection.select(candidate)
        )
    }

    /** 进入视频导出阶段，并清空上一次的输出和静态图选择。 */
    fun startExporting() {
        // Resetting finalResultReady lets cleanupWorkspace clear the workspace again if the
        // session ends now.
        state = state.copy(
            stage = DynamicAvatarEditorStage.ExportingVideo,
            outputVideoUri = null,
            outputSize = null,
            staticAvatarSelectionState = null,
            finalResultReady = false,
            error = null
        )
    }

    /**
     * 从最终预览返回编辑页前，丢弃当前正式导出结果。
     */
    fun returnToVideoEditing() {
        // The workspace drops the current generation before the state forgets its output URI and
        // size.
        workspace?.discardCurrentGeneration()
        state = state.copy(
            stage = DynamicAvatarEditorStage.VideoEditing,
            outputVideoUri = null,
            outputSize = null,
            staticAvatarSelectionState = null,
            finalResultReady = false,
            error = null
        )
    }

    /**
     * Both branches set finalResultReady, so cleanupWorkspace keeps the workspace even when the
     * stage goes back to StaticAvatarSelecting.
     */
    fun requestReturnResult(returningResult: Boolean) {
        state = state.copy(
            stage = if (returningResult) {
                DynamicAvatarEditorStage.ReturningResult
            } else {
                DynamicAvatarEditorStage.StaticAvatarSelecting
            },
            finalResultReady = true,
            error = null
        )
    }

    fun onStaticAvatarGenerationFailed() {
        failWithError(DynamicAvatarEditorError.StaticAvatarGenerationFailed)
    }

    fun onFrameExtractionFailed() {
        failWithError(DynamicAvatarEditorError.FrameExtractionFailed)
    }

    fun onExportFailed() {
        failWithError(DynamicAvatarEditorError.ExportFailed)
    }

    fun onPreviewUnavailable() {
        failWithError(DynamicAvatarEditorError.PreviewUnavailable)
    }

    fun onUserCanceled() {
        failWithError(DynamicAvatarEditorError.UserCanceled)
    }

    /**
     * Results for a window that is no longer visible are dropped, because the user may have
     * scrolled away while the job ran.
     */
    private fun mergeExtractedFrames(result: FrameExtractionWindowResult) {
        if (state.visibleFrameWindow != result.window) return
        if (FrameTimelinePolicy.isTooManyFailures(result.missingFrameCount)) {
            failWithError(DynamicAvatarEditorError.FrameExtractionFailed)
            return
        }

        // Merges into the existing map so earlier windows stay cached; frames without a file are
        // skipped, leaving their ticks uncached so a later commit retries them.
        val mergedFrames = state.frameImagePaths.toMutableMap()
        result.frames.forEach { frame ->
            val file = frame.file ?: return@forEach
            mergedFrames[frame.tick.startMs] = file.absolutePath
        }

        state = state.copy(frameImagePaths = mergedFrames)
    }

    private fun clampScrollOffset(timelineState: FrameTimelineState, scrollOffsetMs: Long): Long {
        // Example: 10 visible ticks at 500 ms give a 5000 ms window; with a 12000 ms duration the
        // max offset is 7000, so 9000 becomes 7000 and -200 becomes 0; with a 3000 ms duration the
        // window is capped to 3000 and every offset becomes 0.
        val visibleWindowDurationMs = timelineState.visibleTickCount * timelineState.frameIntervalMs
        val normalizedVisibleWindowDurationMs = visibleWindowDurationMs.coerceAtMost(timelineState.durationMs)
        val maxOffsetMs = (timelineState.durationMs - normalizedVisibleWindowDurationMs).coerceAtLeast(0L)
        return scrollOffsetMs.coerceIn(0L, maxOffsetMs)
    }

    /**
     * Clearing frames and selection and resetting finalResultReady leaves no partial output in
     * state after the workspace is discarded.
     */
    private fun failWithError(error: DynamicAvatarEditorError) {
        timelineJob?.cancel()
        timelineJob = null
        workspace?.discardWorkspace()
        state = state.copy(
            stage = DynamicAvatarEditorStage.Error,
            error = error,
            frameImagePaths = emptyMap(),
            staticAvatarSelectionState = null,
            finalResultReady = false
        )
    }
}
