/*
 * Pose engine contract: initialize with options and a listener, push frames, then release;
 * initialize and processFrame return Int codes.
 */
package com.bralefen.video_render.detector

import com.CybeNix.entry.inference.HJInferencePoseOption
import java.nio.ByteBuffer

interface DancePoseSdk {
    fun initialize(
        option: HJInferencePoseOption,
        listener: DancePoseResultListener,
    ): Int

    fun processFrame(
        buffer: ByteBuffer,
        width: Int,
        height: Int,
    ): Int

    fun release()
}
