/*
 * Sealed edit-input event carrying only the showEmoji flag, compared by value.
 */
package com.bralefen.detail.watch.live.biz.editinput.event

data class LiveRequestShowCommentEvent(
    val showEmoji: Boolean
): LiveEditInputEvent()
