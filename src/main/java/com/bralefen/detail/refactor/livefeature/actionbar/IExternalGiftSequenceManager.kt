package com.bralefen.detail.refactor.livefeature.actionbar

/** What the external gift bar's view asks of its manager. */
interface IExternalGiftSequenceManager {
    fun bindView(giftSequenceView: ExternalGiftSequenceView?)
    fun queryGiftStatus(taskId: Long)
    fun showTipPopup(tipText: String?)
    fun dismissTipPopup()
    fun isLoading(): Boolean
}
