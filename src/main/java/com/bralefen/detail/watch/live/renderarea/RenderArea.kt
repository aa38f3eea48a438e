/*
 * Sealed base, so every render-area subclass sits in this package and module; isEmptyArea is a
 * type check against EmptyArea.
 */
package com.bralefen.detail.watch.live.renderarea

sealed class RenderArea {
    val isEmptyArea: Boolean
        get() = this is EmptyArea
}
