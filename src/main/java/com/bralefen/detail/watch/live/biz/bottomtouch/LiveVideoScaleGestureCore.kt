/*
 * Keeps the pinch-zoom and pan state across a touch sequence and turns pointer changes into scale,
 * focus and pan values. Tracking begins only when a second pointer lands with a nonzero span. From
 * then on, moves with two or more pointers rescale relative to the span at the last start, and
 * moves with one pointer pan. Lifting a pointer re-bases on the pointers that remain, and end or a
 * disabled policy resets to scale 1 with no pan.
 */
package com.bralefen.detail.watch.live.biz.bottomtouch

import kotlin.math.hypot

class LiveVideoScaleGestureCore {
    /**
     * isTracking stays true from the first started gesture until reset, while isScaling is cleared
     * when only one finger is left.
     */
    private var isTracking = false
    private var hasStarted = false
    private var isScaling = false
    private var scale = 1f
    private var panXOffset = 0f
    private var panYOffset = 0f

    /**
     * Snapshot taken by each startGesture; updateScale measures span and focus changes against
     * these values.
     */
    private var startSpan = 0f
    private var baseScale = 1f
    private var startFocusX = 0f
    private var startFocusY = 0f
    private var lastFocusX = 0f
    private var lastFocusY = 0f
    private var basePanX = 0f
    private var basePanY = 0f
    /**
     * Last single-finger position, so updatePan can add only the step since the previous move.
     */
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    fun onDown(): LiveVideoScaleGestureResult {
        return LiveVideoScaleGestureResult()
    }

    fun onPointerDown(points: List<LiveVideoTouchPoint>): LiveVideoScaleGestureResult {
        return if (points.size >= 2) startGesture(points) else LiveVideoScaleGestureResult()
    }

    fun onPointerUp(pointsBeforeUp: List<LiveVideoTouchPoint>, liftedIndex: Int): LiveVideoScaleGestureResult {
        if (!isTracking) return LiveVideoScaleGestureResult()
        // pointsBeforeUp still includes the lifted pointer, and dropping it by index leaves the
        // pointers that stay down.
        val remainingPoints = pointsBeforeUp.filterIndexed { index, _ -> index != liftedIndex }
        if (remainingPoints.size >= 2) {
            startGesture(remainingPoints)
        } else if (remainingPoints.size == 1) {
            // A single remaining finger switches from pinching to panning.
            isScaling = false
            lastTouchX = remainingPoints[0].x
            lastTouchY = remainingPoints[0].y
        }
        return LiveVideoScaleGestureResult(consumed = true)
    }

    fun onMove(points: List<LiveVideoTouchPoint>, policy: LiveVideoScalePolicy): LiveVideoScaleGestureResult {
        return when {
            isScaling && points.size >= 2 -> updateScale(points, policy)
            isTracking && points.size == 1 -> updatePan(points[0], policy)
            else -> LiveVideoScaleGestureResult()
        }
    }

    fun unchanged(): LiveVideoScaleGestureResult {
        return LiveVideoScaleGestureResult(consumed = isTracking)
    }

    fun onPolicyDisabled(): LiveVideoScaleGestureResult {
        if (!isTracking) return LiveVideoScaleGestureResult()
        reset()
        return LiveVideoScaleGestureResult(consumed = true, ended = true)
    }

    fun end(): LiveVideoScaleGestureResult {
        if (!isTracking) return LiveVideoScaleGestureResult()
        reset()
        return LiveVideoScaleGestureResult(consumed = true, ended = true)
    }

    private fun startGesture(points: List<LiveVideoTouchPoint>): LiveVideoScaleGestureResult {
        val span = span(points)
        // Two coincident pointers give zero span, which updateScale would divide by, so no gesture
        // starts or re-bases here.
        if (span <= 0f) return LiveVideoScaleGestureResult(consumed = isTracking)
        val focus = centroid(points)
        if (!isTracking) {
            startFocusX = focus.first
            startFocusY = focus.second
        } else {
            // Moving the focus of an already scaled view shifts the content; keep it in place via the pan offset.
            val deltaScale = scale - 1f
            // Example: at scale 2, a focus moving from x 100 to x 160 adds 60 to panX.
            panXOffset += deltaScale * (focus.first - startFocusX)
            panYOffset += deltaScale * (focus.second - startFocusY)
            startFocusX = focus.first
            startFocusY = focus.second
        }
        isTracking = true
        isScaling = true
        startSpan = span
        baseScale = scale
        lastFocusX = focus.first
        lastFocusY = focus.second
        basePanX = panXOffset
        basePanY = panYOffset
        // started is true only on the first startGesture since reset, so re-basing after a pointer
        // change does not report activation again.
        val started = !hasStarted
        hasStarted = true
        return LiveVideoScaleGestureResult(consumed = true, started = started)
    }

    private fun updateScale(points: List<LiveVideoTouchPoint>, policy: LiveVideoScalePolicy): LiveVideoScaleGestureResult {
        val span = span(points)
        if (span <= 0f || startSpan <= 0f) return LiveVideoScaleGestureResult(consumed = true)

        val focus = centroid(points)
        // Example: baseScale 1, startSpan 200, span 300 gives 1.5, kept between 1 and the policy's
        // max.
        scale = (baseScale * span / startSpan).coerceIn(1f, policy.coercedMaxScale)
        // Pan follows the centroid's drift since the last start, added to the pan held at that
        // start.
        panXOffset = basePanX + (focus.first - lastFocusX)
        panYOffset = basePanY + (focus.second - lastFocusY)
        return buildUpdate()
    }

    private fun updatePan(point: LiveVideoTouchPoint, policy: LiveVideoScalePolicy): LiveVideoScaleGestureResult {
        // Re-clamped in case the policy's max has dropped since the last scale update.
        scale = scale.coerceIn(1f, policy.coercedMaxScale)
        panXOffset += point.x - lastTouchX
        panYOffset += point.y - lastTouchY
        lastTouchX = point.x
        lastTouchY = point.y
        return buildUpdate()
    }

    private fun buildUpdate(): LiveVideoScaleGestureResult {
        return LiveVideoScaleGestureResult(
            consumed = true,
            changedState = LiveVideoScaleGestureState(
                scale = scale,
                focusX = startFocusX,
                focusY = startFocusY,
                panX = panXOffset,
                panY = panYOffset
            )
        )
    }

    private fun span(points: List<LiveVideoTouchPoint>): Float {
        // Only the first two pointers set the span, and any further pointers affect only the
        // centroid.
        if (points.size < 2) return 0f
        val p1 = points[0]
        val p2 = points[1]
        return hypot(p2.x - p1.x, p2.y - p1.y)
    }

    private fun centroid(points: List<LiveVideoTouchPoint>): Pair<Float, Float> {
        // An empty list returns the origin instead of dividing by zero.
        if (points.isEmpty()) return 0f to 0f
        var x = 0f
        var y = 0f
        points.forEach {
            x += it.x
            y += it.y
        }
        return x / points.size to y / points.size
    }

    /**
     * Returns to scale 1 with no pan and no tracking, so the next two-finger touch starts fresh.
     */
    private fun reset() {
        isTracking = false
        hasStarted = false
        isScaling = false
        scale = 1f
        panXOffset = 0f
        panYOffset = 0f
        startSpan = 0f
        startFocusX = 0f
        startFocusY = 0f
        lastFocusX = 0f
        lastFocusY = 0f
        basePanX = 0f
        basePanY = 0f
    }
}
