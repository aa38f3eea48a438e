/*
 * Connects camera frames, face detection and audio to at most one MultimodalSingingDetector at a
 * time, with all shared fields guarded by a single lock. setDetectionEnabled builds and starts a
 * detector only when none exists and the adapter is not released; release ends the adapter
 * permanently. Push and reset calls read the current detector under the lock and call it outside
 * the lock, returning -31004 when there is none. Detector events go through a generation check, so
 * events from a replaced or released detector never reach the listener.
 */
package com.bralefen.video_render.detector

import android.graphics.PointF
import com.bribenor.Detector.DetectorUtils
import com.bribenor.FaceUBaseSurface
import java.io.Closeable
import java.nio.ByteBuffer

/**
 * Camera frame adapter for the singing detector.
 *
 * Each started detector gets a new generation; events from a replaced or
 * released detector are not forwarded to the listener.
 */
internal class MultimodalSingingCameraAdapter(
    private val rawRgbRegistrationChanged: Runnable,
) {
    interface Controller {
        fun setMultimodalSingingDetectionEnabled(
            enabled: Boolean,
            modelDirectory: String?,
            modelUsage: Closeable?,
        )

        fun setMultimodalSingingDetectionListener(
            listener: MultimodalSingingDetector.Listener?,
        )

        fun pushMultimodalSingingAudio(
            buffer: ByteBuffer?,
            size: Int,
            samples: Int,
            sampleBytes: Int,
            channels: Int,
            sampleRate: Int,
            sampleFmt: Int,
            timestampMs: Long,
        ): Int

        fun resetMultimodalSingingInput(reason: String)
    }

    private val lock = Any()
    /**
     * Only video push results are recorded here; audio pushes are not tracked.
     */
    private val healthTracker = MultimodalSingingInputHealthTracker("video")
    /**
     * One-element array reused by every detectFace call, so the returned face is always this same
     * element.
     */
    private val faceInfos = arrayOf(FaceUBaseSurface.FaceUFaceInfo())
    private var detector: MultimodalSingingDetector? = null
    private var listener: MultimodalSingingDetector.Listener? = null
    /**
     * Bumped for each new detector and again on release; event forwarding compares against it.
     */
    private var generation = 0L
    private var released = false

    /**
     * True only before release and while the current detector reports ready.
     */
    val isDetecting: Boolean
        get() = synchronized(lock) { !released && detector?.isReady() == true }

    fun detectFace(faceDetector: DetectorUtils.RIFaceDetectorInterface): FaceUBaseSurface.FaceUFaceInfo? {
        // Only index 0 is read, and a negative status or an undetected face yields null.
        val status = faceDetector.getRIFacesInfo(-1L, faceInfos, false)
        val face = faceInfos[0].takeIf { status >= 0 && it.mDetected }
        // The detector is read under the lock but called outside it; with no detector the record
        // is skipped.
        synchronized(lock) { detector }?.recordFaceDetection(status, face != null)
        return face
    }

    fun setDetectionListener(listener: MultimodalSingingDetector.Listener?) {
        synchronized(lock) {
            this.listener = listener
        }
    }

    fun setDetectionEnabled(
        modelDirectory: String?,
        modelUsage: Closeable?,
    ) {
        // This call owns modelUsage: it is closed here if the adapter is released, if a detector
        // already exists, or if construction throws; otherwise it is handed to start.
        val readyDetector = synchronized(lock) {
            if (released) {
                DanceDetector.closeQuietly(modelUsage)
                return
            }
            // A second enable while a detector is active changes nothing except closing the extra
            // modelUsage.
            if (detector != null) {
                DanceDetector.closeQuietly(modelUsage)
                return
            }
            // The new generation is committed only after construction succeeds, so a throwing
            // constructor leaves generation and detector unchanged.
            val nextGeneration = generation + 1L
            val nextDetector = try {
                MultimodalSingingDetector()
            } catch (t: Throwable) {
                DanceDetector.closeQuietly(modelUsage)
                throw t
            }
            nextDetector.setListener(object : MultimodalSingingDetector.Listener {
                override fun onState(state: Int, errorCode: Int, detectorGeneration: Long) {
                    // States 0, 2 and 3 fire the registration callback before the currency check,
                    // so it runs even for a stale detector.
                    if (
                        state == 0 ||
                        state == 2 ||
                        state == 3
                    ) {
                        rawRgbRegistrationChanged.run()
                    }
                    // For example, release raises generation from 1 to 2, and the old detector's
                    // later events find a mismatch and are dropped.
                    getListenerIfCurrent(nextDetector, nextGeneration)
                        ?.onState(state, errorCode, detectorGeneration)
                }

                override fun onResult(result: MultimodalSingingResultSnapshot) {
                    getListenerIfCurrent(nextDetector, nextGeneration)?.onResult(result)
                }
            })
            generation = nextGeneration
            detector = nextDetector
            nextDetector
        }
        // start runs outside the lock so model loading does not block other callers.
        readyDetector.start(modelDirectory, modelUsage)
    }

    fun pushFrame(
        buffer: ByteBuffer?,
        width: Int,
        height: Int,
        points: Array<PointF>?,
        faceDetectionWidth: Int,
        faceDetectionHeight: Int,
        faceScale: Float,
        rotation: Int,
        frontCamera: Boolean,
    ): Int {
        // -31004 is returned whenever no detector is set, including after release.
        val readyDetector = synchronized(lock) { detector } ?: return -31004
        // The push result is passed on unchanged after being recorded.
        return readyDetector.pushVideoFrame(
            buffer,
            width,
            height,
            points,
            faceDetectionWidth,
            faceDetectionHeight,
            faceScale,
            rotation,
            frontCamera,
        ).also(healthTracker::recordPushResult)
    }

    fun pushAudioSamples(
        buffer: ByteBuffer?,
        size: Int,
        samples: Int,
        sampleBytes: Int,
        channels: Int,
        sampleRate: Int,
        sampleFmt: Int,
        timestampMs: Long,
    ): Int {
        val readyDetector = synchronized(lock) { detector } ?: return -31004
        return readyDetector.pushAudioFrame(
            buffer,
            size,
            samples,
            sampleBytes,
            channels,
            sampleRate,
            sampleFmt,
            timestampMs,
        )
    }

    fun resetInput(reason: String) {
        // Without a detector the reset request is silently ignored.
        synchronized(lock) { detector }?.requestReset(reason)
    }

    fun release(notifyDisabled: Boolean) {
        val state = synchronized(lock) {
            // Later calls return immediately, so the callback, close and notification happen at
            // most once.
            if (released) return
            released = true
            // The bump makes getListenerIfCurrent reject events from the old detector, even ones
            // already in flight.
            generation += 1L
            // Detector and listener are captured so they can be used after the lock is dropped;
            // the listener is captured only when notifyDisabled is true.
            val value = ReleaseState(
                detector = detector,
                listener = if (notifyDisabled) listener else null,
                generation = generation,
            )
            detector = null
            listener = null
            value
        }
        // The callback, close and notification run outside the lock; the captured listener
        // receives state 0, error 0 and the new generation.
        rawRgbRegistrationChanged.run()
        state.detector?.close()
        state.listener?.onState(0, 0, state.generation)
    }

    /**
     * Returns the listener only while the given detector and generation are still
     * current and the adapter is not released.
     */
    private fun getListenerIfCurrent(
        expectedDetector: MultimodalSingingDetector,
        expectedGeneration: Long,
    ): MultimodalSingingDetector.Listener? =
        synchronized(lock) {
            // The detector check uses reference identity, so only the exact instance created with
            // this generation qualifies.
            if (released || detector !== expectedDetector || generation != expectedGeneration) {
                null
            } else {
                listener
            }
        }

    /**
     * Snapshot taken under the lock for the work release does after leaving it.
     */
    private data class ReleaseState(
        val detector: MultimodalSingingDetector?,
        val listener: MultimodalSingingDetector.Listener?,
        val generation: Long,
    )
}
