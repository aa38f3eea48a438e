/*
 * Draws an audio wave on a software-layer View by turning wave geometry and history into 16 Path
 * layers and painting each layer with its matching material. setGeometry rebuilds all paths,
 * fetches the materials for the given phase, stores the transform and invalidates; onDraw then
 * replays the layers under that transform. Path index and material index are paired, so layer i is
 * painted only when material i exists and path i is not empty. clear empties both the paths and
 * the materials, after which nothing is drawn.
 */
package com.bralefen.dylayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View

class AudioWaveCanvasView(context: Context) : View(context) {
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val diagnostics = AudioWaveDiagnostics("canvas")
    /**
     * The meaning of each slot is fixed by its index and has to match the order of the materials
     * returned by AudioWaveMaterials.build.
     */
    private val layers = Array(16) { Path() }
    private var materials: List<WaveMaterial> = emptyList()
    private var rotation = 0.0
    private var offsetX = 0f
    private var offsetY = 0f
    private var centerX = 0f
    private var centerY = 0f

    init {
        isClickable = false
        isFocusable = false
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun clear() {
        layers.forEach { it.rewind() }
        materials = emptyList()
        rotation = 0.0
        invalidate()
    }

    fun setGeometry(
        geometry: WaveGeometry,
        history: AudioWaveHistory,
        phase: Double,
        rotation: Double,
        offsetX: Float,
        offsetY: Float,
        centerX: Float,
        centerY: Float,
    ) {
        layers.forEach {
            it.rewind()
            it.fillType = Path.FillType.WINDING
        }
        // Every fourth particle slot (0, 4, 8 and so on) goes to layer 13, and all other slots go
        // to layer 0.
        geometry.particles.forEach { particle ->
            val layer =
                if (particle.slot % 4 == 0) {
                    13
                } else {
                    0
                }
            layers[layer].addCircle(particle.center.x.toFloat(), particle.center.y.toFloat(), particle.radius.toFloat(), Path.Direction.CW)
        }
        layers[1].addPolyline(geometry.main)
        layers[1].addPolyline(geometry.inner)
        // With even-odd fill, the inner outline cuts a hole in the main outline, leaving a ring.
        layers[1].fillType = Path.FillType.EVEN_ODD
        // Draws open spokes joining inner[i] to main[i] for the first 28 points, so both lists
        // need at least 28 entries.
        repeat(28) { layers[2].addPolyline(listOf(geometry.inner[it], geometry.main[it]), close = false) }
        layers[3].addPolyline(history.previousPoints)
        layers[4].addPolyline(history.currentPoints)
        layers[5].addPolyline(geometry.aura)
        geometry.sparks.forEach { layers[6].addPolyline(it, close = false) }
        layers[7].addPolyline(geometry.main)
        layers[8].addPolyline(geometry.main)
        layers[9].addPolyline(geometry.highlight)
        geometry.facets.forEach {
            // Facets go to layers 10 to 12 and ribs below go to 11 and 12, so those layers hold
            // both kinds of shape.
            for (index in 10..12) {
                layers[index].addPolyline(it)
            }
        }
        geometry.ribs.forEach {
            for (index in 11..12) {
                layers[index].addPolyline(it, close = false)
            }
        }
        layers[14].addPolyline(geometry.inner)
        layers[15].addPolyline(geometry.inner)

        materials = AudioWaveMaterials.build(geometry, phase)
        this.rotation = rotation
        this.offsetX = offsetX
        this.offsetY = offsetY
        this.centerX = centerX
        this.centerY = centerY
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        diagnostics.logThrottled("onDraw") { describe() }
        drawLayers(canvas, null)
    }

    private fun drawLayers(
        canvas: Canvas,
        selected: Int?,
    ) {
        if (materials.isEmpty()) return
        val save = canvas.save()
        // The offset is applied in pixels before scaling, while the rotation centre and all path
        // coordinates are multiplied by density.
        canvas.translate(offsetX, offsetY)
        canvas.scale(density, density)
        canvas.rotate(rotation.toFloat(), centerX, centerY)
        // Indices run over materials, so materials must not have more than 16 entries; a non-null
        // selected limits drawing to that one index.
        materials.indices.forEach { index ->
            if (selected != null && selected != index) return@forEach
            if (layers[index].isEmpty) return@forEach
            val material = materials[index]
            // The paint is reset for each layer so that a shadow, cap or join from the previous
            // layer does not carry over.
            paint.reset()
            paint.isAntiAlias = true
            // A width of 0 marks the material as a fill rather than a stroke.
            paint.style = if (material.width == 0.0) Paint.Style.FILL else Paint.Style.STROKE
            paint.color = material.color.colorToArgb()
            paint.strokeWidth = material.width.toFloat()
            paint.strokeCap = if (material.round) Paint.Cap.ROUND else Paint.Cap.BUTT
            paint.strokeJoin = if (material.round) Paint.Join.ROUND else Paint.Join.MITER
            paint.strokeMiter = material.miter.toFloat()
            material.shadow?.let {
                paint.setShadowLayer(material.shadowRadius.toFloat(), 0f, 0f, it.colorToArgb(material.shadowOpacity))
            }
            // Opacity is clamped and rounded, so 0.5 gives 128; the separate alpha layer fades the
            // path and its shadow together.
            val alpha = (material.opacity.coerceIn(0.0, 1.0) * 255 + 0.5).toInt()
            val layer = canvas.saveLayerAlpha(null, alpha)
            canvas.drawPath(layers[index], paint)
            canvas.restoreToCount(layer)
        }
        canvas.restoreToCount(save)
    }

    private fun describe(): String {
        val nonEmpty = layers.count { !it.isEmpty }
        return "width=$width height=$height shown=${isShown} alpha=${alpha} layers=${materials.size} nonempty=$nonEmpty"
    }

    private fun Path.addPolyline(
        points: List<WavePoint>,
        close: Boolean = true,
    ) {
        if (points.isEmpty()) return
        moveTo(points[0].x.toFloat(), points[0].y.toFloat())
        for (index in 1 until points.size) {
            lineTo(points[index].x.toFloat(), points[index].y.toFloat())
        }
        if (close) close()
    }

    /**
     * Channels in 0..1 are scaled to 0..255 with rounding, and alpha is also multiplied by the
     * given factor, so a = 1 with factor 0.4 gives 102.
     */
    private fun WaveColor.colorToArgb(alpha: Double = 1.0): Int =
        Color.argb(
            ((a * alpha * 255) + 0.5).toInt(),
            ((r * 255) + 0.5).toInt(),
            ((g * 255) + 0.5).toInt(),
            ((b * 255) + 0.5).toInt(),
        )
}
