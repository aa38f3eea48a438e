/*
 * Shows a notice's PAG animation inside the inflated container and reports its progress back
 * through AnimViewInterface. play records the notice, marks the view CONSUMEING and passes
 * notice.pag to NoticePagManager.display together with a listener. That listener keeps the PAGView
 * it is handed, so clear can later stop it and detach it from the container. The listener's view
 * and status updates are posted to the main thread. The view turns visible once a background is
 * set, and on finish it goes GONE, returns to IDLE and signals the caller's animatorListener.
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
import com.bralefen.gift.notice.Notice
import com.bralefen.gift.schedule.AnimViewInterface
import com.bralefen.gift.schedule.AnimViewStatus
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.libpag.PAGView

/**
 * PAG实现的世界级动画
 */

class WorldActivityPagView constructor(
        context: Context,
        attributeSet: AttributeSet?) : RelativeLayout(context, attributeSet), AnimViewInterface<Notice> {

    var container: ViewGroup? = null
        private set
    private var pagView: PAGView? = null
    var notice: Notice? = null
        private set
    override var status: AnimViewStatus = AnimViewStatus.IDLE
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_gift_notice_world_activity_pag_view, this, true)
        container = findViewById(R.id.world_activity_pag_container)
    }

    override fun clear() {
        pagView?.stop()
        container?.removeView(pagView)
    }

    /**
     * True only for type 123 notices that carry a pag while the host Activity is still valid; the
     * view's context must be an Activity or this cast throws.
     */
    override fun isBlocked(notice: Notice): Boolean =
            (notice.type == 123 && notice.pag != null && !Utils.isActivityInvalid(context as Activity))


    override fun play(notice: Notice, animatorListener: Animator.AnimatorListener?) {
        this.notice = notice
        this.status = AnimViewStatus.CONSUMEING
        // The size argument is 375 by 67 dp converted to pixels, and the false flag is forwarded
        // as is.
        NoticePagManager.display(notice.pag, container, object : PagListener {
            override fun onPagViewReady(pagView: PAGView) {
                this@WorldActivityPagView.pagView = pagView
            }

            override fun onPagFinished() {
                // Status and visibility are changed through Dispatchers.Main, so these updates
                // reach the UI thread whichever thread calls the listener.
                GlobalScope.launch(Dispatchers.Main) {
                    this@WorldActivityPagView.status = AnimViewStatus.IDLE
                    visibility = View.GONE
                    animatorListener?.onAnimationEnd(ValueAnimator())
                }
            }

            override fun onBackgroundSet(background: String) {
                GlobalScope.launch(Dispatchers.Main) {
                    visibility = View.VISIBLE
                }
            }
        }, Resource.dpToPx(375), Resource.dpToPx(67), false)
    }

    fun onBoundsChanged(bounds: Rect?) {
    }
}
