/*
 * Sealed root of gradual-fly events, so a when over them can cover every subtype.
 */
package com.bralefen.detail.watch.live.biz.gradualfly.event

sealed class LiveGradualFlyEvent
