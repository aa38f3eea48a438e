/*
 * Lists three card areas: LEFT, RIGHT_TOP and RIGHT_BOTTOM.
 */
package com.bralefen.composeui.main.list

enum class PartyFeaturedCardArea {
    LEFT,
    RIGHT_TOP,
    RIGHT_BOTTOM,
}
