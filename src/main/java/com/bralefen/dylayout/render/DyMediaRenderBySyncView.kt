/*
 * Builds the container for one media seat, keeps the context told where that container is on
 * screen, and starts or releases playback for the seat's uid. createView takes a fresh renderId
 * and then sends offset bounds to updateRenderRect through the main looper. updateRenderView acts
 * only when the dyView is dirty or page visibility or render readiness changed. It then pushes the
 * bounds and does one of three things: releases the player of a uid that has left, switches
 * between the audio view and the video child, or calls startPlay when the context has no stream
 * member for the uid.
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
import com.bralefen.dylayout.virtual.views.DyMediaExpressionView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.proom.views.VisibleConstraintLayout
import com.bralefen.video_render.engine.VideoRenderEngine

class DyMediaRenderBySyncView(
    dyContext: DyContext,
    dyView: DyMediaExpressionView,
    parentView: DyView?
) : DyRenderView<DyMediaExpressionView>(dyContext, dyView, parentView) {

    private val TAG = "DyMediaRenderBySyncView"

    /**
     * Given in createView from the shared DyRender counter and sent with every updateRenderRect
     * and startPlay call made here.
     */
    private var renderId: Int = 0

    /**
     * Screen-space rect of the container with offsets applied; it stays empty (0,0,0,0) until a
     * size is known.
     */
    private val bounds = Rect()

    private val mainHandler = Handler(Looper.getMainLooper())

    private var loadingView: DyVideoLoadingRenderView? = null

    // Uid whose player was started here; released once the seat has no uid
    private var pendingUid: String? = null

    /**
     * Page visibility and render readiness as last recorded; a change in either re-runs
     * updateRenderView's work even when the dyView is not dirty.
     */
    private var lastPageVisible = false
    private var lastRenderReady = false

    /**
     * renderId must be set before the layout listener and the forced updateRenderView, since both
     * send it.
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
        this@DyMediaRenderBySyncView.loadingView = loadingView

        // Loops over a copy of children, so changes to the list during initRenderView do not
        // disturb the loop; a child with no render view adds nothing.
        getDyView().children.toMutableList().forEach { dyView ->
            dyView.initRenderView(context)?.let { renderView ->
                view.addView(renderView.getView())
            }
        }

        // Takes one more than the shared counter and stores it back, e.g. counter 7 gives renderId
        // 8 and leaves the counter at 8.
        DyRender.apply {
            renderId = IncrementId + 1
            IncrementId = renderId
        }
        // A full view sets the whole layout config to full screen; nothing here sets it back.
        if (getDyView().isFull()) {
            getDyContext().getLayoutConfig().setFullScreen(getDyView().isFull())
            LogManager.getInstance().log(TAG, "${getDyView().getUid()} - $renderId - full")
        }

        // Converts layout coordinates to screen coordinates. With offsets (10,20) and layout
        // (0,100,300,400), immersive non-compat gives (10,100,310,420) when full and
        // (10,100,310,400) otherwise, and any other mode gives (10,120,310,420).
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
            // The posted task passes the bounds field itself, so it sends whatever bounds holds
            // when it runs; media-full counts as full only in these posted updates.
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

        // Covers a container that already has a size at creation, using the same offset rules as
        // the listener.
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
        // Forced update so the seat's stream state is applied at creation without waiting for a
        // dirty mark.
        this.updateRenderView(context, true)

        return view
    }

    private fun isAudioMode(mode: String?): Boolean = TextUtils.equals(mode, "audio")

    override fun onAttach(context: Context) {

    }

    /**
     * Loading info for the current uid is fetched only when showing.
     */
    fun setLoadingVisible(visible: Boolean) {
        loadingView?.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible)
            loadingView?.setLoadingInfo(getDyContext().getLoadingInfo(getDyView().getUid()))
    }

    override fun updateRenderView(context: Context, force: Boolean) {
        LogManager.getInstance().log(TAG, "DyMediaRenderView.updateRenderView force=${force},change = ${getDyView().getDirtyFlag().get()}")
        super.updateRenderView(context, force)
        val pageVisible = getDyContext().isPageVisible()
        val renderReady = getDyContext().isRenderReady()
        if (getDyView().getDirtyFlag().get() || lastPageVisible != pageVisible || lastRenderReady != renderReady) {
            lastPageVisible = pageVisible
            // lastRenderReady is only ever set to true, and only once a renderer exists; while
            // ready without a renderer it stays false, so each later call re-enters this block.
            if (renderReady && VideoRenderEngine.getRenderer() != null) {
                lastRenderReady = renderReady
            }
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
            // No uid on the seat: release the player started for the previous uid, show the video
            // child, hide the audio view and return.
            val uid = getDyView().getUid() ?: run {
                pendingUid?.let {
                    LogManager.getInstance().log(TAG, "updateRenderView: 释放播放器 $pendingUid")
                    VideoRenderEngine.releasePlayer(it, true)
                    pendingUid = null
                }
                getDyView().audioView?.applyVisibility(View.GONE)
                getDyView().getChildView()?.applyVisibility(View.VISIBLE)

                setLoadingVisible(false)
                // Cleared here because the return skips the clear at the end of the block.
                getDyView().getDirtyFlag().set(false)
                return
            }
            // A known stream member means no new playback is started; its stream info is refreshed
            // and the setting picks the view.
            getDyContext().getStreamMember(uid)?.let { info ->
                getDyContext().updateStreamInfo(uid, getDyView().streamInfo)
                info.setting?.let {
                    // An empty mode leaves both views as they are.
                    if (!TextUtils.isEmpty(it.mode)) {
                        if (isAudioMode(it.mode)) {
                            getDyView().audioView?.applyVisibility(View.VISIBLE)
                            getDyView().getChildView()?.applyVisibility(View.GONE)
                            getDyView().audioView?.getAnimView()?.setAudioAllowed(info.isOpenAudio())
                        } else {
                            // Outside audio mode the audio view still wins when video is forbidden
                            // or not open; e.g. isOpenVideo false shows the audio view, with audio
                            // allowed taken from isOpenAudio.
                            if (info.video_forbid || !info.isOpenVideo()) {
                                getDyView().audioView?.applyVisibility(View.VISIBLE)
                                getDyView().getChildView()?.applyVisibility(View.GONE)
                                getDyView().audioView?.getAnimView()?.setAudioAllowed(info.isOpenAudio())
                            } else {
                                getDyView().audioView?.applyVisibility(View.GONE)
                                getDyView().getChildView()?.applyVisibility(View.VISIBLE)
                            }
                        }
                    }
                } ?: run {
                    getDyView().audioView?.applyVisibility(View.GONE)
                    getDyView().getChildView()?.applyVisibility(View.VISIBLE)
                    setLoadingVisible(false)
                }
            } ?: kotlin.run {
                // No stream member yet: remember the uid so it can be released later, then start
                // playback into a copy of the current bounds.
                pendingUid = uid
                LogManager.getInstance().log(TAG, "updateRenderView: $uid,${getDyView().getSn()},${getDyView().getUsign()},${getDyView().isMuteAudio()},${getDyView().isMuteAudioOther()}")
                getDyView().audioView?.applyVisibility(View.GONE)
                getDyView().getChildView()?.applyVisibility(View.VISIBLE)
                setLoadingVisible(false)
                // Muted when either isMuteAudio or isMuteAudioOther is true; the same combined
                // flag goes to startPlay, the listener, notifyMuteChanged and muteAudio.
                getDyContext().startPlay(getDyView().getUid(), getDyView().getSn(), getDyView().getPullUrl(),
                    getDyView().getEncode(), getDyView().getUsign(), Rect(bounds),
                    renderId, getDyView().isMuteAudio() || getDyView().isMuteAudioOther())
                getDyView().getListener()?.let {
                    it.onStreamBound(getDyView(),getDyView().getSn(),getDyView().getUsign(),getDyView().getPullUrl(),getDyView().getEncode(),getDyView().isMuteAudio() || getDyView().isMuteAudioOther())
                    VideoRenderEngine.notifyMuteChanged(uid, getDyView().isMuteAudio() || getDyView().isMuteAudioOther())
                }
                // Applied whether or not a listener is set.
                VideoRenderEngine.muteAudio(uid,getDyView().isMuteAudio() || getDyView().isMuteAudioOther())
            }
            getDyView().getDirtyFlag().set(false)
        }
    }
}
