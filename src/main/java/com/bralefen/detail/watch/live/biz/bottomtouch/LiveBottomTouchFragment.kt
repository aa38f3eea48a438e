/*
 * Turns touches on an empty full-size view into two gesture streams for the nearest enclosing
 * container: pinch scaling, offered first to the scale gesture controller, and horizontal drags
 * detected past the touch slop. The container is looked up when the view is created and cleared
 * when it is destroyed, so callbacks outside that window go nowhere. When scaling becomes active,
 * any drag is ended and the parent is stopped from intercepting touches until scaling ends.
 */
package com.bralefen.detail.watch.live.biz.bottomtouch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bralefen.base.BaseFragment

class LiveBottomTouchFragment : BaseFragment() {

    private var container: LiveBottomTouchContainer? = null
    private var touchSlop: Int = 0
    /**
     * Set on the first move past the slop and cleared only in endDrag, so every onDragStart is
     * matched by one onDragEnd.
     */
    private var dragging: Boolean = false
    private var lastX: Int = 0
    private var lastY: Int = 0
    private var downX: Int = 0
    private var downY: Int = 0
    /**
     * Mirrors the controller's last active report and is read through isScaling.
     */
    private var scaleActive: Boolean = false
    /**
     * The policy is resolved through the container whenever the controller asks for one, and falls
     * back to the default if no container is attached.
     */
    private val gestureController = LiveVideoScaleGestureController(
        policyProvider = { resolveScalePolicy() },
        callback = object : LiveVideoScaleGestureController.Callback {
            override fun onActiveChanged(active: Boolean) {
                scaleActive = active
                if (active) {
                    endDrag()
                }
                // While scaling, a scrolling ancestor cannot take over the pinch; passing false
                // releases the block when scaling ends.
                view?.parent?.requestDisallowInterceptTouchEvent(active)
                container?.onScaleActiveChanged(active)
            }

            override fun onScaleChanged(state: LiveVideoScaleGestureState) {
                container?.onScaleStateChanged(state)
            }

            override fun onScaleEnded() {
                container?.onScaleFinished()
            }
        },
    )

    private val touchListener = View.OnTouchListener { _, event ->
        if (event == null) {
            return@OnTouchListener false
        }

        // Events consumed by the scale controller skip drag tracking, but an up or cancel among
        // them still closes a drag begun earlier.
        if (gestureController.onTouchEvent(event)) {
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                endDrag()
            }
            return@OnTouchListener true
        }

        var result = true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Adding 0.5 before truncation rounds non-negative coordinates to the nearest
                // pixel.
                lastX = (event.x + 0.5f).toInt()
                downX = lastX
                lastY = (event.y + 0.5f).toInt()
                downY = lastY
            }

            MotionEvent.ACTION_MOVE -> {
                var nowX = (event.x + 0.5f).toInt()
                // lastX is written only on down, so this is the distance from the down point
                // shrunk toward zero by the slop. With a slop of 8, moving 20 px left gives 12 and
                // starts a drag, while moving 5 px either way gives 0. Only the horizontal axis is
                // checked.
                val offsetX = (lastX - nowX).let { offsetX ->
                    if (offsetX > 0) {
                        Math.max(0.0, (offsetX - this.touchSlop).toDouble())
                    } else {
                        Math.min(0.0, (offsetX + this.touchSlop).toDouble())
                    }
                }.toInt()

                if (offsetX != 0 && !dragging) {
                    dragging = true
                    container?.onDragStart()
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
                -> {
                endDrag()
            }

            else -> {
                result = true
            }
        }

        // Every path leaves result true, so the view keeps receiving the rest of each gesture
        // after the down.
        return@OnTouchListener result
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(requireContext()).apply {
            setOnTouchListener(touchListener)
        }
    }

    override fun onDestroyView() {
        // Cancelling and ending the drag happen while the container is still set, so it can hear
        // them. It is then dropped, so nothing reaches it after the view is gone.
        gestureController.cancel()
        endDrag()
        container = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Takes the first parent fragment up the chain that implements the container, falling back
        // to the hosting activity. If neither does, container stays null and all callbacks are
        // skipped.
        var parentFragment = parentFragment
        while (parentFragment != null) {
            if (parentFragment is LiveBottomTouchContainer) {
                container = parentFragment
                break
            }
            parentFragment = parentFragment.parentFragment
        }
        if (container == null) {
            val fragmentParent = activity
            container = (fragmentParent as? LiveBottomTouchContainer) ?: container
        }
        touchSlop = ViewConfiguration.get(requireContext()).scaledTouchSlop
    }

    /** Ends a scale or drag in progress before the fragment is removed, so the container hears its end. */
    fun beforeRemove() {
        gestureController.cancel()
        endDrag()
    }

    private fun endDrag() {
        if (!dragging) {
            return
        }
        dragging = false
        container?.onDragEnd()
    }

    private fun resolveScalePolicy(): LiveVideoScalePolicy {
        return container?.getScalePolicy() ?: LiveVideoScalePolicy.getDefault()
    }

    fun isScaling(): Boolean {
        return scaleActive
    }

    companion object {
        fun newInstance(): LiveBottomTouchFragment {
            return LiveBottomTouchFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
