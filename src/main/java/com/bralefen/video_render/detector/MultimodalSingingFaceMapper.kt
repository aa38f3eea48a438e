/*
 * Turns 95 detector points into a bounding box and five landmarks in raw-frame coordinates,
 * multiplying each point by scale. toMappedFace converts PointF input, calls toFaceCoordinates and
 * copies the result into an HJSingingFaceInfo. Any bad dimension, null point, non-finite value or
 * point outside the frame yields null instead of a partial face. With the policies fixed at
 * SOURCE_COORDINATES and SOURCE_ROTATION, x is never mirrored and rotation is only wrapped into
 * 0..359.
 */
package com.bralefen.video_render.detector

import android.graphics.PointF
import com.CybeNix.entry.inference.HJSingingFaceInfo

object MultimodalSingingFaceMapper {
    private enum class FrontCameraMirrorPolicy {
        SOURCE_COORDINATES,
        MIRROR_X,
    }

    private enum class FrontCameraRotationPolicy {
        SOURCE_ROTATION,
        REVERSE_ROTATION,
    }

    private val mirrorPolicy = FrontCameraMirrorPolicy.SOURCE_COORDINATES
    private val rotationPolicy = FrontCameraRotationPolicy.SOURCE_ROTATION

    fun toFaceCoordinates(
        points: Array<SingingFacePoint?>?,
        faceDetectionWidth: Int,
        faceDetectionHeight: Int,
        scale: Float,
        rawWidth: Int,
        rawHeight: Int,
        rotation: Int,
        frontCamera: Boolean,
    ): SingingFaceCoordinates? {
        // Only indices 0..94 are read; further points are ignored.
        if (points == null || points.size < 95) return null
        // Both face detection sizes must be positive even though neither enters the arithmetic;
        // scale must be finite and above zero.
        if (faceDetectionWidth <= 0 || faceDetectionHeight <= 0 ||
            rawWidth <= 0 || rawHeight <= 0 || scale.isInfinite() || scale.isNaN() || scale <= 0f
        ) {
            return null
        }

        // Infinite seeds let the first valid point set all four extremes.
        var minX = Float.POSITIVE_INFINITY
        var minY = Float.POSITIVE_INFINITY
        var maxX = Float.NEGATIVE_INFINITY
        var maxY = Float.NEGATIVE_INFINITY
        for (index in 0 until 95) {
            // Checking every index here guarantees the requireNotNull calls below, all under 95,
            // cannot throw.
            val sourcePoint = points[index] ?: return null
            val point = SingingFacePoint(
                sourcePoint.x * scale,
                sourcePoint.y * scale,
            ).mirrorPoint(rawWidth, frontCamera)
            // Bounds are inclusive, so a point exactly at rawWidth or rawHeight passes.
            if (!point.isWithinBounds(rawWidth, rawHeight)) return null
            minX = minOf(minX, point.x)
            minY = minOf(minY, point.y)
            maxX = maxOf(maxX, point.x)
            maxY = maxOf(maxY, point.y)
        }

        // Example: source x from 10 to 30 at scale 2 gives minX 20 and width 40.
        val width = maxX - minX
        val height = maxY - minY
        // All points sharing one x or one y make a zero-size box, which is rejected.
        if (width <= 0f || height <= 0f) return null

        // Averaging before scaling equals averaging the scaled points; midpoint(66, 66) is simply
        // point 66 scaled.
        fun midpoint(first: Int, second: Int): SingingFacePoint {
            val firstPoint = requireNotNull(points[first])
            val secondPoint = requireNotNull(points[second])
            return SingingFacePoint(
                (firstPoint.x + secondPoint.x) * 0.5f * scale,
                (firstPoint.y + secondPoint.y) * 0.5f * scale,
            )
        }

        fun scalePoint(index: Int): SingingFacePoint {
            val point = requireNotNull(points[index])
            return SingingFacePoint(point.x * scale, point.y * scale)
        }

        // Landmark order is fixed and becomes the order of landmarkX and landmarkY: 39/45
        // midpoint, 51/57 midpoint, 66, 75, 81.
        val landmarks = arrayOf(
            midpoint(39, 45),
            midpoint(51, 57),
            midpoint(66, 66),
            scalePoint(75),
            scalePoint(81),
        ).map { it.mirrorPoint(rawWidth, frontCamera) }
        // Every landmark must also lie inside the raw frame.
        if (landmarks.any { !it.isWithinBounds(rawWidth, rawHeight) }) return null
        return SingingFaceCoordinates(
            minX = minX,
            minY = minY,
            width = width,
            height = height,
            landmarkX = FloatArray(landmarks.size) { index ->
                landmarks[index].x
            },
            landmarkY = FloatArray(landmarks.size) { index ->
                landmarks[index].y
            },
            rotation = normalizeRotation(rotation, frontCamera),
        )
    }

    fun toMappedFace(
        points: Array<out PointF?>?,
        faceDetectionWidth: Int,
        faceDetectionHeight: Int,
        scale: Float,
        rawWidth: Int,
        rawHeight: Int,
        rotation: Int,
        frontCamera: Boolean,
    ): MappedSingingFace? {
        // Null entries stay null so toFaceCoordinates rejects them.
        val sourcePoints = points?.map { point ->
            point?.let { SingingFacePoint(it.x, it.y) }
        }?.toTypedArray()
        val coordinates = toFaceCoordinates(
            points = sourcePoints,
            faceDetectionWidth = faceDetectionWidth,
            faceDetectionHeight = faceDetectionHeight,
            scale = scale,
            rawWidth = rawWidth,
            rawHeight = rawHeight,
            rotation = rotation,
            frontCamera = frontCamera,
        ) ?: return null
        return MappedSingingFace(
            face = HJSingingFaceInfo().apply {
                x = coordinates.minX
                y = coordinates.minY
                width = coordinates.width
                height = coordinates.height
                pointX = coordinates.landmarkX
                pointY = coordinates.landmarkY
            },
            rotation = coordinates.rotation,
        )
    }

    private fun SingingFacePoint.isWithinBounds(rawWidth: Int, rawHeight: Int): Boolean {
        return !x.isInfinite() &&
            !x.isNaN() &&
            !y.isInfinite() &&
            !y.isNaN() &&
            x in 0f..rawWidth.toFloat() &&
            y in 0f..rawHeight.toFloat()
    }

    /**
     * Example: 450 becomes 90 and -90 becomes 270; reversed, 90 becomes -90 and then 270.
     */
    private fun normalizeRotation(rotation: Int, frontCamera: Boolean): Int {
        val transformed = if (isRotationReversed(frontCamera)) {
            -(rotation % 360)
        } else {
            rotation % 360
        }
        return if (transformed < 0) transformed + 360 else transformed
    }

    private fun isMirrored(frontCamera: Boolean): Boolean {
        return frontCamera && mirrorPolicy == FrontCameraMirrorPolicy.MIRROR_X
    }

    private fun isRotationReversed(frontCamera: Boolean): Boolean {
        return frontCamera && rotationPolicy == FrontCameraRotationPolicy.REVERSE_ROTATION
    }

    /**
     * Mirroring reflects x across rawWidth, e.g. 100 in a 720-wide frame becomes 620.
     */
    private fun SingingFacePoint.mirrorPoint(
        rawWidth: Int,
        frontCamera: Boolean,
    ): SingingFacePoint {
        return if (isMirrored(frontCamera)) {
            SingingFacePoint(rawWidth - x, y)
        } else {
            SingingFacePoint(x, y)
        }
    }
}
