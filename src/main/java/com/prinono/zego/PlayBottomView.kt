package com.prinono.zego

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceView
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftButton
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup
import com.bralefen.newuser.info.NewUserCountDownBean

/**
 * The legacy room's bottom bar: the comment, private-message, gift and close buttons in a row, and
 * the external gift bar that the gift sequence manager binds. The room anchors its tips on these
 * buttons and tells the bar the room's state (favorite, barrage mode, small window, orientation).
 */
class PlayBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), PlayBottomActionManager.GiftButtonView {

    private val row = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    @JvmField
    val commentButton: View = button(R.string.play_bottom_comment)

    private val sixinButton: View = button(R.string.play_bottom_sixin)

    @JvmField
    val giftLayout: FrameLayout = FrameLayout(context)

    private val giftButton: View = button(R.string.play_bottom_gift)

    private val closeButton: View = button(R.string.play_view_close)

    val externalGiftSequence = ExternalGiftSequenceView(context)

    private var guideShowing = false
    private var h5WatchGroup: H5WatchGroup? = null
    private var newUserCountDown: NewUserCountDownBean? = null

    init {
        row.addView(commentButton)
        row.addView(sixinButton)
        giftLayout.addView(giftButton)
        row.addView(giftLayout)
        row.addView(closeButton)
        addView(row)
        addView(externalGiftSequence)
    }

    private fun button(text: Int): TextView = TextView(context).apply {
        setText(text)
        setTextColor(Color.WHITE)
        setPadding(24, 16, 24, 16)
    }

    fun getGiftButton(): View = giftButton

    fun getCloseButton(): View = closeButton

    fun getSixinButton(): View = sixinButton

    /** The fast gift's activity flag is shown above the gift button. */
    fun getActivityFlagAnchor(): View = giftLayout

    /** The new user's count-down tip is shown above the gift button. */
    fun getNewUserAnchor(): View = giftButton

    /** What the room hides when it clears the screen: the bar's row of buttons. */
    fun getHideControlView(): View = row

    fun setGuideShowing(showing: Boolean) {
        guideShowing = showing
    }

    fun setH5WatchGroup(group: H5WatchGroup?) {
        h5WatchGroup = group
    }

    fun setNewUserCountDown(bean: NewUserCountDownBean?) {
        newUserCountDown = bean
    }

    /** The tip shows only over a gift button on screen, while no guide shows there. */
    fun isNewUserTipShowable(): Boolean = newUserCountDown != null && !guideShowing && giftButton.isShown

    /** The room's state: in the small window only the close button stays; barrage mode hides the comment button. */
    fun updateState(isFavorite: Boolean, barrage: Int, isSmall: Boolean) {
        val rowVisibility = if (isSmall) View.GONE else View.VISIBLE
        commentButton.visibility = if (isSmall || barrage != 0) View.GONE else View.VISIBLE
        sixinButton.visibility = rowVisibility
        giftLayout.visibility = rowVisibility
    }

    fun onEnterRoom() {
        guideShowing = false
        newUserCountDown = null
    }

    fun onOrientationChanged(isLandscape: Boolean) {
        sixinButton.visibility = if (isLandscape) View.GONE else View.VISIBLE
    }

    /** The first-charge effect on the gift button: the button is pulsed once after delay ms. */
    fun showFirstChargeEffect(delay: Long) {
        giftButton.animate().cancel()
        giftButton.animate().setStartDelay(delay).scaleX(1.2f).scaleY(1.2f).setDuration(300)
            .withEndAction { giftButton.animate().setStartDelay(0).scaleX(1f).scaleY(1f).setDuration(300).start() }
            .start()
    }

    /** The game room's fast-gift button, added to the bar on first use. */
    private var fastGiftButton: FastGiftButton? = null

    fun getFastGiftView(): View = fastGiftButton ?: FastGiftButton(context).also {
        fastGiftButton = it
        row.addView(it, row.indexOfChild(giftLayout))
    }

    /** A tip about the viewer's goods (the backpack, opened with the gifts) points at the gift button's place. */
    fun goodsTipsAnchor(): View = giftLayout

    /** A tip about a gift points at the gift button. */
    fun giftTipsAnchor(): View = giftButton

    /**
     * The gift button shows a buff's or half price's line in place of its label, and its label
     * again with none (the bar's buttons are text, so no icon is drawn).
     */
    override fun showGiftButton(iconUrl: String?, text: String?) {
        (giftButton as TextView).text = if (text.isNullOrEmpty()) context.getString(R.string.play_bottom_gift) else text
    }

    /** The row of buttons shows or hides as a whole (the room's hidden UI). */
    fun setButtonsVisible(visible: Boolean) {
        row.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The party room's buttons, hidden until the bar's manager shows them: the link button (the
     * mic of a user on it) and the room settings button, added before the close button on first use.
     */
    private var linkButton: View? = null
    private var settingButton: View? = null

    fun getLinkButton(): View = linkButton ?: button(R.string.play_bottom_link).also {
        it.visibility = View.GONE
        linkButton = it
        row.addView(it, row.indexOfChild(closeButton))
    }

    fun getSettingButton(): View = settingButton ?: button(R.string.play_bottom_setting).also {
        it.visibility = View.GONE
        settingButton = it
        row.addView(it, row.indexOfChild(closeButton))
    }
}
