/*
 * Hosts an UpvoteMySurface that plays the local user's upvote animation and passes its callbacks
 * to a LiveMyUpvoteContainer. On view creation it finds that container by walking up the parent
 * fragments, then falls back to the activity, and gives the surface the container's room, live and
 * author ids. Once the view exists it finds a LiveGestureDispatcher the same way. It feeds each of
 * that dispatcher's touch events through a listener that turns short presses into upvotes at the
 * release point. Double taps come in through onDoubleTap, and visibility changes and received
 * upvotes from the surface go back to the container.
 */
package com.bralefen.detail.watch.live.biz.upvote

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.engine.logfile.LogManagerLite
import com.bralefen.base.BaseFragment
import com.bralefen.bean.event.UpvoteReceiveEvent
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureDispatcher
import com.bralefen.detail.watch.live.biz.gesture.bean.LiveDoubleTapEvent
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.utils.DisplayUtils
import com.bralefen.views.UpvoteMySurface

/*
 * @Description: 自己做的点赞动画，包含双击点赞
 */
class LiveMyUpvoteFragment : BaseFragment(), UpvoteMySurface.MyUpvoteListener {
    var surface: UpvoteMySurface? = null
        private set
    private var container: LiveMyUpvoteContainer? = null

    /**
     * Holds press timing across calls; it consumes events only while the surface is visible, so a
     * hidden surface lets touches pass through.
     */
    private val upvoteMyListener: View.OnTouchListener = object : View.OnTouchListener {
        private var moveTime = 0L
        private var downTime = 0L
        private var isLongClick = false
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            event ?: return false
            // With no surface (before onCreateView or after onDestroy) this falls through to
            // return false.
            surface?.let { surface->
                if (surface.visibility == View.VISIBLE) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            downTime = System.currentTimeMillis()
                            isLongClick = false
                        }

                        MotionEvent.ACTION_UP -> {
                            if (!isLongClick) {
                                surface?.addUpvote(event.x, event.y)
                            }
                        }

                        MotionEvent.ACTION_MOVE -> {
                            moveTime = System.currentTimeMillis()
                            // Long-press detection needs a MOVE: DOWN at 0 ms and MOVE at 600 ms
                            // marks a long click, so UP adds nothing; a press held still with no
                            // MOVE still upvotes on UP.
                            if (moveTime - downTime > 500) {
                                //长按
                                isLongClick = true
                            }
                        }

                        else -> {}
                    }
                    return true
                } else {
                    return false
                }
            }
            return false
        }
    }

    companion object {
        fun newInstance(): LiveMyUpvoteFragment {
            val args = Bundle()
            val fragment = LiveMyUpvoteFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        surface = UpvoteMySurface(requireContext())
        surface?.setListener(this)
        //往上找到实现此接口的
        var que: Fragment? = parentFragment
        while (que != null) {
            if (que is LiveMyUpvoteContainer) {
                this@LiveMyUpvoteFragment.container = que as LiveMyUpvoteContainer
                break
            }

            que = que.parentFragment
        }
        if (this.container == null) {
            this.container = activity as? LiveMyUpvoteContainer
        }
        // Reports the surface's visibility as it is before it is forced to VISIBLE below.
        onVisibilityChanged(surface!!.visibility)
        val param =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // A -16dp right margin lets the surface extend past the parent's right edge.
        param.setMargins(0, 0, DisplayUtils.dip2px(-16f), 0)
        surface!!.layoutParams = param
        surface!!.visibility = View.VISIBLE


        // Ids are read once per view creation, so later changes in the container reach the surface
        // only when the view is recreated.
        var sr =this@LiveMyUpvoteFragment.container?.getRoomId()
        var sl =this@LiveMyUpvoteFragment.container?.getLiveId()
        var sa =this@LiveMyUpvoteFragment.container?.getAuthorId()


        surface!!.setRoomId(sr)
        surface!!.setLiveId(sl)
        surface!!.setAuthorId(sa)
        return surface
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the reference makes onDoubleTap only log and the touch listener return false
        // after this point.
        surface?.let {
            it.onRelease()
            surface = null
        }
    }

    //协程
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        collectMotionEvents(viewLifecycleOwner.lifecycleScope)
    }

    private fun collectMotionEvents(scope: LifecycleCoroutineScope) {
        // Searches for the dispatcher on each run of the block instead of caching it, using the
        // same ancestor-then-activity order as the container lookup.
        this@LiveMyUpvoteFragment.repeatOnResumed(Lifecycle.State.CREATED) {
            var que = this@LiveMyUpvoteFragment.parentFragment
            var gestureDispatcher: LiveGestureDispatcher? = null
            while (que != null) {
                if (que is LiveGestureDispatcher) {
                    gestureDispatcher = que as LiveGestureDispatcher
                    break
                }

                que = que.parentFragment
            }

            if (gestureDispatcher == null) {
                gestureDispatcher = this@LiveMyUpvoteFragment.activity as? LiveGestureDispatcher
            }

            // Touches reach the listener with a null view, so the surface gets taps without being
            // the touch target itself; a null flow collects nothing.
            gestureDispatcher?.let { mgr ->
                mgr.getTouchEvents()?.collect { event->
                    upvoteMyListener.onTouch(null, event)
                }
            }
        }
    }

    /**
     * Forces the surface visible before adding the upvote at the gesture's end point, so a double
     * tap works even while the surface is hidden.
     */
    fun onDoubleTap(doubleTap: LiveDoubleTapEvent) {
        if (surface != null) {
            surface!!.visibility = View.VISIBLE
            surface!!.addUpvote(doubleTap.touchEndX, doubleTap.touchEndY)
        } else {
            LogManagerLite.getInstance().log("upvote", "mUpvoteMyView为空，点赞异常！")
        }
    }

    override fun onVisibilityChanged(visibility: Int) {
        container?.setVisibility(visibility)
    }


    override fun onUpvoteReceived(upvoteReceiveEvent: UpvoteReceiveEvent) {
        container?.onUpvoteReceived(upvoteReceiveEvent)
    }
}
