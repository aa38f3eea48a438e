/*
 * Gradual event with a bottom value and optional method and callback strings.
 */
package com.bralefen.detail.watch.live.biz.gradual.event

data class SetGradualBottomMargin(val method: String?, val callback:String?, val bottom:Int):LiveGradualEvent()
