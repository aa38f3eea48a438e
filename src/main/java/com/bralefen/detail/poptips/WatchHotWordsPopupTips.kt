/*
 * Fits the hot-word view into the tip queue. It has no popup window and always passes the
 * visibility check, and showing it displays the hot words and increments a daily counter.
 */
package com.bralefen.detail.poptips

import com.bralefen.views.emojiedit.hotword.OutlayHotWordView

class WatchHotWordsPopupTips(private val outlayHotWordView: OutlayHotWordView) : PopupTips(outlayHotWordView) {

    override fun isViewShown(): Boolean {
        return true
    }

    override fun onDismissed() {
    }

    /**
     * Nothing is built, so popupWindow stays null and dismiss only clears the active flag.
     */
    override fun initViews() {
    }

    override fun showTips() {
        outlayHotWordView.showHotWords()
        this.addTipCount(WatchRoomPopupManager.getHotWordsKeyPrefix(), true)
    }
}
