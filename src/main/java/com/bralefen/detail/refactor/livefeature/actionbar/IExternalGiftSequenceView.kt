/*
 * Contract for a view that shows an ExternalGiftSequenceBean, is tied to an
 * ExternalGiftSequenceManager, switches its visibility and starts or stops a timer.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean

interface IExternalGiftSequenceView {
    fun setData(giftSequenceBean: ExternalGiftSequenceBean?)
    fun setGiftSequenceManager(giftSequenceManager: ExternalGiftSequenceManager?)
    fun showView()
    fun hideView()
    fun isShowing(): Boolean
    fun getData(): ExternalGiftSequenceBean?
    fun showGiftSequence(data: ExternalGiftSequenceBean?)
    fun startTimer()
    fun stopTimer()
}
