package com.bralefen.video.bottom.event

/** Events a dynamic's detail page hands to its comments fragment. */
sealed class DynamicCommentsEvent {
    /** The text typed in the input dialog, mirrored in the comment entry. */
    data class InputDisplayTextEvent(val text: String?) : DynamicCommentsEvent()
}
