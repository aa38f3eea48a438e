/*
 * Keeps the lucky bag panel state up to date from gift events that target the top area. It records
 * the selected gift's real model, the feed id, the live author's uid and the multi-mode value, all
 * in one GiftLuckyBagData. The panel is visible only while the selected real gift is a lucky bag.
 * Unselect and hide events set it back to hidden. attach registers the holder with a subject, and
 * detach unregisters it.
 */
package com.bralefen.giftnew.manager.top.luckybag

import android.view.View
import android.view.ViewGroup
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.imgift.data.GiftLuckyBagData
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventObserver
import com.bralefen.giftnew.observer.GiftEventSubject

class GiftLuckyBagViewLazyHolder(private val container: ViewGroup?) : GiftEventObserver {
    private var eventSubject: GiftEventSubject? = null
    private var luckyBagData = GiftLuckyBagData()

    /**
     * Pairs with attach. If attach was never called, the subject is null and this does nothing.
     */
    fun detach() {
        eventSubject?.removeObserver(this)
    }

    fun attach(eventSubject: GiftEventSubject) {
        this.eventSubject = eventSubject
        eventSubject?.addObserver(this)
    }

    override fun onGiftEvent(giftEvent: GiftEvent) {
        when (giftEvent.type) {
            GiftEvent.TYPE.SELECTED_GIFT_UPDATE_TOP -> {
                (giftEvent.data as? GiftModel)?.let {
                    luckyBagData.giftModel = it.getRealGiftModel() as GiftModel
                    // Starts hidden and switches to visible only for a lucky bag, so selecting any
                    // other gift hides the panel.
                    luckyBagData.visibility = hiddenVisibility
                    if (luckyBagData.giftModel?.isLuckyBagGift() == true) {
                        luckyBagData.visibility = View.VISIBLE
                    }
                    refreshView()
                }

            }

            GiftEvent.TYPE.UNSELECT_GIFT_UPDATE_TOP -> {
                luckyBagData.giftModel = null
                luckyBagData.visibility = hiddenVisibility
                refreshView()
            }

            GiftEvent.TYPE.HIDE_GIFT_VIEW -> {
                luckyBagData.visibility = hiddenVisibility
                refreshView()
            }

            GiftEvent.TYPE.RESET_GIFT_DATA -> {
                resetData()
            }

            GiftEvent.TYPE.SET_FEED_ID -> {
                (giftEvent.data as? String)?.let {
                    luckyBagData.feedId = it;
                }
            }

            GiftEvent.TYPE.SET_LIVE_AUTHOR -> {
                (giftEvent.data as? AuchorBean)?.let {
                    // The live id is taken from the author's uid.
                    luckyBagData.liveId = it.uid
                }
            }

            GiftEvent.TYPE.SHOW_MULTI_MODE_GIFT -> {
                luckyBagData.multiMode = giftEvent.data as Int
            }

            else -> {}
        }

    }

    private fun refreshView() {
    }

    private fun resetData() {
        // Replacing the whole object clears the selected model, feed id, live id and multi-mode
        // value together.
        luckyBagData = GiftLuckyBagData()
    }

    companion object {
        const val hiddenVisibility = View.GONE
    }
}
