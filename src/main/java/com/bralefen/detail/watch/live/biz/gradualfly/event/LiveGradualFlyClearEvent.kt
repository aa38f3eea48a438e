/*
 * Single data-free instance that signals a clear among gradual-fly events.
 */
package com.bralefen.detail.watch.live.biz.gradualfly.event

object LiveGradualFlyClearEvent : LiveGradualFlyEvent()
