package com.bralefen.resources.popup

/** Where a tip popup sits relative to the view it points at. */
enum class Position {
    TOP,
    BOTTOM,
    LEFT
}
