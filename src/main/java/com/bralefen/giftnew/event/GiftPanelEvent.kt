/*
 * Common base for gift panel events, keeping the source string each subclass passes in.
 */
package com.bralefen.giftnew.event

abstract class GiftPanelEvent(val fromSource: String)
