/*
 * Gradual event carrying the xcsqTotal count for the Maixu red dot.
 */
package com.bralefen.detail.watch.live.biz.gradual.event

data class LiveGradualUpdateMaixuRedDotEvent(val xcsqTotal:Int):LiveGradualEvent()
