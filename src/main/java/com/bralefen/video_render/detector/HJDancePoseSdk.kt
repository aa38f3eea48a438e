/*
 * Implements DancePoseSdk by delegating every call to one HJInferencePoseJni created with the
 * object. Native return codes are passed back unchanged.
 */
package com.bralefen.video_render.detector

import com.CybeNix.entry.inference.HJInferencePoseJni
import com.CybeNix.entry.inference.HJInferencePoseOption
import com.CybeNix.entry.inference.HJInferencePoseResult
import java.nio.ByteBuffer

internal class HJDancePoseSdk : DancePoseSdk {

    private val inferenceJni = HJInferencePoseJni()

    override fun initialize(
        option: HJInferencePoseOption,
        listener: DancePoseResultListener,
    ): Int {
        // Each native result, including null, is forwarded to the listener as is.
        return inferenceJni.init(option) { result ->
            listener.onPoseResult(result)
        }
    }

    override fun processFrame(
        buffer: ByteBuffer,
        width: Int,
        height: Int,
    ): Int {
        // The last argument is a fixed 5 for every frame.
        return inferenceJni.process(buffer, width, height, 5)
    }

    override fun release() {
        inferenceJni.done()
    }
}
