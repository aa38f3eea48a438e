package com.bralefen.video_render.detector

/** A face point in raw-frame pixels. */
data class SingingFacePoint(
    val x: Float,
    val y: Float,
)
