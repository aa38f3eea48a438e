/*
 * Supplies nullable user, session and music identifiers and the camera effect widget.
 */
package com.bralefen.live.dance

import com.bralefen.video_render.widget.LiveCameraEffectWidget

interface DanceRecognitionSessionProvider {
    val uid: String?
    val sessionId: String?
    val musicId: String?
    val cameraEffectWidget: LiveCameraEffectWidget?
}
