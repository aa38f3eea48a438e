/*
 * Factory that creates a new empty seat placeholder view for the context.
 */
@file:JvmName("EmptySeatViewKt")

package com.bralefen.detail.watch.live.dy

import android.content.Context

fun createEmptySeatView(context : Context): EmptySeatView {
    val view = EmptySeatView(context)
    return view
}
