/*
 * Singleton gradual event with no payload, for leaving large subtitles.
 */
package com.bralefen.detail.watch.live.biz.gradual.event

object LiveGradualExitLargeSubtitleEvent:LiveGradualEvent()
