/*
 * Holds the gift panel's backpack view, creating it on the first show and dropping it on each
 * hide, while panel state lives in a BackpackPanelData that outlives the view. Gift events from
 * the subscribed subject, and the author and follow setters, write into that data. The setters
 * also forward to the view when one exists. Each show hands the accumulated data to the view and
 * resumes it.
 */
package com.bralefen.giftnew.manager.center.backpack

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.model.backpack.BackpackItem
import com.bralefen.giftnew.data.BackpackPanelData
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorData
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventObserver
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean
import com.prinono.zego.bean.LinkPkGetPkInfoBean

class BackpackViewLazyHolder(
    private val container: ViewGroup?,
) : GiftEventObserver {

    /**
     * Null before the first show, after each hide, and whenever the container is not a
     * RelativeLayout; every forwarding call below is then a no-op.
     */
    private var backpackView: BackpackView? = null
    private var eventSubject: GiftEventSubject? = null
    private var useListener: BackpackView.BackpackUseListener? = null

    /**
     * Created once per holder and reused across view instances, so values from events received
     * while no view exists are still applied on the next show.
     */
    private val panelData = BackpackPanelData()

    fun setVisible(visible: Boolean) {
        val container = this.container ?: return
        // The backpack view is created lazily on first use and only attached to a RelativeLayout container
        if (backpackView == null) {
            val newBackpackView = BackpackView(container.context)
            // The subject is passed in only here. Calling subscribe later does not reach a view
            // that already exists.
            newBackpackView.setEventSubject(eventSubject)
            newBackpackView.setUseListener(useListener)
            if (container is RelativeLayout) {
                val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                ).apply {
                    addRule(RelativeLayout.ABOVE, R.id.ri)
                }
                container.addView(newBackpackView, layoutParams)
                backpackView = newBackpackView
            }
        }
        // On hide the panel is first marked invisible, then detached and released, so the next
        // show builds a fresh view.
        backpackView?.setPanelVisible(visible)
        if (visible) {
            // Data is pushed on every show, not only at creation, so the view reflects events that
            // arrived while it was hidden.
            backpackView?.setPanelData(panelData)
            backpackView?.onResume()
        } else {
            removeBackpackView()
        }
    }

    fun resumeView() {
        backpackView?.onResume()
    }

    fun hideView() {
        backpackView?.onPause()
    }

    /**
     * The holder registers itself and never removes itself from the subject here; a null subject
     * only clears the stored one.
     */
    fun subscribe(eventSubject: GiftEventSubject?) {
        this.eventSubject = eventSubject
        eventSubject?.addObserver(this)
    }

    /**
     * Most branches cast directly, so the payload must have exactly the expected type or a
     * ClassCastException is thrown; the author, pking and selected-item branches test the type
     * first and ignore mismatches. Unlisted event types are ignored.
     */
    override fun onGiftEvent(giftEvent: GiftEvent) {
        when (giftEvent.type) {
            GiftEvent.TYPE.SWITCH_PLATFORM -> panelData.setPlatform(giftEvent.data as Int)
            GiftEvent.TYPE.SET_MULTIMEMBER -> panelData.setMultiMember(giftEvent.data as Boolean)
            GiftEvent.TYPE.SET_REWARD_EXTRA -> panelData.setRewardExtra(giftEvent.data as String?)
            GiftEvent.TYPE.SET_LANDSCAPE -> panelData.setLandscape(giftEvent.data as Boolean)
            GiftEvent.TYPE.SET_LIVE_AUTHOR -> {
                if (giftEvent.data is AuchorBean) {
                    panelData.setLiveAuthor(giftEvent.data as AuchorBean)
                }
            }

            GiftEvent.TYPE.SET_PROOM_ID -> panelData.setProomId(giftEvent.data as String?)
            GiftEvent.TYPE.SET_FEED_ID -> panelData.setFeedId(giftEvent.data as String?)
            GiftEvent.TYPE.SET_GIFT_EXTRA_TITLE -> panelData.setGiftExtraTitle(giftEvent.data as GiftExtraTitleBean?)
            GiftEvent.TYPE.SET_SOURCE -> panelData.setSource(giftEvent.data as Int)
            GiftEvent.TYPE.SET_TJDOT -> panelData.setTjdot(giftEvent.data as String?)
            GiftEvent.TYPE.SET_IS_PKING -> {
                if (giftEvent.data is Boolean) {
                    panelData.isPking = giftEvent.data as Boolean
                }
            }

            // Writes into the nested pkSelectData rather than through a setter; a null payload
            // clears the stored PK info.
            GiftEvent.TYPE.SET_PK_DATA -> panelData.pkSelectData.pkInfoBean = giftEvent.data as LinkPkGetPkInfoBean?
            GiftEvent.TYPE.SELECT_BACKPACK_ITEM -> {
                if (giftEvent.data is BackpackItem) {
                    panelData.setSelectedItem(giftEvent.data as BackpackItem)
                }
            }

            else -> {}
        }
    }

    /**
     * isShown is true only when the view and all its ancestors are visible and it is attached;
     * false when there is no view.
     */
    fun isBackpackShown(): Boolean {
        return backpackView?.isShown ?: false
    }

    fun removeBackpackView() {
        // The early returns leave the whole method, so a view with no ViewGroup parent stays
        // referenced. Once removeView is reached the reference is cleared even if removal throws,
        // because the exception is swallowed.
        try {
            val backpackView = this.backpackView ?: return
            val parent = (backpackView.parent as? ViewGroup) ?: return
            parent.removeView(backpackView)
        } catch (e: Exception) {
        }
        backpackView = null
    }

    fun refreshView() {
        backpackView?.refreshBackpack()
    }

    /**
     * Kept so a view created later receives it, and applied at once to any current view.
     */
    fun setUseListener(useListener: BackpackView.BackpackUseListener?) {
        this.useListener = useListener
        backpackView?.setUseListener(useListener)
    }

    /**
     * This and the three setters below keep the value in panelData for future views and push it to
     * the live view if any.
     */
    fun setFollowAuchors(followAuchors: Map<String, Boolean>?) {
        this.panelData.authorStateMap = followAuchors
        backpackView?.updateBadges(followAuchors)
    }

    fun setMultipkAuthor(selectUser: AuchorBean?, authorData: MultipkGiftAuthorData?) {
        this.panelData.multipkAuthorData = authorData
        backpackView?.showMultipkAuthors(selectUser, authorData)
    }

    fun setPkAuthor(authorData: PKGiftAuthorData?) {
        this.panelData.pkAuthorData = authorData
        backpackView?.showPkAuthors(authorData)
    }

    fun setProomAuthor(selectUser: AuchorBean?, authorData: ProomGiftAuthorData?) {
        this.panelData.proomAuthorData = authorData
        backpackView?.showProomAuthors(selectUser, authorData)
    }

    companion object
}
