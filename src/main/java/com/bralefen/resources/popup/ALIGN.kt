package com.bralefen.resources.popup

/** How a tip popup lines up with the view it points at, across that view's width. */
enum class ALIGN {
    START,
    CENTER,
    END
}
