package com.bralefen.video_render.detector

/**
 * A face in raw-frame pixels: its bounding box (minX, minY, width, height), the x and y of its
 * landmarks (eyes, mouth, nose, chin in MultimodalSingingFaceMapper's order) and the frame
 * rotation in degrees, 0 to 359.
 */
class SingingFaceCoordinates(
    val minX: Float,
    val minY: Float,
    val width: Float,
    val height: Float,
    val landmarkX: FloatArray,
    val landmarkY: FloatArray,
    val rotation: Int,
)
