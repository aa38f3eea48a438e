package com.bralefen.detail.refactor.watchmore.event

/**
 * A popup of the live room (an H5 popup, keyed by its popup key) was shown or hidden. Sent on the
 * live-biz view model's popup flow and event bus.
 */
sealed class PopupEvent {
    abstract val key: String?
}

/** The popup with this key was shown. */
data class PopupShowEvent(override val key: String?) : PopupEvent()

/** The popup with this key was hidden. */
data class PopupHideEvent(override val key: String?) : PopupEvent()
