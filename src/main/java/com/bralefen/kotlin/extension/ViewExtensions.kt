package com.bralefen.kotlin.extension

import android.view.View
import android.view.ViewGroup

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.show() = visible()

fun View.hide() = gone()

fun showView(view: View?) {
    view?.visible()
}

fun hideView(view: View?) {
    view?.gone()
}

/** Sets the margins given; the others keep their values. Needs margin layout params. */
fun View.setViewMargins(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null
) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(left ?: params.leftMargin, top ?: params.topMargin, right ?: params.rightMargin, bottom ?: params.bottomMargin)
    layoutParams = params
}

fun View.updateMargins(left: Int) = setViewMargins(left = left)

fun View.setViewWidth(width: Int) {
    val params = layoutParams ?: return
    params.width = width
    layoutParams = params
}

fun View.updateWidth(width: Int) = setViewWidth(width)

/** The child views, in order. */
fun ViewGroup.children(): List<View> = (0 until childCount).map { getChildAt(it) }
