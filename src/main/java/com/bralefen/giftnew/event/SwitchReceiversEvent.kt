/*
 * Switches the gift receivers to the given list of user ids.
 */
package com.bralefen.giftnew.event

data class SwitchReceiversEvent(private val from: String, val uids: List<String>) : GiftPanelEvent(from)
