/*
 * Turns crop-frame drags into clamped viewport states by delegating to CropMapping and reducing
 * any failure to null. isPointerInside decides whether a touch hits the frame. mapDrag adds a drag
 * delta to the current offset, and mapCurrentViewport re-clamps the existing offset, for example
 * after the geometry changes.
 */
package com.bralefen.dynamicavatar.editor.preview

internal object CropDragPolicy {
    fun isPointerInside(cropFrame: CropFrameState, pointerXPx: Float, pointerYPx: Float): Boolean {
        // Non-finite pointer coordinates never count as inside.
        if (pointerXPx.isInfinite() || pointerXPx.isNaN() ||
            pointerYPx.isInfinite() || pointerYPx.isNaN()
        ) return false
        // Edges are inclusive, so a pointer exactly on rightPx is inside.
        return pointerXPx >= cropFrame.leftPx &&
            pointerXPx <= cropFrame.rightPx &&
            pointerYPx >= cropFrame.topPx &&
            pointerYPx <= cropFrame.bottomPx
    }

    /**
     * Offsets past the bounds are clamped rather than rejected; with bounds -320..100, an offset
     * of 90 dragged by +30 ends at 100.
     */
    fun mapDrag(
        geometry: CropDragGeometry,
        currentViewport: CropViewportState,
        deltaXPx: Float,
        deltaYPx: Float,
    ): CropMappingState? = computeMapping(
        geometry = geometry,
        requestedOffsetXPx = currentViewport.offsetXPx + deltaXPx,
        requestedOffsetYPx = currentViewport.offsetYPx + deltaYPx,
    )

    fun mapCurrentViewport(
        geometry: CropDragGeometry,
        currentViewport: CropViewportState,
    ): CropMappingState? = computeMapping(
        geometry = geometry,
        requestedOffsetXPx = currentViewport.offsetXPx,
        requestedOffsetYPx = currentViewport.offsetYPx,
    )

    /**
     * Both callers pass non-null offsets, so CropMapping's centering default never applies here.
     */
    private fun computeMapping(
        geometry: CropDragGeometry,
        requestedOffsetXPx: Float,
        requestedOffsetYPx: Float,
    ): CropMappingState? = CropMapping.map(
        previewWidthPx = geometry.previewWidthPx,
        previewHeightPx = geometry.previewHeightPx,
        videoWidthPx = geometry.videoWidthPx,
        videoHeightPx = geometry.videoHeightPx,
        cropFrame = geometry.cropFrame,
        requestedOffsetXPx = requestedOffsetXPx,
        requestedOffsetYPx = requestedOffsetYPx,
    ).let { result ->
        when (result) {
            is CropMappingResult.Valid -> result.state
            is CropMappingResult.Invalid -> null
        }
    }
}
