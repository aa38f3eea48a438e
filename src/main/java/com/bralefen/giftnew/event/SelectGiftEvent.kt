/*
 * Asks the panel to select the gift identified by giftId.
 */
package com.bralefen.giftnew.event

data class SelectGiftEvent(private val from: String, val giftId: String) : GiftPanelEvent(from)
