package com.bralefen.detail.watch.live.biz.fly.event

/**
 * 飞屏事件
 */
sealed class LiveFlyEvent
