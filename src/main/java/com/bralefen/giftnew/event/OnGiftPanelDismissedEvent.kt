/*
 * Reports that the gift panel has been dismissed, carrying its source string.
 */
package com.bralefen.giftnew.event

data class OnGiftPanelDismissedEvent(private val from: String) : GiftPanelEvent(from)
