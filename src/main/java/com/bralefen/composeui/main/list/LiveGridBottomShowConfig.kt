/*
 * Enumerates two bottom-display options, HEAT and LOCATION, for live grids.
 */
package com.bralefen.composeui.main.list

enum class LiveGridBottomShowConfig {
    HEAT,
    LOCATION
}
