/*
 * A callback interface that is given a display Rect.
 */
package com.bralefen.live.layout

import android.graphics.Rect

interface LiveLayoutListener {
    fun onDisplayRectChanged(displayRect: Rect)
}
