/*
 * Stateless singleton hide event; all uses are the one instance.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

object LiveHideTaskTipEvent : LiveBottomEvent()
