package com.bralefen.immerse

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Keeps a view's content clear of the system bars on an immersive window: the insets of the
 * status bar, navigation bar and display cutout become the view's padding (the padding the view
 * had when the listener first ran is kept underneath). The insets are passed on unchanged.
 */
class PaddingWindowInsets : OnApplyWindowInsetsListener {
    private var basePadding: IntArray? = null

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val base = basePadding ?: intArrayOf(v.paddingLeft, v.paddingTop, v.paddingRight, v.paddingBottom)
            .also { basePadding = it }
        val bars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        )
        v.setPadding(base[0] + bars.left, base[1] + bars.top, base[2] + bars.right, base[3] + bars.bottom)
        return insets
    }
}
