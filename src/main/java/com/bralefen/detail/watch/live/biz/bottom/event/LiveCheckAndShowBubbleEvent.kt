/*
 * Stateless singleton event; every use shares one instance and identity equality.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

object LiveCheckAndShowBubbleEvent : LiveBottomEvent()
