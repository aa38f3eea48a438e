package com.bralefen.resources.rollingtextview.strategy

/** Which way a changed character rolls into place. */
enum class Direction {
    SCROLL_UP,
    SCROLL_DOWN
}
