/*
 * Sealed base for gradual events, so subclasses stay in this module and package.
 */
package com.bralefen.detail.watch.live.biz.gradual.event

sealed class LiveGradualEvent
