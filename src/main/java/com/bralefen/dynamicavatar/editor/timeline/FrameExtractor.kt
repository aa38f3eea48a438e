/*
 * Builds JPEG thumbnails for a window of timeline ticks from one video source, reusing files
 * already in the temp store. extractWindow runs on the injected dispatcher, clamps the window to
 * the tick list and makes one retriever per call. It sets that retriever's source once and
 * extracts the ticks in order, then releases it. extractFrame first checks the store by source URI
 * and tick start; on a miss it grabs the closest frame and writes it to the store's file for that
 * key. A missing bitmap or a failure gives a frame with a null file, but cancellation is rethrown.
 */
package com.bralefen.dynamicavatar.editor.timeline

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class FrameExtractor(
    private val tempImageStore: FrameTempImageStore,
    private val dispatcher: CoroutineDispatcher,
    private val retrieverFactory: () -> TimelineFrameRetriever,
) {
    /**
     * Wraps the application context in a factory, so each extractWindow call gets a fresh
     * AndroidTimelineFrameRetriever.
     */
    @Suppress("unused")
    constructor(
        context: Context,
        tempImageStore: FrameTempImageStore,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
    ) : this(
        tempImageStore = tempImageStore,
        dispatcher = dispatcher,
        retrieverFactory = {
            val appContext = context.applicationContext
            AndroidTimelineFrameRetriever(appContext)
        },
    )

    suspend fun extractWindow(
        sourceUri: Uri,
        ticks: List<FrameTimelineTick>,
        window: FrameTimelineWindow,
    ): FrameExtractionWindowResult = withContext(dispatcher) {
        // Clamping keeps subList in bounds: with 10 ticks, a window of 8..15 becomes 8..10, and a
        // start of 12 becomes 10..10, an empty list. An end below the start is raised to the
        // start.
        val startIndex = window.startTickIndex.coerceIn(0, ticks.size)
        val endIndexExclusive = window.endTickIndexExclusive.coerceIn(startIndex, ticks.size)
        val windowTicks = ticks.subList(startIndex, endIndexExclusive)
        val frames = ArrayList<ExtractedFrame>(windowTicks.size)
        // The retriever exists only for this call and is released in finally, even when setSource,
        // extraction or cancellation throws.
        val retriever = retrieverFactory()
        try {
            retriever.setSource(sourceUri)
            windowTicks.forEach { tick ->
                currentCoroutineContext().ensureActive()
                frames += extractFrame(
                    sourceUri = sourceUri,
                    tick = tick,
                    retriever = retriever,
                )
            }
        } finally {
            retriever.release()
        }
        // Frames match windowTicks one for one, in order, with failed ticks holding a null file.
        FrameExtractionWindowResult(
            window = window,
            frames = frames,
        )
    }

    private fun extractFrame(
        sourceUri: Uri,
        tick: FrameTimelineTick,
        retriever: TimelineFrameRetriever,
    ): ExtractedFrame {
        // The key is the URI's string form plus the tick start, so the same tick of the same
        // source maps to the same file.
        val cacheKey = sourceUri.cacheKeyOf(tickStartMs = tick.startMs)
        tempImageStore.getCachedFile(cacheKey)?.let { cachedFile ->
            return ExtractedFrame(
                tick = tick,
                file = cachedFile,
            )
        }

        return try {
            // The tick start is converted to microseconds, so 1500 ms becomes 1_500_000. A null
            // bitmap yields a frame with no file.
            val bitmap = retriever.getFrame(
                timeUs = tick.startMs * 1000L,
                option = MediaMetadataRetriever.OPTION_CLOSEST,
            ) ?: return ExtractedFrame(tick = tick, file = null)
            try {
                val outputFile = tempImageStore.getFileForKey(cacheKey)
                bitmap.saveToFile(
                    destination = outputFile,
                    format = Bitmap.CompressFormat.JPEG,
                    quality = 82,
                )
                ExtractedFrame(
                    tick = tick,
                    file = outputFile,
                )
            } finally {
                // Runs after the save attempt whether or not it succeeded, so the bitmap is freed
                // on both paths.
                bitmap.recycle()
            }
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being caught below as
            // a null frame.
            throw e
        } catch (e: Throwable) {
            ExtractedFrame(
                tick = tick,
                file = null,
            )
        }
    }

    companion object
}
