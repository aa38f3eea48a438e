/*
 * Lazily creates and drives a FunnyRepeatGiftView in response to gift events from a
 * GiftEventSubject it joins through subscribe. Selecting a gift stops playback and records the
 * gift. If the gift carries a funny repeat effect, its PNG assets are downloaded into a folder
 * that becomes rootFolder; otherwise the view is removed. A repeat click adds the view on first
 * use and plays from rootFolder, and unselection detaches it. The fields gift and rootFolder are
 * shared with the asynchronous download callback.
 */
package com.bralefen.giftnew.repeatgift.funny

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.engine.logfile.LogManager
import com.bralefen.detail.gift.GiftVideoManager
import com.bralefen.detail.gift.model.GiftEffectModel
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventObserver
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.imgift.repeatgift.funny.FunnyRepeatGiftView

class FunnyRepeatGiftViewLazyHolder(
    private val container: ViewGroup?
) : GiftEventObserver {

    /**
     * Null until the first repeat click with a RelativeLayout container, and null again after
     * removeView clears it.
     */
    private var giftView: FunnyRepeatGiftView? = null
    private var gift: GiftModel? = null
    private var rootFolder: String? = null

    companion object;

    override fun onGiftEvent(event: GiftEvent) {
        when (event.type) {
            GiftEvent.TYPE.SELECTED_GIFT -> {
                val gift = event.data
                if (gift is GiftModel) {
                    resetView()
                    this.gift = gift
                    // Cleared so that until this gift's download succeeds, play receives null
                    // rather than the previous gift's folder.
                    rootFolder = null
                    val data = gift.property?.funny_repeat_send_effect
                    if (data != null) {
                        val onDownloadPngListener =
                            object : GiftVideoManager.OnDownloadPngListener {
                                override fun onDownloadSuccess(giftBean: GiftEffectModel, filePath: String) {
                                    // The identity check drops results from a download started for
                                    // a gift that is no longer selected: after A then B are
                                    // picked, A's late success leaves rootFolder untouched.
                                    if (this@FunnyRepeatGiftViewLazyHolder.gift === gift) {
                                        rootFolder = filePath
                                    }
                                    LogManager.getInstance().log(
                                        "FunnyRepeatGiftView",
                                        "funnyRepeatSendEffect down success  rootFolder: $rootFolder"
                                    )
                                }

                                override fun onDownloadFail(giftBean: GiftEffectModel) {
                                    LogManager.getInstance()
                                        .log("FunnyRepeatGiftView", "funnyRepeatSendEffect down fail : $giftBean")
                                }
                            }
                        GiftVideoManager.getInstance().downloadPng(data, onDownloadPngListener)
                    } else {
                        removeView()
                    }
                }
            }

            // The view is detached before stop runs, so resetView here only reaches a view that
            // removeView could not detach.
            GiftEvent.TYPE.UNSELECT_GIFT -> {
                removeView()
                gift = null
                resetView()
            }
            GiftEvent.TYPE.NO_ENOUGH_HUAJIAODOU_BALANCE -> {
                resetView()
            }
            GiftEvent.TYPE.FUNNY_REPEAT_CLICK -> {
                showView()
            }
            GiftEvent.TYPE.FUNNY_REPEAT_OVER -> {
                resetView()
            }
            else -> {

            }

        }
    }


    fun subscribe(eventSubject: GiftEventSubject?) {
        eventSubject?.addObserver(this)
    }

    // The view is only released once it has actually been detached from its parent
    fun removeView() {
        try {
            val view = giftView ?: return
            // Returning here skips clearing giftView, so a view without a ViewGroup parent stays
            // cached and showView reuses it instead of adding a new one.
            val parent = view.parent as? ViewGroup ?: return
            parent.removeView(view)
        } catch (e: Exception) {
        }
        giftView = null
    }

    private fun showView() {
        val parent = container ?: return
        if (giftView == null) {
            val view = FunnyRepeatGiftView(parent.context)
            // Only a RelativeLayout container gets the view; for any other container type,
            // giftView stays null and the play call below does nothing.
            when (parent) {
                is RelativeLayout -> {
                    parent.addView(
                        view,
                        RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        ).apply {
                            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        }
                    )
                    giftView = view
                }
            }
        }
        giftView?.play(rootFolder)
    }

    private fun resetView() {
        giftView?.stop()
    }
}
