/*
 * Calls requestLayout on the view and then on each ancestor that is a View, stopping at the first
 * parent that is not a View.
 */
package com.bralefen.main.exploretag.hotnewfeeds

import android.view.View

/**
 * 触发布局
 * eg:强制刷新布局
 */
fun requestLayoutUpToRoot(view: View) {
    var current: View? = view
    while (current != null) {
        current.requestLayout()
        val parent = current.parent
        current = parent as? View
    }
}
