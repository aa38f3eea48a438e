/*
 * Signals that PK mode stops, with a platform number defaulting to zero.
 */
package com.bralefen.giftnew.event

data class StopPKModeEvent protected constructor(
    private val from: String = "",
    val platform: Int = 0
) : GiftPanelEvent("")
