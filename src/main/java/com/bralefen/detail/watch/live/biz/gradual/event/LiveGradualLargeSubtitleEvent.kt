/*
 * Singleton gradual event with no payload, for the large subtitle state.
 */
package com.bralefen.detail.watch.live.biz.gradual.event

object LiveGradualLargeSubtitleEvent:LiveGradualEvent()
