/*
 * Shows a title strip for the selected gift, created on first use at the bottom of a
 * RelativeLayout container. Gift events from the bound subject update one GiftTitleData record.
 * Selecting a gift first hides the strip. For gifts whose extra flag is true it then asks
 * GiftTitleManager for a title. A later pictorial bean with the same gift id is then bound into
 * the view. bindSubject must run before the view is first created, and release detaches the holder
 * and clears the manager.
 */
package com.bralefen.giftnew.manager.top.title

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.gift.model.GiftPictorialTitleBean
import com.bralefen.imgift.data.GiftTitleData
import com.bralefen.imgift.manager.top.title.GiftTitleManager
import com.bralefen.imgift.manager.top.title.GiftTitleView
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEvent.TYPE.*
import com.bralefen.giftnew.observer.GiftEventObserver
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.resources.utils.Resource

class GiftTitleViewLazyHolder(
    private val container: ViewGroup?,
) : GiftEventObserver {

    private var eventSubject: GiftEventSubject? = null

    private var titleView: GiftTitleView? = null

    /**
     * Replaced with a fresh instance by resetData, so the view only sees the new record after the
     * next bindTitleView passes it through setTitleData.
     */
    private var titleData = GiftTitleData()

    companion object {
        const val hiddenVisibility = View.GONE
    }

    private fun updateVisibility() {
        titleView?.reset()
        titleView?.visibility = titleData.visibility
    }

    /**
     * Passing a null bean still makes the strip visible with the gift's name and description,
     * provided a gift is selected.
     */
    private fun clearTitle() {
        applyTitle(titleBean = null)
    }

    private fun reportGiftTitle(giftModel: GiftModel) {
        GiftTitleManager.getInstance().requestGiftTitle(
            giftModel.giftname,
            giftModel.giftid,
            if (giftModel.isTitleGift) "1" else "0",
            eventSubject
        )
    }

    private fun handleGiftModel() {
        // A null model or a null extra flag takes the clear branch; the elvis return only guards
        // the model going null between the check and the call.
        if (titleData.giftModel?.extra == true) {
            reportGiftTitle(titleData.giftModel ?: return)
        } else {
            clearTitle()
        }
    }

    private fun resetData() {
        titleData = GiftTitleData()
    }

    private fun applyTitle(titleBean: GiftPictorialTitleBean?) {
        // With no gift selected nothing is shown, so a late pictorial event after an unselect is
        // dropped here.
        val giftModel = titleData.giftModel ?: return

        val giftName = giftModel.giftname
        val giftDesc = giftModel.giftDesc
        val giftDescUrl = titleData.giftModel?.giftDescUrl

        // Set before binding because bindTitleView copies titleData.visibility onto the view as
        // its last step.
        titleData.visibility = View.VISIBLE

        bindTitleView(titleBean, giftName, giftDesc, giftDescUrl)
    }

    private fun bindTitleView(
        giftPictorialTitleBean: GiftPictorialTitleBean?,
        giftName: String?,
        giftDesc: String?,
        giftDescUrl: String?
    ) {
        if (container == null) {
            return
        }

        if (titleView == null) {
            val giftTitleView = GiftTitleView(container.context)
            giftTitleView.setEventSubject(eventSubject)

            // The view is only kept for RelativeLayout containers; for any other container
            // titleView stays null and the calls below do nothing.
            if (container is RelativeLayout) {
                val lp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                lp.rightMargin = Resource.dpToPx(10)
                lp.bottomMargin = Resource.dpToPx(6)
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                container.addView(giftTitleView, lp)

                titleView = giftTitleView
            }
        }

        // Lucky bag gifts need a taller bottom space in the title view
        titleView?.findViewById<View>(R.id.title_bottom_space)?.let { view ->
            val params = view.layoutParams
            // For example, a lucky bag gift gets 39dp of bottom space and any other gift gets 6dp.
            params.height = if (titleData.giftModel?.isLuckyBagGift == true) {
                Resource.dpToPx(39)
            } else {
                Resource.dpToPx(6)
            }
            view.layoutParams = params
        }
        titleView?.setTitleData(titleData)
        titleView?.showTitle(giftPictorialTitleBean, giftName, giftDesc, giftDescUrl)
        titleView?.visibility = titleData.visibility
    }

    fun release() {
        eventSubject?.removeObserver(this)

        GiftTitleManager.getInstance().clear()
    }

    override fun onGiftEvent(giftEvent: GiftEvent) {
        when (giftEvent.type) {
            SELECTED_GIFT_UPDATE_TOP -> {
                if (giftEvent.data !is GiftModel) return

                // The underlying realGiftModel is stored rather than the event's model, so later
                // id comparisons use it.
                titleData.giftModel = (giftEvent.data as GiftModel).realGiftModel

                titleData.visibility = hiddenVisibility
                updateVisibility()

                // Lucky bag and progress gifts stay hidden and never request a title.
                if (titleData.giftModel?.isLuckyBagGift == true || titleData.giftModel?.isProgressGift == true) {
                    return
                }
                handleGiftModel()
            }
            UNSELECT_GIFT_UPDATE_TOP -> {
                titleData.giftModel = null

                titleData.visibility = hiddenVisibility
                updateVisibility()
            }
            SHOW_GIFT_TITLE_DESC_PICTORIAL -> {
                if (giftEvent.data !is GiftPictorialTitleBean) return
                // TextUtils.equals treats two nulls as equal, but applyTitle still returns when no
                // gift is selected.
                if (!TextUtils.equals(titleData.giftModel?.giftid, (giftEvent.data as GiftPictorialTitleBean).giftid)) {
                    return
                }

                applyTitle(giftEvent.data as GiftPictorialTitleBean)
            }
            HIDE_GIFT_VIEW -> {
                titleData.visibility = hiddenVisibility
                updateVisibility()
            }
            RESET_GIFT_DATA -> {
                // Only the data is reset; the view keeps whatever it currently shows until a later
                // visibility update.
                resetData()
            }
            SET_FEED_ID -> {
                if (giftEvent.data !is String) return

                titleData.feedId = giftEvent.data as String
            }
            SET_LIVE_AUTHOR -> {
                if (giftEvent.data !is AuchorBean) return

                titleData.liveAuthorUid = (giftEvent.data as AuchorBean).uid
            }
            else -> {

            }
        }
    }

    /**
     * The existing title view received the subject only when it was created, so rebinding later
     * does not reach it.
     */
    fun bindSubject(eventSubject: GiftEventSubject) {
        this.eventSubject = eventSubject
        eventSubject?.addObserver(this)
    }
}
