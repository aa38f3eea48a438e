/*
 * Drives the emperor buff bar from gift events and keeps one GiftEmperorBuffData as the single
 * source of state. Gift selection events decide whether the bar may show, and buff update and end
 * events set or clear the author. Every handled event then calls updateGiftView. That method
 * builds the bar only when it is first needed, attaches it to the bottom of the container, and
 * shows or hides it. Once the preference is on and the bar is shown, later events only rebind it
 * or change its visibility. attachSubject must be called before any event arrives.
 */
package com.bralefen.giftnew.manager.top.emperor

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.engine.logfile.LogManager
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventObserver
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.manager.PreferenceManager
import com.bralefen.resources.utils.Resource

class GiftEmperorBuffViewLazyHolder(private val container: ViewGroup?) : GiftEventObserver {

    private val buffData = GiftEmperorBuffData()
    private var buffView: GiftEmperorBuffView? = null
    private var eventSubject: GiftEventSubject? = null
    private var isHidingGiftSelected = false

    fun attachSubject(eventSubject: GiftEventSubject?) {
        this.eventSubject = eventSubject
        eventSubject?.addObserver(this)
    }

    override fun onGiftEvent(giftEvent: GiftEvent?) {
        when (giftEvent?.type) {
            GiftEvent.TYPE.SELECTED_GIFT -> {
                // A payload that is not a GiftModel ends handling without touching the visibility.
                val selectedGiftModel = giftEvent.data as? GiftModel ?: return
                // Lucky bag, multi-mode and progress gifts hide the bar. The flag is kept so that
                // a buff update arriving while one of them is selected also stays hidden.
                isHidingGiftSelected = selectedGiftModel?.isLuckyBagGift() == true || selectedGiftModel?.isMultiModeGift() == true || selectedGiftModel?.isProgressGift() == true
                if (isHidingGiftSelected) {
                    buffData.visibility = hiddenVisibility
                } else {
                    buffData.visibility = View.VISIBLE
                }
                updateGiftView()
            }

            GiftEvent.TYPE.UNSELECT_GIFT -> {
                isHidingGiftSelected = false
                buffData.visibility = View.VISIBLE
                updateGiftView()
            }

            GiftEvent.TYPE.UPDATE_EMPEROR_BUFF -> {
                (giftEvent.data as? EmperorAuthor)?.let {
                    buffData.isEmperorBuffStart = true
                    buffData.visibility = if (isHidingGiftSelected) hiddenVisibility else View.VISIBLE
                    buffData.emperorAuthor = it
                    // On the first update buffView is still null, so updateView binds nothing.
                    // updateGiftView then creates the view and binds it.
                    updateView()
                    updateGiftView()
                }
            }

            GiftEvent.TYPE.EMPEROR_BUFF_END -> {
                buffData.visibility = hiddenVisibility
                buffData.isEmperorBuffStart = false
                buffData.emperorAuthor = null
                updateGiftView()
            }

            else -> {}
        }
    }

    private fun updateView() {
        buffView?.bind(buffData)
    }

    private fun updateGiftView() {
        // With the preference off nothing is created, shown or hidden, so an existing view keeps
        // its last state.
        if (!PreferenceManager.isEmperorBuffViewEnabled()) {
            return
        }
        container ?: return
        // The view is created only when it should be visible. If the container is not a
        // RelativeLayout, the view is never added and buffView stays null, so creation is tried
        // again on each call.
        if (buffData.visibility == View.VISIBLE && buffView == null) {
            val giftEmperorBuffView = GiftEmperorBuffView(container.context)
            if (container is RelativeLayout) {
                giftEmperorBuffView.run {
                    // Makes a full-width bar 53 dp high, pinned to the bottom of the container.
                    val height = Resource.dpToPx(53)
                    val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    container.addView(this, layoutParams)
                }
                buffView = giftEmperorBuffView
            }
        }

        // A null flag counts as not started. For example, UNSELECT_GIFT before any buff sets
        // visibility to VISIBLE, so the view may be created above, but this branch then hides it.
        val isShowEmperorBuff = buffData.isEmperorBuffStart?:false
        if (isShowEmperorBuff) {
            buffView?.visibility = buffData.visibility
            buffView?.bind(buffData)
            LogManager.getInstance().log(
                "GiftEmperorBuffView",
                "updateGiftView giftEmperorBuffView show:" + buffData.visibility
            )
        } else {
            buffView?.visibility = hiddenVisibility
            LogManager.getInstance().log("GiftEmperorBuffView", "updateGiftView giftEmperorBuffView hide ")
        }
    }

    companion object {
        private const val hiddenVisibility = View.GONE
    }
}
