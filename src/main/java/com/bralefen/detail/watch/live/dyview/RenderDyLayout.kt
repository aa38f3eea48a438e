/*
 * Renders the parsed dyView tree in the fragment's context; requireContext throws if the fragment
 * is not attached.
 */
package com.bralefen.detail.watch.live.dyview

import com.bralefen.dylayout.ParseH5Result
import com.bralefen.dylayout.renderDyViews

fun ParseH5Result.renderDyLayout(fragment: DyViewFragment) {
    val views = dyView
    renderDyViews(views, fragment.requireContext(), true)
}
