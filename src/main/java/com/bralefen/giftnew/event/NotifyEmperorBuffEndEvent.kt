/*
 * Signals that the emperor buff has ended, carrying only its source string.
 */
package com.bralefen.giftnew.event

data class NotifyEmperorBuffEndEvent(
    private val from: String,
) : GiftPanelEvent(from)
