/*
 * Sealed edit-input event; data class equality compares b, atUserNameStr and isLandscape.
 */
package com.bralefen.detail.watch.live.biz.editinput.event

data class LiveClickToSayEvent(
    val b: Boolean,
    val atUserNameStr: String?,
    val isLandscape: Boolean
): LiveEditInputEvent()
