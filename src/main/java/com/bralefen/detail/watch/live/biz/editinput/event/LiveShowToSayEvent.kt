/*
 * Sealed edit-input event holding nullable text plus the isLandscape flag.
 */
package com.bralefen.detail.watch.live.biz.editinput.event

data class LiveShowToSayEvent(
    val text: String?,
    val isLandscape: Boolean
): LiveEditInputEvent()
