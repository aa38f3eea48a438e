/*
 * Stateless singleton refresh event; every use is the same instance.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

object LiveRefreshFlShareDotEvent : LiveBottomEvent()
