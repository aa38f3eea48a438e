package com.bralefen.childmode

/** A change of child mode asked by a page: on or off, and whether the user asked from the settings. */
data class ChildModeChange(val enabled: Boolean, val fromSettings: Boolean)

/** Posted when child mode changes: state 1 is on, anything else off. */
data class ChildModeState(val state: Int)
