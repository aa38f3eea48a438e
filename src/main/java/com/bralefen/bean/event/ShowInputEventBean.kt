package com.bralefen.bean.event

/**
 * Asks the live room to open its comment input. Type 1 with a numeric flyId also selects that fly
 * (the barrage style) in the input.
 */
class ShowInputEventBean(
    val type: Int,
    val flyId: String?
)
