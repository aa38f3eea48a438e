/*
 * A single stateless instance serves as this LiveBottomEvent, compared by identity.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

object RefreshStatusEvent : LiveBottomEvent()
