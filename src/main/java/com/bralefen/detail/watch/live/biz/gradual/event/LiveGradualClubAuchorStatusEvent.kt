/*
 * Gradual event carrying a single isAnchor flag for club status.
 */
package com.bralefen.detail.watch.live.biz.gradual.event

data class LiveGradualClubAuchorStatusEvent(val isAnchor:Boolean):LiveGradualEvent()
