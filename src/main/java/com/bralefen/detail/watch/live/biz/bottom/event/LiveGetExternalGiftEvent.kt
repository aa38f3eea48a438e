/*
 * Stateless singleton event; every use is the same instance with no payload.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

object LiveGetExternalGiftEvent : LiveBottomEvent()
