/*
 * Pulls still frames from a video so one can be chosen as a static avatar. extractCandidates opens
 * a retriever, reads the duration, takes sample timestamps from StaticAvatarTimestampPolicy and
 * hands each to captureFrame. captureFrame grabs the closest frame, writes it as a JPEG into the
 * workspace and returns a candidate pointing at that file. Every failure other than cancellation
 * ends as FrameExtractionFailed.
 */
package com.bralefen.dynamicavatar.editor.staticavatar

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri

import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError
import com.bralefen.dynamicavatar.editor.export.EditorWorkspace

import java.io.File
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Extracts static-avatar candidate frames from a video URI.
 */
public class StaticAvatarFrameExtractor internal constructor(
    private val dispatcher: CoroutineDispatcher,
    private val retrieverFactory: () -> StaticAvatarFrameRetriever,
    private val candidateUriFactory: (File) -> Uri
) {
    /**
     * Binds the retriever to the application context and maps each written candidate file to a
     * file URI.
     */
    public constructor(
        context: Context,
        dispatcher: CoroutineDispatcher = Dispatchers.Default
    ) : this(
        dispatcher = dispatcher,
        retrieverFactory = { AndroidStaticAvatarFrameRetriever(context.applicationContext) },
        candidateUriFactory = { file -> Uri.fromFile(file) }
    )

    /**
     * Extracts candidates from [inputUri] into [workspace]; fails when more than five frames
     * cannot be captured or no frame could be captured at all.
     */
    internal suspend fun extractCandidates(
        inputUri: Uri,
        workspace: EditorWorkspace
    ): StaticAvatarCandidateResult = withContext(dispatcher) {
        // A new retriever for each call; the finally block releases it on every exit and ignores
        // any release error.
        val retriever = retrieverFactory()
        try {
            retriever.setDataSource(inputUri)
            val durationMs = retriever.extractDurationMs()
                ?: return@withContext frameExtractionFailure()
            // A missing, non-numeric, zero or negative duration ends extraction before any frame
            // is read.
            if (durationMs <= 0) return@withContext frameExtractionFailure()

            val timestamps = StaticAvatarTimestampPolicy.sampleTimestamps(durationMs)
            if (timestamps.isEmpty()) return@withContext frameExtractionFailure()

            val candidates = ArrayList<StaticAvatarCandidate>()
            var failedFrameCount = 0
            // Up to five failed frames are skipped; the sixth aborts everything, so no candidates
            // are returned. With ten timestamps and four failures, six candidates remain.
            for ((index, timestampMs) in timestamps.withIndex()) {
                // Stops between frames once the caller is cancelled.
                currentCoroutineContext().ensureActive()
                val candidate = captureFrame(retriever, workspace, index, timestampMs)
                if (candidate == null) {
                    failedFrameCount += 1
                    if (failedFrameCount > 5) return@withContext frameExtractionFailure()
                } else {
                    candidates += candidate
                }
            }
            // Reached when every frame failed without passing the limit, for example three
            // timestamps that all fail.
            if (candidates.isEmpty()) {
                frameExtractionFailure()
            } else {
                StaticAvatarCandidateResult.Success(candidates.sortedBy { it.timestampMs })
            }
        } catch (cancellation: CancellationException) {
            // Rethrown so the catch-all below does not turn cancellation into a failure result.
            throw cancellation
        } catch (error: Throwable) {
            // Also catches CandidateWriteException from captureFrame, so a failed write fails the
            // whole extraction.
            frameExtractionFailure()
        } finally {
            runCatching { retriever.release() }
        }
    }

    /**
     * Returns null only when the retriever throws or yields no bitmap; write errors propagate
     * instead of counting as a skipped frame.
     */
    private fun captureFrame(
        retriever: StaticAvatarFrameRetriever,
        workspace: EditorWorkspace,
        index: Int,
        timestampMs: Long
    ): StaticAvatarCandidate? {
        val bitmap = runCatching {
            // Converts milliseconds to microseconds (1500 ms becomes 1,500,000 µs) and asks for
            // the closest frame.
            retriever.getFrameAt(
                timeUs = timestampMs * 1_000L,
                option = MediaMetadataRetriever.OPTION_CLOSEST
            )
        }.getOrNull() ?: return null
        try {
            // The sample index, not the timestamp, selects the workspace file.
            val outputFile = workspace.getCandidateFile(index)
            val didWrite = bitmap.compressToFile(Bitmap.CompressFormat.JPEG, 100, outputFile)
            if (!didWrite) throw CandidateWriteException()
            return StaticAvatarCandidate(
                timestampMs = timestampMs,
                imageUri = candidateUriFactory(outputFile)
            )
        } finally {
            // Recycled whether or not the write succeeded; the candidate refers to the file, not
            // the bitmap.
            bitmap.recycle()
        }
    }

    private fun frameExtractionFailure(): StaticAvatarCandidateResult.Failure =
        StaticAvatarCandidateResult.Failure(DynamicAvatarEditorError.FrameExtractionFailed)

    private companion object;

    /**
     * Adapts MediaMetadataRetriever to StaticAvatarFrameRetriever, wrapping each returned frame in
     * a bitmap handle.
     */
    private class AndroidStaticAvatarFrameRetriever(
        private val context: Context,
        private val retriever: MediaMetadataRetriever = MediaMetadataRetriever()
    ) : StaticAvatarFrameRetriever {
        override fun setDataSource(outputVideoUri: Uri) {
            retriever.setDataSource(context, outputVideoUri)
        }

        /**
         * Duration metadata comes as a string; a missing or non-numeric value yields null.
         */
        override fun extractDurationMs(): Long? =
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                ?.toLongOrNull()

        override fun getFrameAt(timeUs: Long, option: Int): StaticAvatarBitmapHandle? =
            retriever.getFrameAtTime(timeUs, option)?.let(::AndroidStaticAvatarBitmapHandle)

        override fun release() {
            retriever.release()
        }
    }

    /**
     * Thrown when compress reports false, so the write failure reaches extractCandidates's
     * catch-all.
     */
    private class CandidateWriteException : RuntimeException()
}
