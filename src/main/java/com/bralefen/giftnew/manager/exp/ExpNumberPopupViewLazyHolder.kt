/*
 * Listens for gift events and, after a successful send, shows an experience-number popup inside
 * the given container, creating that view on first use. Other events turn an animation flag on or
 * off, and the popup appears only while that flag is set and the gift has a property. Display runs
 * in a main-thread coroutine that first waits for the popup to be laid out. attach registers with
 * an event subject, and detach unregisters, cancels pending display jobs and releases the popup.
 */
package com.bralefen.giftnew.manager.exp

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.giftnew.data.wrapper.WrapperSendGiftData
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventObserver
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.imgift.manager.exp.ExpFacade
import com.bralefen.imgift.manager.exp.ExpNumberPopupView
import com.bralefen.resources.utils.Resource
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.awaitLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.json.JSONObject

class ExpNumberPopupViewLazyHolder(private val container: ViewGroup?) : GiftEventObserver {

    companion object

    /**
     * detach cancels only this scope's children, so the scope itself stays usable for later
     * launches.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private var eventSubject: GiftEventSubject? = null

    private var popupView: ExpNumberPopupView? = null

    /**
     * Starts false, so no popup appears until a CHECK_EXP_ENABLE or SET_EXP_ENABLE_ANIMATE event
     * turns it on.
     */
    private var animateEnabled: Boolean = false

    // Animation is only allowed when exp data is available and the user is logged in.
    private fun checkExpEnable(enableAnimate: Boolean) {
        animateEnabled = if (ExpFacade.instance.expConfig == null || ExpFacade.instance.userExp == null) {
            false
        } else if (!UserUtilsLite.isLoggedIn()) {
            false
        } else {
            enableAnimate
        }
    }

    override fun onGiftEvent(giftEvent: GiftEvent) {
        // Each payload is cast with as?, so data of the wrong type is ignored, and event types not
        // listed fall to the empty else branch.
        when (giftEvent.type) {
            GiftEvent.TYPE.CHECK_EXP_ENABLE -> {
                (giftEvent.data as? Boolean)?.let {
                    checkExpEnable(it)
                }
            }
            GiftEvent.TYPE.SEND_GIFT_SUCCESS_UPDATE_EXP -> {
                (giftEvent.data as? WrapperSendGiftData)?.let {
                    showExpPopup(it.giftModel, it.relative)
                }
            }
            GiftEvent.TYPE.ACTIVITY_DESTROY -> { detach() }
            GiftEvent.TYPE.RESET_GIFT_DATA -> { onResetGiftData() }
            GiftEvent.TYPE.SET_EXP_ENABLE_ANIMATE -> {
                (giftEvent.data as? Boolean)?.let {
                    animateEnabled = it
                }
            }
            else -> {}
        }
    }

    private fun showExpPopup(giftModel: GiftModel?, relative: JSONObject?) {
        if (giftModel == null || relative == null) {
            return
        }
        // The same check runs again inside the coroutine after waiting for layout, and each skip
        // is logged with the stage at which it happened.
        if (giftModel.property == null) {
            val skipMessage = buildString {
                append("skip exp popup: ")
                append("giftId=").append(giftModel.giftid)
                append(", reason=missing_property")
                append(", stage=send_success")
            }
            logMessage("ExpNumberPopupViewLazyHolder", skipMessage)
            return
        }
        container ?: return
        if (animateEnabled.not()) {
            return
        }
        // The popup is attached only when the container is a RelativeLayout; for any other
        // container popupView stays null and nothing is shown.
        if (popupView == null) {
            ExpNumberPopupView(container.context, null).apply {
                if (container is RelativeLayout) {
                    RelativeLayout.LayoutParams(Resource.dp(100), Resource.dp(60)).apply {
                        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                        // Anchored at the right edge above the view with id bk, and the negative
                        // bottom margin shifts it 20 dp down toward that view.
                        addRule(RelativeLayout.ABOVE, R.id.bk)
                        rightMargin = Resource.dp(10)
                        bottomMargin = Resource.dp(-20)
                    }.let { container.addView(this, it) }
                    popupView = this
                }
            }
        }
        popupView?.let { expPopupView ->
            scope.launch {
                // A width of 0 means the view has not been measured yet, so the coroutine suspends
                // until layout completes before drawing.
                if (expPopupView.width == 0) {
                    expPopupView.awaitLayout()
                }
                if (giftModel.property == null) {
                    val skipMessage = buildString {
                        append("skip exp popup: ")
                        append("giftId=").append(giftModel.giftid)
                        append(", reason=missing_property")
                        append(", stage=after_layout")
                    }
                    logMessage("ExpNumberPopupViewLazyHolder", skipMessage)
                    return@launch
                }
                expPopupView.showExpNumber(giftModel, relative)
            }
        }
    }

    /**
     * Passing null stores null without registering, so a later detach has nothing to unregister.
     */
    fun attach(eventSubject: GiftEventSubject?) {
        this.eventSubject = eventSubject
        eventSubject?.addObserver(this)
    }

    fun detach() {
        // popupView is neither cleared nor removed from the container here, so the same instance
        // stays in place after release.
        eventSubject?.removeObserver(this)
        scope.coroutineContext.cancelChildren()
        popupView?.release()
    }

    fun hidePopup() {
        popupView?.pause()
    }

    fun onResetGiftData() {
    }
}
