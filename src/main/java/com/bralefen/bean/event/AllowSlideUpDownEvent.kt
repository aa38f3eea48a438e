/*
 * Event whose allowScroll flag tells receivers whether up-down sliding is allowed; it defaults to
 * true.
 */
package com.bralefen.bean.event

class AllowSlideUpDownEvent(val allowScroll: Boolean = true)
