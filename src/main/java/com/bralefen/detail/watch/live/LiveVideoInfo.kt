/*
 * Holds the main video's size and area, plus a landscape flag derived once from them.
 */
package com.bralefen.detail.watch.live

import android.graphics.Rect
import android.util.Size

data class LiveVideoInfo(
    val mainSize: Size = Size(0, 0),
    val rect: Rect = Rect(0, 0, 0, 0),
    val isCompositePk: Boolean = false,
) {
    /**
     * For example, 1920x1080 is landscape unless isCompositePk is set; equal sides or the 0x0
     * default never are.
     */
    val isLandscape: Boolean = mainSize.width > mainSize.height && !isCompositePk
}
