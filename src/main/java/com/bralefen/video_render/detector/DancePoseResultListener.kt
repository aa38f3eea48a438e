/*
 * Callback for pose results, which may be null; a lambda can implement it.
 */
package com.bralefen.video_render.detector

import com.CybeNix.entry.inference.HJInferencePoseResult

fun interface DancePoseResultListener {
    fun onPoseResult(result: HJInferencePoseResult?)
}
