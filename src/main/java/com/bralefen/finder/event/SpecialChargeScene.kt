package com.bralefen.finder.event

/** The scene a charge was started from, as the payment code numbers it; sent with charge results. */
data class SpecialChargeScene(val type: Int)
