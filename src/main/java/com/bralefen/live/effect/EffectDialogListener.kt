package com.bralefen.live.effect

/**
 * What the effect panel reports to its host besides the effect messages: an action code (2 is
 * the beauty panel's "reset all").
 */
interface EffectDialogListener {
    fun onAction(action: Int)
}
