/*
 * Sealed root of the hot-word events, so a when over them can be exhaustive.
 */
package com.bralefen.detail.watch.live.biz.outlayhotword.event

sealed class LiveOutlayHotWordEvent {
}
