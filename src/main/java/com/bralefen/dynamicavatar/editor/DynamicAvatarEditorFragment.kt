/*
 * Runs the avatar editing flow. The input is validated on creation, a preview player and a Compose
 * screen are built, the trimmed and cropped video is exported, still-image candidates are
 * extracted from it, and the chosen still is written and returned with the video. Flow state lives
 * in DynamicAvatarEditorViewModel. The fragment owns the workspace, the extractors, the player
 * controller and one exportJob that blocks overlapping work. Results and errors go through
 * setFragmentResult under one request key. When the fragment was created to finish its activity,
 * they also become the activity result before it finishes.
 */
package com.bralefen.dynamicavatar.editor

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditResult
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditor
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorFragmentResultContract
import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorInput
import com.bralefen.dynamicavatar.editor.export.DisplayNormalizedSourceDimensions
import com.bralefen.dynamicavatar.editor.export.DynamicAvatarExportRequest
import com.bralefen.dynamicavatar.editor.export.DynamicAvatarOutputSize
import com.bralefen.dynamicavatar.editor.export.DynamicAvatarOutputSizePolicy
import com.bralefen.dynamicavatar.editor.export.DynamicAvatarTransformer
import com.bralefen.dynamicavatar.editor.export.EditorWorkspace
import com.bralefen.dynamicavatar.editor.preview.CropRectRatio
import com.bralefen.dynamicavatar.editor.preview.DynamicAvatarPlayerController
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarCandidate
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarCandidateResult
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarFinalImageResult
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarFrameExtractor
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarImageWriter
import com.bralefen.dynamicavatar.editor.timeline.FrameExtractor
import com.bralefen.dynamicavatar.editor.timeline.FrameTempImageStore
import com.bralefen.dynamicavatar.editor.timeline.TimeRangeState
import com.bralefen.dynamicavatar.editor.validation.VideoInputMetadata
import com.bralefen.dynamicavatar.editor.validation.VideoInputValidationResult
import com.bralefen.dynamicavatar.editor.validation.VideoInputValidator
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Reads the input under the same key that newInstance writes, by delegating to the
 * version-specific lookup below.
 */
fun getEditorInput(bundle: Bundle): DynamicAvatarEditorInput? {
    return getEditorInputFromBundle(bundle)
}

private fun getEditorInputFromBundle(bundle: Bundle): DynamicAvatarEditorInput? {
    // API 33 added the typed getParcelable overload. Older releases need the deprecated untyped
    // call, whose type comes from the declared return type.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        bundle.getParcelable(
            "dynamic_avatar_editor_input",
            DynamicAvatarEditorInput::class.java,
        )
    } else {
        @Suppress("DEPRECATION")
        bundle.getParcelable("dynamic_avatar_editor_input")
    }
}

/** Reads the editor input stored in the fragment arguments by [DynamicAvatarEditorFragment.newInstance]. */
internal fun readDynamicAvatarEditorInput(arguments: Bundle): DynamicAvatarEditorInput? =
    BundleCompat.getParcelable(arguments, "dynamic_avatar_editor_input", DynamicAvatarEditorInput::class.java)

class DynamicAvatarEditorFragment : Fragment() {
    private val viewModel: DynamicAvatarEditorViewModel by viewModels()
    private var playerController: DynamicAvatarPlayerController? = null
    private var workspace: EditorWorkspace? = null
    // Holds either the export-plus-candidate coroutine or the final still-writing coroutine. While
    // it is active, cancelEditing, backToVideoEditing, writeFinalStaticAvatar and a new export all
    // return without acting.
    private var exportJob: Job? = null
    private var frameExtractor: StaticAvatarFrameExtractor? = null
    private var imageWriter: StaticAvatarImageWriter? = null
    private val videoInputValidator: VideoInputValidator = VideoInputValidator()
    // Keeps the result delivered for each confirmed candidate. Confirming the same candidate again
    // re-delivers it without writing anything. Any stored entry also blocks a new export until
    // backToVideoEditing clears the cache.
    private val finalResultCache: DynamicAvatarFinalResultCache =
        DynamicAvatarFinalResultCache()

    // Missing arguments or a missing key read as false, and the fragment then only posts fragment
    // results.
    private val isFinishActivityOnResult: Boolean
        get() {
            val args: Bundle? = getArguments()
            return args?.getBoolean(ARG_FINISH_ACTIVITY_ON_RESULT, false) ?: false
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The workspace is created before validation so both branches can use it. An invalid input
        // removes it again a few lines below.
        val editorWorkspace: EditorWorkspace = EditorWorkspace.create(requireContext())
        workspace = editorWorkspace
        val input: DynamicAvatarEditorInput? = getArguments()?.let(::readDynamicAvatarEditorInput)
        // A null input, from absent arguments or an absent parcelable, is treated as invalid with
        // MetadataUnavailable, the same error the activity uses.
        val validation: VideoInputValidationResult =
            input?.let { videoInputValidator.validate(requireContext(), it) }
                ?: VideoInputValidationResult.Invalid(
                    DynamicAvatarEditorError.MetadataUnavailable
                )
        viewModel.onInputValidated(input, validation)
        // The frame extractors and the image writer exist only for valid input. The export and
        // write paths later treat a null one as a failure.
        if (validation is VideoInputValidationResult.Valid) {
            viewModel.attachWorkspace(editorWorkspace)
            viewModel.attachExtractor(
                FrameExtractor(
                    requireContext(),
                    FrameTempImageStore(requireContext(), rootDirectory = editorWorkspace.getFramesDirectory())
                )
            )
            frameExtractor = StaticAvatarFrameExtractor(requireContext())
            imageWriter = StaticAvatarImageWriter(requireContext())
        }
        // Invalid input is reported before any view exists.
        if (validation is VideoInputValidationResult.Invalid) {
            editorWorkspace.removeWorkspace()
            deliverError(validation.error)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val state: DynamicAvatarEditorShellState = viewModel.state
        val input: DynamicAvatarEditorInput? = state.input
        // A preview player is built only when the state has no error and has an input. The
        // controller is kept in playerController so callbacks and lifecycle observation reach it.
        // Preview failures go to onPreviewUnavailable.
        val previewPlayer: Player? = if (state.error == null && input != null) {
            DynamicAvatarPlayerController(
                requireContext(), input.sourceVideoUri, viewModel::onPreviewUnavailable
            ).also { playerController = it }.player
        } else {
            null
        }
        return ComposeView(requireContext()).apply {
            // Disposing with the view tree lifecycle ties the composition to this view, not to the
            // fragment.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // The state is read inside the composition rather than reusing the value captured
                // above, so each recomposition sees the current state.
                val currentState: DynamicAvatarEditorShellState = viewModel.state
                DynamicAvatarEditorScreen(
                    state = currentState,
                    player = previewPlayer,
                    onCropViewportCommitted = viewModel::updateCrop,
                    onCropDragActiveChanged = { pause: Boolean ->
                        if (pause) {
                            playerController?.pausePlayback()
                        } else {
                            seekPlayerToTimeRange()
                        }
                    },
                    onTimeRangeCommitted = { timeRange: TimeRangeState ->
                        viewModel.updateTimeRange(timeRange)
                        playerController?.playTimeRange(timeRange)
                    },
                    onTimelineInteractionStarted = { playerController?.pausePlayback() },
                    onTimelineViewportChanged = viewModel::commitTimelineViewport,
                    onExportClicked = this@DynamicAvatarEditorFragment::exportCurrentSelection,
                    onVideoBackClicked = this@DynamicAvatarEditorFragment::cancelEditing,
                    onStaticAvatarCandidateClicked = viewModel::selectStaticCandidate,
                    onStaticAvatarBackClicked = this@DynamicAvatarEditorFragment::backToVideoEditing,
                    onStaticAvatarConfirmClicked = this@DynamicAvatarEditorFragment::writeFinalStaticAvatar)
            }
        }
    }

    // Cancelling the running job makes its CancellationException handler clear the workspace. The
    // ViewModel then drops its workspace and frame paths. The controller reference is cleared
    // because it was built for this view.
    override fun onDestroyView() {
        exportJob?.cancel()
        viewModel.cleanupWorkspace()
        viewModel.clearFrameImagePaths()
        playerController = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The controller observes the view lifecycle, not the fragment lifecycle. A range already
        // held in the ViewModel, as after view recreation, starts playing straight away.
        playerController?.also {
            getViewLifecycleOwner().lifecycle.addObserver(it)
            viewModel.state.timeRange?.also(it::playTimeRange)
        }
        val fragment: DynamicAvatarEditorFragment = this
        val activity: ComponentActivity = requireActivity()
        // The callback is always enabled and is removed with the view, so while the view exists
        // system back goes through dispatchBackPress.
        activity.onBackPressedDispatcher.addCallback(
            getViewLifecycleOwner(), object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    fragment.dispatchBackPress()
                }
            })
    }

    private fun dispatchBackPress() {
        // Back from candidate selection returns to video editing. During export or candidate
        // generation it cancels the job. While a result is being returned it does nothing. In
        // VideoEditing and Error it cancels editing, which itself does nothing while a job is
        // active.
        when (viewModel.state.stage) {
            DynamicAvatarEditorStage.StaticAvatarSelecting -> backToVideoEditing()
            DynamicAvatarEditorStage.ExportingVideo, DynamicAvatarEditorStage.GeneratingStaticCandidates -> cancelExport()
            DynamicAvatarEditorStage.ReturningResult -> Unit
            else -> cancelEditing()
        }
    }

    private fun seekPlayerToTimeRange() {
        viewModel.state.timeRange?.also { playerController?.playTimeRange(it) }
    }

    // Posts the error bundle to the parent. In finishing mode it also sets RESULT_CANCELED with
    // the error intent and finishes the activity.
    private fun deliverError(error: DynamicAvatarEditorError) {
        parentFragmentManager.setFragmentResult(
            RESULT_REQUEST_KEY, DynamicAvatarEditorFragmentResultContract.errorToBundle(error)
        )
        if (isFinishActivityOnResult) {
            requireActivity().setResult(Activity.RESULT_CANCELED, DynamicAvatarEditor.createErrorIntent(error))
            requireActivity().finish()
        }
    }

    // Success counterpart of deliverError, using RESULT_OK and the result intent.
    private fun deliverResult(result: DynamicAvatarEditResult) {
        parentFragmentManager.setFragmentResult(
            RESULT_REQUEST_KEY, DynamicAvatarEditorFragmentResultContract.resultToBundle(result)
        )
        if (isFinishActivityOnResult) {
            requireActivity()
                .setResult(Activity.RESULT_OK, DynamicAvatarEditor.createResultIntent(result))
            requireActivity().finish()
        }
    }

    // Clearing the cache stops hasCachedResult from blocking the next export and stops an old
    // result from being re-delivered after a new export.
    private fun backToVideoEditing() {
        if (viewModel.state.stage == DynamicAvatarEditorStage.ReturningResult) return
        if (exportJob != null && exportJob!!.isActive) return
        finalResultCache.clear()
        viewModel.returnToVideoEditing()
        seekPlayerToTimeRange()
    }

    private fun writeFinalStaticAvatar() {
        if (exportJob != null && exportJob!!.isActive) return
        val input: DynamicAvatarEditorInput? = viewModel.state.input
        val sourceVideoUri: Uri? = viewModel.state.outputVideoUri
        val outputSize: DynamicAvatarOutputSize? = viewModel.state.outputSize
        val candidate: StaticAvatarCandidate? =
            viewModel.state.staticAvatarSelectionState?.selectedCandidate
        // Any missing piece, such as no exported video, no output size or no selected candidate,
        // ends as StaticAvatarGenerationFailed instead of a partial result.
        if (input == null || sourceVideoUri == null || outputSize == null || candidate == null) {
            reportStaticAvatarFailure()
            return
        }

        // A candidate confirmed before gets its stored result again, with no write and no
        // workspace cleanup.
        val cachedResult = finalResultCache.findResult(candidate)
        if (cachedResult != null) {
            deliverResult(cachedResult)
            return
        }
        val currentWorkspace: EditorWorkspace? = workspace
        val writer: StaticAvatarImageWriter? = imageWriter
        if (currentWorkspace == null || writer == null) {
            reportStaticAvatarFailure()
            return
        }
        // Launched in the view lifecycle scope, so destroying the view cancels the write.
        exportJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                val finalResult: StaticAvatarFinalImageResult =
                    writer.writeFinalStaticAvatar(candidate, outputSize, currentWorkspace)
                when (finalResult) {
                    is StaticAvatarFinalImageResult.Success -> {
                        val staticFile: File = finalResult.finalStaticAvatarFile
                        // The exported video and the still must both still exist on disk before
                        // share URIs are made. Either one missing counts as a failure.
                        if (!currentWorkspace.getCurrentVideoFile().exists() || !staticFile.exists()) {
                            reportStaticAvatarFailure()
                            return@launch
                        }
                        val returnedStaticUri: Uri =
                            currentWorkspace.getShareUri(requireContext(), staticFile)
                        // The finishing flag is read once. It is passed to requestReturnResult and
                        // then chooses deleteUnusedFiles in finishing mode or cleanupAfterExport
                        // otherwise, each given the current video file and the still.
                        val deleteWorkspaceAfterResult: Boolean = isFinishActivityOnResult
                        viewModel.requestReturnResult(deleteWorkspaceAfterResult)
                        if (deleteWorkspaceAfterResult) {
                            currentWorkspace.deleteUnusedFiles(
                                currentWorkspace.getCurrentVideoFile(),
                                staticFile
                            )
                        } else {
                            currentWorkspace.cleanupAfterExport(
                                currentWorkspace.getCurrentVideoFile(),
                                staticFile
                            )
                        }
                        // Pairs the original source URI, the exported video URI read from state,
                        // and the still's share URI.
                        val result = DynamicAvatarEditResult(
                            input.sourceVideoUri, sourceVideoUri, returnedStaticUri
                        )
                        // Stored before delivery, so a repeated confirmation of this candidate
                        // re-delivers the same result.
                        finalResultCache.store(candidate, result)
                        deliverResult(result)
                    }

                    is StaticAvatarFinalImageResult.Failure -> {
                        viewModel.onStaticAvatarGenerationFailed()
                        deliverError(finalResult.error)
                    }
                }
            } catch (e: CancellationException) {
                currentWorkspace.clearWorkspace()
            } catch (e: Throwable) {
                reportStaticAvatarFailure()
            }
        }
    }

    private fun cancelEditing() {
        if (exportJob != null && exportJob!!.isActive) return
        viewModel.onUserCanceled()
        deliverError(DynamicAvatarEditorError.UserCanceled)
    }

    // Cancellation does not wait for the job. Its CancellationException handler clears the
    // workspace while UserCanceled is posted right away.
    private fun cancelExport() {
        exportJob?.cancel()
        exportJob = null
        viewModel.onUserCanceled()
        deliverError(DynamicAvatarEditorError.UserCanceled)
    }

    private fun exportCurrentSelection() {
        val state: DynamicAvatarEditorShellState = viewModel.state
        // After a still has been delivered, the cached result blocks a new export until
        // backToVideoEditing clears the cache.
        if (state.stage == DynamicAvatarEditorStage.ReturningResult
            || finalResultCache.hasCachedResult()
        ) return
        if (exportJob != null && exportJob!!.isActive) return
        playerController?.pausePlayback()
        val input: DynamicAvatarEditorInput? = state.input
        val timeRange: TimeRangeState? = state.timeRange
        val cropRect: CropRectRatio? = state.cropRectRatio
        val metadata: VideoInputMetadata? = state.metadata
        val currentWorkspace: EditorWorkspace? = workspace
        val extractor: StaticAvatarFrameExtractor? = frameExtractor
        // Any missing piece, including the extractor absent for invalid input, ends as
        // ExportFailed before the workspace changes.
        if (input == null || timeRange == null || cropRect == null || metadata == null || currentWorkspace == null || extractor == null) {
            finishExportFailed()
            return
        }
        // The output size comes from the display-normalized source size and the crop ratio. Any
        // exception from the policy ends as ExportFailed before a new generation starts.
        val outputSize = try {
            DynamicAvatarOutputSizePolicy.toOutputSize(
                DisplayNormalizedSourceDimensions(metadata.widthPx, metadata.heightPx), cropRect
            )
        } catch (e: Throwable) {
            finishExportFailed()
            return
        }
        // The output path is taken only after the workspace has started its new generation.
        currentWorkspace.startNewGeneration()
        val output: File = currentWorkspace.getOutputVideoFile()
        viewModel.startExporting()
        exportJob = viewLifecycleOwner.lifecycleScope.launch {
            try {
                DynamicAvatarTransformer(requireContext())
                .export(DynamicAvatarExportRequest(input.sourceVideoUri, output, timeRange, cropRect))
                // The exported file is handed on as a share URI, both to the ViewModel state and
                // to the candidate extractor.
                val staticSourceUri: Uri = currentWorkspace.getShareUri(requireContext(), output)
                viewModel.beginStaticCandidateGeneration(
                    staticSourceUri, outputSize
                )
                val candidateResult: StaticAvatarCandidateResult =
                    extractor.extractCandidates(staticSourceUri, currentWorkspace)
                when (candidateResult) {
                    is StaticAvatarCandidateResult.Success -> {
                        viewModel.showStaticCandidates(candidateResult.candidates)
                        // showStaticCandidates can leave an error in the state. That case is then
                        // reported as FrameExtractionFailed.
                        if (viewModel.state.error != null) {
                            deliverError(DynamicAvatarEditorError.FrameExtractionFailed)
                        }
                    }

                    is StaticAvatarCandidateResult.Failure -> {
                        viewModel.onFrameExtractionFailed()
                        deliverError(candidateResult.error)
                    }
                }
            } catch (e: CancellationException) {
                currentWorkspace.clearWorkspace()
            } catch (e: Throwable) {
                // Any other throwable from the export, the URI lookup or the extraction is
                // reported as ExportFailed.
                viewModel.onExportFailed(); deliverError(DynamicAvatarEditorError.ExportFailed)
            }
        }
    }

    // Used for failures found before the export job starts.
    private fun finishExportFailed() {
        viewModel.onExportFailed()
        deliverError(DynamicAvatarEditorError.ExportFailed)
    }

    private fun reportStaticAvatarFailure() {
        viewModel.onStaticAvatarGenerationFailed()
        deliverError(DynamicAvatarEditorError.StaticAvatarGenerationFailed)
    }

    companion object {
        private const val ARG_FINISH_ACTIVITY_ON_RESULT: String = "dynamic_avatar_editor_finish_activity_on_result"
        /**
         * Successes and errors are both posted to the parent fragment manager under this one key.
         */
        private const val RESULT_REQUEST_KEY: String = "com.bralefen.dynamicavatar.editor.fragment_result.REQUEST"

        /**
         * finishActivityOnResult defaults to false, so an embedding host gets only the fragment
         * result. The input key must match the one the readers above use.
         */
        fun newInstance(
            input: DynamicAvatarEditorInput, finishActivityOnResult: Boolean = false
        ): DynamicAvatarEditorFragment {
            return DynamicAvatarEditorFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("dynamic_avatar_editor_input", input)
                    putBoolean(
                        ARG_FINISH_ACTIVITY_ON_RESULT,
                        finishActivityOnResult
                    )
                }
            }
        }
    }
}
