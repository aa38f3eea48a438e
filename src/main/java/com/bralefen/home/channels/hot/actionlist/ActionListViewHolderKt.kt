package com.bralefen.home.channels.hot.actionlist

import android.view.View

/**
 * Creates the holder through its Builder, where the init block may set callback; the empty default
 * keeps the non-handling callback.
 */
fun create(view: View, init: ActionListViewHolder.Builder.() -> Unit = {}) =
    ActionListViewHolder.Builder(view)
        .apply(init)
        .build()
