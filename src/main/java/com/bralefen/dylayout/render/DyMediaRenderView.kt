/*
 * Builds the container for one media seat, registers itself with the context for that seat, and
 * keeps the context told where the container is on screen. createView uses the same offset rules
 * as DyMediaRenderBySyncView, and it also passes each layout to the dyView through
 * setLayoutBounds. updateRenderView re-binds the seat and pushes bounds only when the dyView is
 * dirty. On every call, though, it uses the layout config's member for the uid to choose between
 * the audio view and the video child. It never starts or releases playback.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.engine.logfile.LogManager
import com.bralefen.dylayout.DyRender
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyMediaView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.proom.views.VisibleConstraintLayout

class DyMediaRenderView(
    dyContext: DyContext,
    dyView: DyMediaView,
    parentView: DyView?
) : DyRenderView<DyMediaView>(dyContext, dyView, parentView) {

    private val TAG = "DyMediaRenderView"

    /**
     * Given in createView from the shared DyRender counter and sent with every updateRenderRect
     * call made here.
     */
    private var renderId: Int = 0

    /**
     * Screen-space rect of the container with offsets applied; empty until a size is known.
     */
    private val bounds = Rect()

    /**
     * Layout-time rect updates are posted here so they run in a later main-thread message, not
     * inside the layout callback.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var loadingView: DyVideoLoadingRenderView? = null

    override fun onAttach(context: Context) {
    }

    /**
     * The seat is bound before renderId is taken and before the forced update at the end, which
     * binds it again if the dyView is dirty.
     */
    override fun createView(context: Context): View? {
        val view = VisibleConstraintLayout(context)
        view.id = getViewId()

        val loadingView = DyVideoLoadingRenderView(context, null)
        loadingView.visibility = View.GONE
        val loadingViewLP = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        loadingViewLP.gravity = Gravity.CENTER
        view.addView(loadingView, loadingViewLP)
        this@DyMediaRenderView.loadingView = loadingView

        // Loops over a copy of children; a child with no render view adds nothing.
        getDyView().children.toMutableList().forEach { dyView ->
            dyView.initRenderView(context)?.let { renderView ->
                view.addView(renderView.getView())
            }
        }

        getDyContext().bindRenderView(getDyView().getSeat(), this)
        // Next value of the shared counter, e.g. counter 7 gives renderId 8 and leaves the counter
        // at 8.
        DyRender.apply {
            renderId = IncrementId + 1
            IncrementId = renderId
        }
        if (getDyView().isFull()) {
            getDyContext().getLayoutConfig().setFullScreen(getDyView().isFull())
            LogManager.getInstance().log(TAG, "${getDyView().getUid()} - $renderId - full")
        }

        // With offsets (10,20) and layout (0,100,300,400), immersive non-compat gives
        // (10,100,310,420) when full and (10,100,310,400) otherwise, and any other mode gives
        // (10,120,310,420).
        view.setOnLayoutListener { changed, left, top, right, bottom ->
            if (getDyContext().getLayoutConfig().isImmersive() && !getDyContext().getLayoutConfig().isCompatMode()) {
                if (getDyView().isFull()) {
                    // 全屏缩放
                    bounds.set(left + DyUtils.getOffsetX(), top, right + DyUtils.getOffsetX(), bottom + DyUtils.getOffsetY())
                } else {
                    bounds.set(left + DyUtils.getOffsetX(), top, right + DyUtils.getOffsetX(), bottom)
                }
            } else {
                bounds.set(
                    left + DyUtils.getOffsetX(),
                    top + DyUtils.getOffsetY(),
                    right + DyUtils.getOffsetX(),
                    bottom + DyUtils.getOffsetY()
                )
            }
            // Passes the bounds field itself, so the value sent is what bounds holds when the task
            // runs; media-full counts as full only here.
            mainHandler.post {
                getDyContext().updateRenderRect(
                    getDyView().getSeat(),
                    bounds,
                    getDyView().getCamera(),
                    getDyView().getUid(),
                    true,
                    renderId,
                    getDyView().isFull() || getDyView().isMediaFull()
                )
            }
            // Receives the raw layout coordinates without offsets, and runs at once rather than
            // being posted.
            getDyView().setLayoutBounds(changed, left, top, right, bottom)
        }

        // Handles a container already sized at creation with the same offset rules as the
        // listener.
        if (view.getWidth() != 0 && view.getHeight() != 0) {
            if (getDyContext().getLayoutConfig().isImmersive() && !getDyContext().getLayoutConfig().isCompatMode()) {
                if (getDyView().isFull()) {
                    //全屏缩放
                    bounds.set(
                        view.left + DyUtils.getOffsetX(),
                        view.top,
                        view.right + DyUtils.getOffsetX(),
                        view.bottom + DyUtils.getOffsetY()
                    )
                } else {
                    bounds.set(
                        view.left + DyUtils.getOffsetX(),
                        view.top,
                        view.right + DyUtils.getOffsetX(),
                        view.bottom
                    )
                }
            } else {
                bounds.set(
                    view.left + DyUtils.getOffsetX(),
                    view.top + DyUtils.getOffsetY(),
                    view.right + DyUtils.getOffsetX(),
                    view.bottom + DyUtils.getOffsetY()
                )
            }
            mainHandler.post {
                getDyContext().updateRenderRect(
                    getDyView().getSeat(),
                    bounds,
                    getDyView().getCamera(),
                    getDyView().getUid(),
                    true,
                    renderId,
                    getDyView().isFull() || getDyView().isMediaFull()
                )
            }
        }
        // Forced update so the uid's audio or video state is applied as soon as the view exists.
        this.updateRenderView(context, true)

        return view
    }

    private fun isAudioMode(mode: String?): Boolean = TextUtils.equals(mode, "audio")

    fun setLoadingVisible(visible: Boolean) {
        loadingView?.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible)
            loadingView?.setLoadingInfo(getDyContext().getLoadingInfo(getDyView().getUid()))
    }

    /**
     * Applies the same choice as updateRenderView in one call: true shows the video child and
     * hides the audio view, false does the reverse and sets audio allowed from isOpenAudio.
     */
    fun showVideoOrAudio(showVideo: Boolean, isOpenAudio: Boolean) {
        getDyView().getAudioView()?.applyVisibility(if (showVideo) View.GONE else View.VISIBLE)
        getDyView().getChildView()?.applyVisibility(if (showVideo) View.VISIBLE else View.GONE)
        if (!showVideo) {
            getDyView().getAudioView()?.getAnimView()?.setAudioAllowed(isOpenAudio)
        }
    }

    /**
     * The dirty block clears its own flag; the visibility logic after it runs on every call, dirty
     * or not.
     */
    override fun updateRenderView(context: Context, force: Boolean) {
        super.updateRenderView(context, force)
        if (getDyView().getDirtyFlag().get()) {
            getDyContext().bindRenderView(getDyView().getSeat(), this)
            setLoadingVisible(false)
            // Sends a copy of bounds, skipped before a size is known; only isFull is sent here.
            if (!bounds.isEmpty) {
                getDyContext().updateRenderRect(
                    getDyView().getSeat(),
                    Rect(bounds),
                    getDyView().getCamera(),
                    getDyView().getUid(),
                    false,
                    renderId,
                    getDyView().isFull()
                )
            }
            getDyView().getDirtyFlag().set(false)
        }

        // No uid: show the video child, hide the audio view and loading, and stop.
        val uid = getDyView().getUid() ?: run {
            getDyView().getAudioView()?.applyVisibility(View.GONE)
            getDyView().getChildView()?.applyVisibility(View.VISIBLE)
            setLoadingVisible(false)
            return
        }
        // Stream info is refreshed only for a uid the context already knows as a stream member.
        getDyContext().getStreamMember(uid)?.let {
            getDyContext().updateStreamInfo(uid, getDyView().getStreamInfo())
        }
        // Audio mode, or video forbidden or not open, shows the audio view with audio allowed from
        // isOpenAudio; otherwise the video child is shown. For example, video_forbid true shows
        // the audio view.
        getDyContext().getLayoutConfig().getMember(uid)?.let { info ->
            info.setting?.let {
                // An empty mode leaves both views unchanged.
                if (!TextUtils.isEmpty(it.mode)) {
                    if (isAudioMode(it.mode)) {
                        getDyView().getAudioView()?.applyVisibility(View.VISIBLE)
                        getDyView().getChildView()?.applyVisibility(View.GONE)
                        getDyView().getAudioView()?.getAnimView()?.setAudioAllowed(info.isOpenAudio())
                    } else {
                        if (info.video_forbid || !info.isOpenVideo()) {
                            getDyView().getAudioView()?.applyVisibility(View.VISIBLE)
                            getDyView().getChildView()?.applyVisibility(View.GONE)
                            getDyView().getAudioView()?.getAnimView()?.setAudioAllowed(info.isOpenAudio())
                        } else {
                            getDyView().getAudioView()?.applyVisibility(View.GONE)
                            getDyView().getChildView()?.applyVisibility(View.VISIBLE)
                        }
                    }
                }
            } ?: kotlin.run {
                // A member without a setting falls back to the video child.
                getDyView().getAudioView()?.applyVisibility(View.GONE)
                getDyView().getChildView()?.applyVisibility(View.VISIBLE)
                setLoadingVisible(false)
            }
        } ?: kotlin.run {
            // No member in the layout config: the same video-child fallback.
            getDyView().getAudioView()?.applyVisibility(View.GONE)
            getDyView().getChildView()?.applyVisibility(View.VISIBLE)
            setLoadingVisible(false)
        }
    }
}
