package com.bralefen.guard.dialog

/** Told when the random expedition page asks for the expedition list (its rule text's link). */
interface ExpeditionListListener {
    fun showExpeditionList()
}
