/*
 * Gradual event carrying whether the mic is open, as isMicOpen.
 */
package com.bralefen.detail.watch.live.biz.gradual.event

data class LiveGradualUpdateMuteStateEvent(val isMicOpen:Boolean):LiveGradualEvent()
