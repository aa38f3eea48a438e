/*
 * Shows a multi-mode gift panel inside parentView when a multi-mode gift is selected, and builds
 * that panel only the first time it is needed. After attach registers the holder as an observer,
 * gift events update the author, the selected gift and a visibility value in a GiftMultiModeData,
 * and most of them then call updateContainer. updateContainer either creates and shows the
 * landscape or portrait container, chosen by isLand, or hides it. attach should run before the
 * first container is built, because each container receives the event subject only when it is
 * created.
 */
package com.bralefen.giftnew.manager.top.multimode

import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.res.ResourcesCompat

import com.bralefen.baseui.R
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.imgift.data.GiftMultiModeData
import com.bralefen.imgift.manager.top.multimode.GiftMultiModeContainer
import com.bralefen.imgift.manager.top.multimode.GiftMultiModeLandContainer
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventObserver
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.resources.utils.Resource

class GiftMultiModeContainerLazyHolder(
    private val parentView: ViewGroup?,
    private val isLand: Boolean
) : GiftEventObserver {
    companion object{
        /**
         * Hidden value for data.visibility. updateContainer shows a container only when visibility
         * is 0, and hides it for any other value.
         */
        private const val HIDDEN_STATE = 8
    }
    /**
     * Set by attach and passed to a container only at creation, so a container created before
     * attach keeps a null subject.
     */
    private var eventSubject: GiftEventSubject?=null

    private var data: GiftMultiModeData = GiftMultiModeData()

    /**
     * Created lazily by updateContainer. Only the one that matches isLand is ever used by an
     * instance.
     */
    private var portraitContainer: GiftMultiModeContainer?=null
    private var landContainer: GiftMultiModeLandContainer ?=null

    /**
     * 重置数据
     */
    private fun resetData() {
        // Only replaces the model. Any visible container stays as it is until a later event calls
        // updateContainer.
        this.data=GiftMultiModeData()
    }
    /**
     * 更新界面
     */
    private fun updateContainer() {
        if (parentView==null){
            return
        }
        if (data.visibility==0){
            if (isLand) {
                // A new container is stored only after it is added to a RelativeLayout parent.
                // With any other parent type, the null-safe calls below do nothing.
                if (landContainer==null){
                    val containerView=GiftMultiModeLandContainer(parentView.context)
                    containerView.setEventSubject(eventSubject)
                    val bg= ResourcesCompat.getDrawable(parentView.resources, R.drawable.bg_gift_multi_mode_land,null)
                    containerView.background=bg
                    val parent=parentView as? RelativeLayout
                    if (parent!=null){
                        // The landscape panel is a 91dp column pinned to the right edge at full
                        // height. The portrait panel is a full-width 70dp strip pinned to the
                        // bottom.
                        val width= Resource.dpToPx(91)
                        val height=ViewGroup.LayoutParams.MATCH_PARENT
                        val l: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(width, height)
                        l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        parent.addView(containerView, l)
                        landContainer = containerView
                    }
                }
                landContainer?.setAuthor(data.author)
                // Passes the selected gift together with its own multi-mode variant list, which is
                // cast to ArrayList.
                landContainer?.setGiftList(data.giftModel, data.giftModel!!.multiModelGiftList as ArrayList<GiftModel?>)
                landContainer?.show()
            } else {
                if (portraitContainer==null){
                    val containerView=GiftMultiModeContainer(parentView.context)
                    containerView.setEventSubject(eventSubject)
                    val bg= ResourcesCompat.getDrawable(parentView.resources, R.drawable.bg_gift_multi_mode,null)
                    containerView.background=bg
                    val parent=parentView as? RelativeLayout
                    if (parent!=null){
                        val width=ViewGroup.LayoutParams.MATCH_PARENT
                        val height=Resource.dpToPx(70)
                        val l: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(width, height)
                        l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        parent.addView(containerView, l)
                        portraitContainer = containerView
                    }
                }
                portraitContainer?.setAuthor(data.author)
                portraitContainer?.setGiftList(data.giftModel, data.giftModel!!.multiModelGiftList as ArrayList<GiftModel?>)
                portraitContainer?.show()
            }
        }else{
            // Hides only the container for the current orientation. If that container was never
            // created, nothing happens.
            if (isLand) {
                landContainer?.hide()
            } else {
                portraitContainer?.hide()
            }
        }
    }

    fun detach() {
        eventSubject?.removeObserver(this)
    }

    fun attach(eventSubject: GiftEventSubject?) {
        this.eventSubject = eventSubject
        eventSubject?.addObserver(this)
    }

    override fun onGiftEvent(giftEvent: GiftEvent) {
        when (giftEvent.type) {
            // An author change goes straight to an existing container and never creates one.
            GiftEvent.TYPE.SET_LIVE_AUTHOR->{
                val author=giftEvent.data
                if (author is AuchorBean){
                    this.data.author = author
                    if (isLand){
                        landContainer?.setAuthor(data.author)
                    }else{
                        portraitContainer?.setAuthor(data.author)
                    }
                }
            }
            GiftEvent.TYPE.SELECTED_GIFT_UPDATE_TOP,
            GiftEvent.TYPE.SELECTED_GIFT_UPDATE_LEFT->{
                val gift=giftEvent.data
                // For example, a gift whose isMultiModeGift() returns true ends with visibility 0
                // and is shown. Any other gift leaves the hidden value and hides the panel.
                if (gift is GiftModel){
                    this.data.giftModel=gift
                    this.data.visibility=HIDDEN_STATE
                    if (this.data.giftModel?.isMultiModeGift()==true){
                        this.data.visibility=0
                    }
                    updateContainer()
                }
            }
            GiftEvent.TYPE.UNSELECT_GIFT_UPDATE_TOP,
            GiftEvent.TYPE.UNSELECT_GIFT_UPDATE_LEFT->{
                // Clears the gift so that the next show needs a new selection.
                this.data.giftModel=null
                this.data.visibility=HIDDEN_STATE
                updateContainer()
            }
            GiftEvent.TYPE.HIDE_GIFT_VIEW->{
                // Keeps the current gift and only hides the panel.
                this.data.visibility=HIDDEN_STATE
                updateContainer()
            }
            GiftEvent.TYPE.RESET_GIFT_DATA->{
                resetData()
            }
            else->{}
        }
    }

}
