/*
 * Places a virtual image view beside the gift panel in a RelativeLayout container, creating it the
 * first time the panel's layout params are known. Events fill a GiftVirtualData record.
 * GIFT_PANEL_LAYOUT_PARAMS and CHANGE_VIRTUAL_POS are the only events that lay out and show the
 * view. CHANGE_VIRTUAL_POS does nothing visible until layout params have been stored. A preference
 * switch can keep the view hidden regardless of events. Author events either update the live view
 * directly or choose which author is bound when it is next shown.
 */
package com.bralefen.giftnew.manager.virtual

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.giftnew.data.GiftVirtualData
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEvent.TYPE
import com.bralefen.giftnew.observer.GiftEventObserver
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.imgift.manager.virtual.LiveVirtualImageView
import com.bralefen.manager.PreferenceManager
import com.bralefen.utils.DisplayUtils

class LiveVirtualImageViewLazyHolder(private val container: ViewGroup?) : GiftEventObserver {
    private var eventSubject: GiftEventSubject? = null

    private var virtualView: LiveVirtualImageView? = null

    private var virtualData = GiftVirtualData()

    companion object {
        const val hiddenVisibility = View.GONE
    }

    private fun startAnimation() {
        virtualView?.playAnimation()
    }

    private fun stopAnimation() {
        virtualView?.stopAnimation()
    }

    private fun resetData() {
        virtualData = GiftVirtualData()
    }

    /**
     * Only width is used, as extra right margin in landscape. For example, a 300px panel on a 3x
     * density screen gives 300 + 30 = 330px. Rules from the other orientation are removed because
     * the same params object is reused across calls.
     */
    private fun updateLayout(height: Int, width: Int) {
        virtualView?.apply {
            // The cast holds because the view is only ever added to a RelativeLayout.
            val lp = layoutParams as RelativeLayout.LayoutParams
            if (DisplayUtils.isLandscape()) {
                // Top right, to the left of the gift panel
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                lp.addRule(RelativeLayout.LEFT_OF, R.id.gift_panel_layout)

                lp.removeRule(RelativeLayout.ABOVE)
                lp.topMargin = DisplayUtils.dip2px(55.0f)
                lp.rightMargin = width + DisplayUtils.dip2px(10.0f)
            } else {
                // Right side, above the gift panel
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                lp.addRule(RelativeLayout.ABOVE, R.id.gift_panel_layout)

                lp.removeRule(RelativeLayout.LEFT_OF)
                lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                lp.topMargin = 0
                lp.rightMargin = DisplayUtils.dip2px(10.0f)
            }


            virtualView!!.layoutParams = lp
        }

    }

    /**
     * hWeight carries the panel width. If the preference is off, an existing view is hidden and
     * nothing is created or bound.
     */
    private fun updateView(height: Int, hWeight: Int, isVisiable: Boolean) {
        if (container == null) {
            return
        }
        if (!PreferenceManager.isVirtualImageEnabled()) {
            virtualView?.visibility = hiddenVisibility
            return
        }
        if (virtualView == null) {
            val giftTitleView = LiveVirtualImageView(container.context)
            if (container is RelativeLayout) {
                val lp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                lp.addRule(RelativeLayout.ABOVE, R.id.gift_panel_layout)
                container.addView(giftTitleView, lp)
                virtualView = giftTitleView
            }
        }
        virtualView?.apply {
            // The subject is set on every call, so a later bindSubject reaches the existing view
            // here.
            setEventSubject(eventSubject)
            updateLayout(height, hWeight)
            if (isVisiable) {
                // A receiver author takes priority over the live author. If neither is set, the
                // previous binding stays.
                val receiverAuthor = virtualData.receiverAuthor
                if (receiverAuthor != null) {
                    bindAuthor(receiverAuthor)
                } else {
                    val liveAuthor = virtualData.liveAuthor
                    if (liveAuthor != null) {
                        bindAuthor(liveAuthor)
                    }
                }

            }

            setViewVisibility(if (isVisiable)
                View.VISIBLE
            else
                hiddenVisibility)
        }

    }

    private fun applyLayoutParams() {
        // Nothing happens until GIFT_PANEL_LAYOUT_PARAMS has stored params, and resetData clears
        // them again.
        val layoutParams = virtualData.layoutParams ?: return
        updateView(layoutParams.height, layoutParams.width, virtualData.virtualVisible)
    }

    private fun setAuthor(bean: AuchorBean?) {
        // Only updates an existing view; the bean is not kept in virtualData, so it is not rebound
        // on the next updateView.
        bean ?: return
        virtualView?.updateAuthor(bean)
    }

    /**
     * Only detaches from the subject; the view stays in the container.
     */
    fun release() {
        eventSubject?.removeObserver(this)
    }

    fun bindSubject(eventSubject: GiftEventSubject?) {
        this.eventSubject = eventSubject
        this.eventSubject?.addObserver(this)
    }

    override fun onGiftEvent(giftEvent: GiftEvent) {
        when (giftEvent.type) {
            TYPE.SELECTED_GIFT -> {
                (giftEvent.data as? GiftModel)?.let {
                    virtualData.giftModel = it
                }
            }
            TYPE.UNSELECT_GIFT -> {
                virtualData.giftModel = null
                // Only the data changes here; the view's visibility is left as it is.
                virtualData.visibility = hiddenVisibility
            }
            TYPE.UPDATE_VIRTUAL_AUTHOR -> {
                val bean = giftEvent.data as? AuchorBean
                setAuthor(bean)
            }
            TYPE.GIFT_VIEW_DISMISSED -> {
                stopAnimation()
            }
            TYPE.SWITCH_PLATFORM -> {
                (giftEvent.data as? Int)?.let {
                    virtualData.platform = it
                }
            }

            TYPE.CHANGE_VIRTUAL_POS -> {
                (giftEvent.data as? Boolean)?.let {
                    virtualData.virtualVisible = it
                    applyLayoutParams()
                }
            }

            TYPE.SET_LIVE_AUTHOR -> {
                (giftEvent.data as? AuchorBean)?.let {
                    virtualData.liveAuthor = it
                }
            }
            TYPE.SET_VIRTUAL_LIVE_AUTHOR -> {
                val bean = giftEvent.data as? AuchorBean
                setAuthor(bean)
            }

            TYPE.SET_RECEIVER_GIFT_AUTHOR -> {
                // A null payload clears the receiver so the live author is bound next time. A
                // payload of another type leaves the stored receiver unchanged.
                if (giftEvent.data == null) {
                    virtualData.receiverAuthor = null
                }
                (giftEvent.data as? AuchorBean)?.let {
                    virtualData.receiverAuthor = it
                }
            }

            TYPE.SWITCH_ACCOUNT -> {
                startAnimation()
            }
            TYPE.GIFT_PANEL_LAYOUT_PARAMS -> {
                (giftEvent.data as? ViewGroup.LayoutParams)?.let {
                    virtualData.layoutParams = it
                    // On the first such event the view does not exist yet, so updateLayout is a
                    // no-op. applyLayoutParams then creates the view and lays it out.
                    updateLayout(it.height, it.width)
                    applyLayoutParams()
                }
            }

            TYPE.RESET_GIFT_DATA -> {
                // Hides the view through setShowing before the data, including the stored layout
                // params, is discarded.
                virtualView?.setShowing(false)
                resetData()
            }

            TYPE.SET_MULTIMEMBER -> {
                (giftEvent.data as? Boolean)?.let {
                    virtualData.isMultiMember = it
                }
            }

            TYPE.SET_REWARD_EXTRA -> (giftEvent.data as? String)?.let {
                virtualData.rewardExtra = it
            }
            else -> {

            }
        }
    }

}
