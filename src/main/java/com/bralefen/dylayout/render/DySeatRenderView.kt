/*
 * Renders one seat as a constraint-layout container and switches it between an empty placeholder,
 * an audio presentation and a video presentation, depending on the bound user's video and audio
 * flags. createView builds the container, renders the seat's children into it, registers itself
 * with the DyContext under the seat id, installs a layout listener and runs a first
 * updateRenderView. On each layout pass the listener computes the seat's screen rectangle and a
 * target view's rectangle in root-frame coordinates, then posts both to the context on the main
 * thread. Speaking and selection calls are routed to the audio or video child according to flags
 * set by updateRenderView.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.graphics.Rect
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bralefen.base.WeakHandler
import com.bralefen.dylayout.DyManager
import com.bralefen.dylayout.utils.DyUtils
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.dylayout.virtual.views.DyScrollView
import com.bralefen.dylayout.virtual.views.DySeatView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.proom.views.VisibleConstraintLayout

class DySeatRenderView(dyContext: DyContext, dyView: DySeatView, parentView: DyView?) :
    DyRenderView<DySeatView>(dyContext, dyView, parentView), WeakHandler.IHandler {
    private val logTag: String = "DySeatRenderView"
    private var seatIndex: Int = 0
    /**
     * Reused on every layout pass; the listener writes it and the posted runnable reads it later,
     * so it reports whatever the latest pass left there.
     */
    private val seatRect = Rect()
    /**
     * Filled from the target view's drawing rect, converted to root-frame coordinates; it keeps
     * its previous contents when no root frame is found.
     */
    private val targetRect = Rect()
    /**
     * Delivers messages to handleMessage on the main looper, and runs the deferred rect updates
     * posted from the layout listener.
     */
    private val handler: WeakHandler = WeakHandler(
        this,
        Looper.getMainLooper()
    )

    /**
     * The audio child is checked first; if neither child is VISIBLE, the call does nothing.
     */
    fun setSeatSelected(selected: Boolean) {
        if (dyView.audioView?.visibility == View.VISIBLE) {
            dyView.audioView?.let {
                it.setSelected(selected)
            }
        } else if (dyView.videoView?.visibility == View.VISIBLE) {
            dyView.videoView?.setSelected(selected)
        }
    }


    /**
     * updateRenderView sets focused in audio mode and locked in video mode, so speaking reaches the view
     * for the current mode. If neither flag is set, the call is ignored.
     */
    fun onSpeakChange(speaking: Boolean) {
        if (dyView.isFocused) {
            dyView.setSpeaking(speaking)
        } else if (dyView.isLocked) {
            dyView.videoView?.setSpeaking(speaking)
        }
    }

    /**
     * A non-null user with both video open and video allowed selects video mode; any other
     * non-null user selects audio mode; a null user selects the empty state. The layout observer
     * is notified in every case.
     */
    override fun updateRenderView(context: Context, forceLayoutChanged: Boolean) {
        super.updateRenderView(context, forceLayoutChanged)
        dyView.emptyView?.bindEmptyClick(dyView.seatId, dyView.isAsHost, dyView.isAsGuest)
        val user = dyView.user
        if (user != null) {
            dyView.emptyView?.applyVisibility(View.GONE)
            //video open
            if (user.isProomOpenVideo() && user.isProomAllowVideo()) {
                dyView.setVisible(View.GONE)
                dyView.videoView?.applyVisibility(View.VISIBLE)
                dyView.videoView?.bindClickListener(user)
                dyView.videoView?.bindUser(dyView.video, dyView.isZoomable, dyView.isBigger, user)
                dyView.audioView?.setSelected(false)
                dyView.setAudioAllowed(false)
                dyView.videoView?.setAudioAllowed(user.isProomOpenAudio() && user.isProomAllowAudio())
                // isLocked true with isFocused false sends onSpeakChange to the video child.
                dyView.isLocked = true
                dyView.isFocused = false
            } else {
                //video off
                dyView.setVisible(View.VISIBLE)
                // Audio mode mirrors the video branch: the seat view binds the user, the video
                // child is hidden and loses audio, and the seat gets audio only when it is both
                // open and allowed.
                dyView.bindUser(user)
                dyView.videoView?.applyVisibility(View.GONE)
                dyView.audioView?.bindUser(dyView.video, dyView.isZoomable, dyView.isBigger, user)
                dyView.videoView?.setSelected(false)
                dyView.setAudioAllowed(user.isProomOpenAudio() && user.isProomAllowAudio())
                dyView.videoView?.setAudioAllowed(false)
                dyView.isFocused = true
                dyView.isLocked = false
            }
            // Skipped when the user has no inner user or uid, so the stream info is then left
            // unchanged.
            user.user?.uid?.let { dyContext.updateStreamInfo(it, dyView.streamInfo) }
        } else {
            //empty
            dyView.setAudioAllowed(false)
            // Empty state: only the empty view stays visible, and both stamps are cleared.
            dyView.emptyView?.applyVisibility(View.VISIBLE)
            dyView.setVisible(View.GONE)
            dyView.videoView?.applyVisibility(View.GONE)
            dyView.videoView?.setStamp("")
            dyView.audioView?.setStamp("")
            // Drops any queued message 60 so that it cannot fire for a seat that is now empty.
            handler.removeMessages(60)
        }
        // Runs after every update, including the forced one made from createView.
        dyContext.layoutObserver.notifyChanged()
    }

    override fun handleMessage(msg: Message?) {
        // A null message maps to 0, which matches no branch and is ignored.
        when (msg?.what?:0) {
            60 -> {
                // Removes any further queued copies before clearing both stamps, so a burst of
                // queued 60s leads to a single clear.
                handler.removeMessages(60)
                dyView.audioView?.setStamp("")
                dyView.videoView?.setStamp("")
            }
        }
    }

    override fun createView(context: Context): View? {
        val layout = VisibleConstraintLayout(context)
        dyView.layoutBean?.let { bean ->
            val params: FrameLayout.LayoutParams = createLayoutParams(bean, parentView)
            layout.setLayoutParams(params)
        }
        layout.setId(getViewId())
        // Iterates over a copy of the children, and children whose initRenderView returns null are
        // skipped.
        dyView.children.toList().forEach { root ->
            root.initRenderView(context)?.let {
                layout.addView(
                    it.getView()
                )
            }
        }
        // Registered before the listener is installed, so the context can reach this renderer by
        // seatId before the first layout.
        dyContext.registerSeatRender(dyView.seatId,this)

        // On each layout pass, compute the seat rect on screen and the target view's rect
        // inside the root frame, then report both to the context.
        layout.setOnLayoutListener { visibility, left, top, right, bottom ->
            if(dyContext.layoutState.isTopInsetEnabled&&!dyContext.layoutState.isTopInsetIgnored){
                // Full mode leaves top unshifted and adds topOffset only to bottom: with offsetX
                // 10, topOffset 50 and a layout of 0,100,300,200, the rect is 10,100,310,250.
                if (dyView.isFull || dyContext.layoutState.isFullMode){
                    seatRect.set(
                        left + DyUtils.getOffsetX(),
                        top ,
                        right + DyUtils.getOffsetX(),
                        bottom + DyManager.topOffset()
                    )
                }else{
                    seatRect.set(
                        left + DyUtils.getOffsetX(),
                        top + DyManager.topOffset(),
                        right + DyUtils.getOffsetX(),
                        bottom + DyManager.topOffset()
                    )
                }
            }else if (dyContext.layoutState.isFullMode){
                seatRect.set(
                    left + DyUtils.getOffsetX(),
                    top ,
                    right + DyUtils.getOffsetX(),
                    bottom + DyManager.topOffset()
                )
            }else{
                // The default case shifts both edges by offsetY plus topOffset: with offsetY 20,
                // topOffset 50 and top/bottom 100/200, the rect spans 170 to 270 vertically.
                seatRect.set(
                    left + DyUtils.getOffsetX(),
                    top + DyUtils.getOffsetY() + DyManager.topOffset(),
                    right + DyUtils.getOffsetX(),
                    bottom + DyUtils.getOffsetY() + DyManager.topOffset()
                )
            }
            // The view with id "client_root_id" is the frame whose coordinate space targetRect is
            // expressed in.
            val rootFrame = dyContext.findView("client_root_id")
            val rootView= rootFrame?.renderView?.getView()
            var targetView: View = layout

            // Without a targetId, or if that id is not found, the seat's own container is
            // measured.
            if (dyView.targetId.isNotEmpty()){
                dyContext.findView(dyView.targetId)?.renderView?.getView()?.let {
                    targetView = it
                }
            }
            val root=rootView as? ViewGroup
            val target=targetView
            // When the root view is missing or is not a ViewGroup, targetRect is not recomputed.
            if(root!=null){
                target.getDrawingRect(targetRect)
                root.offsetDescendantRectToMyCoords(target, targetRect)
            }
            // Deferred to a later main-loop turn; the target rect is reported before the seat
            // rect, and both read the shared fields when the runnable runs.
            handler.post {
                dyContext.updateSeatTargetRect(dyView.seatId, targetRect, dyView.uid, seatIndex, dyView.isFull)
                dyContext.updateSeatRect(dyView.seatId, seatRect, dyView.uid, seatIndex, dyView.isFull)
            }

            dyView.updateRender(visibility, left, top, right, bottom)

            dyView.notifyListener()

        }
        // Binds the current user state while the view is created, before it is returned for
        // attachment.
        updateRenderView(context, true)
        return layout
    }

    /**
     * Comes from the seat view's avatar, not from the seatRect computed in the layout listener.
     */
    fun getSeatRect(): Rect? {
        return dyView.getAvatarRect()
    }

    /**
     * The nearest DyScrollView ancestor decides via isScrollTarget on this content view; with no
     * such ancestor the seat counts as scrollable.
     */
    fun isScrollable(): Boolean {
        var renderView: DyBaseView? = parentView
        while (renderView != null) {
            if (renderView is DyScrollView) {
                return renderView.isScrollTarget(contentView)
            }
            renderView = renderView.parent
        }
        return true
    }

    /** The id of the seat's layout view. */
    fun getSeatId(): String = dyView.id

    /**
     * Both the video and audio children are updated, whichever of them is currently shown.
     */
    fun setFollow(hasFollow:Boolean){
        dyView.videoView?.updateFollow(hasFollow)
        dyView.audioView?.updateFollow(hasFollow)
    }
}
