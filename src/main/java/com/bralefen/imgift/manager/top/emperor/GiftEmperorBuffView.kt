/*
 * Shows the avatar, name and verified name of the current emperor buff author, and decides whether
 * that panel is visible. Gift events arrive through onGiftEvent once subscribe has registered the
 * view with a GiftEventSubject. Each event case writes a wanted visibility into buffData.
 * UPDATE_EMPEROR_BUFF also stores the author and redraws the text and image. updateVisibility then
 * applies the staged value only while the buff is started and hides the view otherwise, but does
 * nothing when the emperor buff preference is off.
 */
package com.bralefen.imgift.manager.top.emperor

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.base.CustomConstraint
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.giftnew.observer.GiftEventObserver
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.manager.PreferenceManager

class GiftEmperorBuffView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomConstraint(context, attrs, defStyleAttr), GiftEventObserver {
    /**
     * Holds state between events; its visibility is not the view's own and reaches the view only
     * through updateVisibility.
     */
    private val buffData = GiftEmperorBuffData()

    override fun getLayoutId(): Int {
        return R.layout.layout_gift_emperor_buff
    }

    private var verifiedNameView: TextView? = null
    private var nameView : TextView? = null
    private var avatarView : ImageView? = null

    /**
     * The child views stay null until this runs; every later use goes through safe calls, so
     * earlier events leave text and image untouched.
     */
    override fun initView() {
        verifiedNameView = findViewById(R.id.gift_emperor_buff_verified_name)
        nameView = findViewById(R.id.gift_emperor_buff_name)
        avatarView = findViewById(R.id.gift_emperor_buff_avatar)
    }

    private fun refreshAuthorView() {
        if (buffData == null) {
            return
        }
        // Repaints only while the buff is started; after EMPEROR_BUFF_END the old text and image
        // remain, but the view is hidden.
        if (buffData.getEmperorBuffStart() == true) {
            avatarView?.let {
                GlideImageLoader.getInstance().load(buffData.getEmperorAuthor()?.getAnchor()?.avatar, it)
            }
            nameView?.text = buffData.getEmperorAuthor()?.getName()
            verifiedNameView?.text = buffData.getEmperorAuthor()?.getAnchor()?.getVerifiedName()
        }
    }
    override fun onGiftEvent(giftEvent: GiftEvent?) {
        if (giftEvent == null) {
            return
        }
        when (giftEvent.type) {
            GiftEvent.TYPE.SELECTED_GIFT -> {
                if (giftEvent.data is GiftModel) {
                    val gift = giftEvent.data as GiftModel
                    // Lucky bag and multi-mode gifts stage GONE and any other gift stages VISIBLE;
                    // either way the panel shows only while the buff is started.
                    if (gift.isLuckyBagGift() || gift.isMultiModeGift()) {
                        buffData.visibility = View.GONE
                    } else {
                        buffData.visibility = View.VISIBLE
                    }
                    updateVisibility()
                }
            }

            GiftEvent.TYPE.UNSELECT_GIFT -> {
                buffData.visibility = View.VISIBLE
                updateVisibility()
            }
            // The start flag and author are set before refreshAuthorView, which checks the flag,
            // and before updateVisibility, which would otherwise take the hide branch.
            GiftEvent.TYPE.UPDATE_EMPEROR_BUFF -> {
                if (giftEvent.data is EmperorAuthor) {
                    buffData.setEmperorBuffStart(true)
                    buffData.visibility = View.VISIBLE

                    buffData.setEmperorAuthor(giftEvent.data as EmperorAuthor)
                    refreshAuthorView()
                    updateVisibility()
                }
            }
            // Clearing the flag makes updateVisibility take its else branch and hide the view.
            GiftEvent.TYPE.EMPEROR_BUFF_END -> {
                buffData.visibility = View.GONE
                buffData.setEmperorBuffStart(false)
                buffData.setEmperorAuthor(null)
                updateVisibility()
            }
            else -> {
            }
        }
    }

    fun subscribe(eventSubject: GiftEventSubject?) {
        eventSubject?.addObserver(this)
    }

    private fun updateVisibility() {
        // With the preference off, this method never changes the view's visibility, so the view
        // keeps whatever it had before.
        if (!PreferenceManager.isEmperorBuffEnabled()) {
            return
        }
        if (buffData == null) {
            return
        }

        if (buffData.getEmperorBuffStart() == true) {
            // Example: buff started and a lucky bag gift selected gives GONE; UNSELECT_GIFT then
            // stages VISIBLE and the panel shows.
            this.visibility = buffData.visibility
            LogManager.getInstance().log(
                "GiftEmperorBuffView",
                "updateGiftView giftEmperorBuffView show:" + buffData.visibility
            )
        } else {
            this.visibility = View.GONE
            LogManager.getInstance().log("GiftEmperorBuffView", "updateGiftView giftEmperorBuffView hide ")

        }
    }

}
