/*
 * Pairs a native singing face info with a rotation value.
 */
package com.bralefen.video_render.detector

import com.CybeNix.entry.inference.HJSingingFaceInfo

data class MappedSingingFace(
    val face: HJSingingFaceInfo,
    val rotation: Int,
)
