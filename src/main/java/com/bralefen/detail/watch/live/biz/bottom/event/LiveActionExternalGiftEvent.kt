/*
 * Stateless singleton event, so every use is the same instance.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

object LiveActionExternalGiftEvent : LiveBottomEvent()
