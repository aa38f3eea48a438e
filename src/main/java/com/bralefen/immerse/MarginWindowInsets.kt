package com.bralefen.immerse

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.DisplayUtils

/**
 * Keeps a view below the status bar on an immersive window: the top inset of the system bars (plus
 * [extraTop] px) becomes the view's top margin. Every inset applied here is also remembered as the
 * window's top inset, which [getTopInset] answers for views that are laid out by hand.
 */
class MarginWindowInsets @JvmOverloads constructor(private val extraTop: Int = 0) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
        topInset = top
        val params = v.layoutParams as? ViewGroup.MarginLayoutParams ?: return insets
        if (params.topMargin != top + extraTop) {
            params.topMargin = top + extraTop
            v.layoutParams = params
        }
        return insets
    }
}

/** The top inset last applied to a window; before any, the status bar's height. */
@Volatile
private var topInset: Int = -1

/** The height of the status bar of this device. */
fun getStatusBarHeight(): Int = DisplayUtils.getStatusBarHeight(AppEnvLite.getContext())

/** The window's top inset (the status bar, or a cutout below it). */
fun getTopInset(): Int = if (topInset >= 0) topInset else getStatusBarHeight()

/** Same as [getTopInset]: the top margin that keeps content below the system bars. */
fun marginWindowInsets(): Int = getTopInset()

/** Moves the view down by the window's top inset (as top padding). */
fun applyTopInset(view: View) {
    view.setPadding(view.paddingLeft, getTopInset(), view.paddingRight, view.paddingBottom)
}

/** Lets the view's top margin follow the window's top inset. */
fun View.applyMarginWindowInsets() {
    androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(this, MarginWindowInsets(0))
    androidx.core.view.ViewCompat.requestApplyInsets(this)
}

/** The listener that keeps [view]'s top margin below the system bars. */
fun createMarginInsetsListener(view: View): OnApplyWindowInsetsListener = MarginWindowInsets(0)
