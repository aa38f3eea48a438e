/*
 * Lets the room hosting the gift sequence bar report loading state, react to loaded payloads and
 * the invisible-mode prompt, and build tip popups; the other three methods default to doing
 * nothing or returning null.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import com.bralefen.detail.poptips.WatchExternalGiftPopupTips
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean

interface ExternalGiftSequenceCallback {
    fun isLoading(): Boolean
    fun onSequenceLoaded(data: ExternalGiftSequenceBean?)
    fun onInvisibleCallBack()
    fun createTipPopup(tipText: String?): WatchExternalGiftPopupTips?
    // Called by the legacy room (LiveBase) under these names.
    fun showPopupTips(uid: String?): com.bralefen.detail.poptips.WatchExternalGiftPopupTips? { return null }
    fun onSequenceUpdate(sequenceBean: com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean?) { }
    fun onRefresh() { }
}
