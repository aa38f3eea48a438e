/*
 * Plays a notice's PAG animation in a container sized to the screen width at a 375:92 ratio and
 * may vibrate the device when the animation's background appears. play marks the view CONSUMEING
 * and hands notice.pag and a listener to NoticePagManager.display. The listener keeps the PAGView
 * for clear to stop and remove, and it forwards onBackgroundSet and onPagFinished to the public
 * listener after handling them itself. Unlike the activity variant, these callbacks change
 * visibility directly on whatever thread calls them. onBoundsChanged re-applies the size when the
 * host reports new bounds.
 */
package com.bralefen.gift.notice.pag

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bralefen.R
import com.bralefen.detail.Comment.block.CommentAreaBlockManager
import com.bralefen.gift.notice.Notice
import com.bralefen.gift.schedule.AnimViewInterface
import com.bralefen.gift.schedule.AnimViewStatus
import com.bralefen.proom.ProomStateGetter
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.Utils
import com.bralefen.utils.VibrationUtils
import org.libpag.PAGView

/**
 * PAG实现的世界级动画
 */

class WorldGiftPagView constructor(
        context: Context,
        attributeSet: AttributeSet?) : RelativeLayout(context, attributeSet), AnimViewInterface<Notice> {
    /**
     * Supplies the extra condition that isProomBusy checks before a vibration is allowed.
     */
    interface WorldGiftListener{
        fun isAllowed():Boolean
    }
    var container: ViewGroup? = null
        private set
    private var pagView: PAGView? = null
    var notice: Notice? = null
        private set
    var listener: PagListener? = null
    private var giftListener: WorldGiftListener? = null
    /**
     * When true, the background callback skips vibration, and the rest of playback is unchanged.
     */
    var isSuppressed:Boolean = false
    override var status: AnimViewStatus = AnimViewStatus.IDLE
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_gift_notice_world_gift_pag_view, this, true)
        container = findViewById(R.id.world_gift_pag_container)
        resize(DisplayUtils.getScreenWidth())
    }

    fun setGiftListener(giftListener: WorldGiftListener?) {
        this.giftListener = giftListener
    }

    /**
     * Elvis binds tighter than &&, so this is true only inside a proom with a giftListener whose
     * isAllowed returns true; a null giftListener makes it false.
     */
    private fun isProomBusy() = ProomStateGetter.getInstance().isInProom() && giftListener?.isAllowed() ?: false

    private fun resize(width:Int){
        // Integer math keeps the 375:92 ratio, for example a width of 1080 gives 99360 / 375 =
        // 264.
        val height = width * 92 / 375
        var params = container?.layoutParams
        params?.width = width
        params?.height = height
        container?.layoutParams = params
    }

    private fun triggerVibration(){
        VibrationUtils.vibrate(context, 1500L)
    }

    override fun clear() {
        pagView?.stop()
        container?.removeView(pagView)
    }

    override fun isBlocked(notice: Notice): Boolean {
        // True only for type 68 notices with a pag, and only while isActivityInvalidOrHidden
        // reports false for the host Activity, which must be the view's context.
        return (notice.type == 68 && notice.pag != null && !Utils.isActivityInvalidOrHidden(context as Activity, true))
    }

    override fun play(notice: Notice, animatorListener: Animator.AnimatorListener?) {
        this.notice = notice
        this.status = AnimViewStatus.CONSUMEING
        NoticePagManager.display(notice.pag, container, object : PagListener {
            override fun onPagViewReady(pagView: PAGView) {
                this@WorldGiftPagView.pagView = pagView
            }

            override fun onPagFinished() {
                this@WorldGiftPagView.status = AnimViewStatus.IDLE
                visibility = View.GONE
                animatorListener?.onAnimationEnd(ValueAnimator())
                // The outside listener is told only after this view has gone IDLE and the
                // scheduler's callback has run.
                listener?.onPagFinished()
            }

            override fun onBackgroundSet(background: String) {
                visibility = View.VISIBLE
                listener?.onBackgroundSet(background)
                if(!isSuppressed){
                    // Vibration needs all three of these: the view is not suppressed, the proom
                    // check is false and the comment area is not blocked.
                    if(!isProomBusy() && !CommentAreaBlockManager.blocked){
                        triggerVibration()
                    }
                }
            }
        }, Resource.dpToPx(375), Resource.dpToPx(92), false)
    }

    fun onBoundsChanged(bounds: Rect?) {
        // Null bounds leave the current size unchanged.
        bounds?:return
        resize(bounds.width())
    }
}
