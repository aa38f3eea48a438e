/*
 * Supplies a live session's identifiers and camera effect widget, any of which may be null.
 */
package com.bralefen.live.multimodal

import com.bralefen.video_render.widget.LiveCameraEffectWidget

interface MultimodalSingingSessionProvider {
    val sessionId: String?
    val uid: String?
    val cameraEffectWidget: LiveCameraEffectWidget?
}
