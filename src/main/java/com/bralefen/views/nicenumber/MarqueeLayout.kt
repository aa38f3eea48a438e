package com.bralefen.views.nicenumber

/**
 * What MarqueeText's layout pass hands to its scrolling effect: how far one cycle scrolls (the
 * text's width plus the gap) and the width of the visible box.
 */
data class TextLayoutInfo(val scrollWidth: Int, val containerWidth: Int)

/** The two subcomposition slots of MarqueeText: the leading copy and the trailing (or static) one. */
enum class MarqueeLayers {
    MainText,
    SecondaryText,
}
