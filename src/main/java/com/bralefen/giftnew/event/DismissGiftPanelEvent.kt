/*
 * Asks for the gift panel to close, optionally skipping its animation.
 */
package com.bralefen.giftnew.event

data class DismissGiftPanelEvent(private val from: String, val noAnim: Boolean) : GiftPanelEvent(from)
