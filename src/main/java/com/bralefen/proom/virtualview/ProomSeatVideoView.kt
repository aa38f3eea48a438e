/*
 * Builds the video form of a seat and works out where its video frame sits on screen. newInstance
 * runs setup, registers the view with a ProomSeatView parent through setVideoView, sets its id and
 * leaves it GONE. layoutVideoRect turns the seat rect from seatRectManager and the video layout
 * bean into a video rect, then reshapes it for fold screens and for screen height. It hands the
 * result to the seat view and stores it under the seat id, and it reruns on onLayoutChanged and
 * applyLayout. A loading overlay added in createView is toggled by showLoadingView, where the lock
 * flag taken during layout wins, and updateSeatInfo hides the overlay when the seat's uid changes.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.bralefen.immerse.getStatusBarHeight
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.bean.ProomDyLayoutBean
import com.bralefen.proom.virtualview.props.ProomDySeatProps
import com.bralefen.proom.virtualview.props.ProomDySeatVideoProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.LivingLog
import org.json.JSONObject

class ProomSeatVideoView private constructor(
    layoutManager: ProomLayoutManager
) : ProomCommonViewGroup<ProomDySeatVideoProps>(layoutManager) {

    companion object {

        fun newInstance(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDySeatVideoProps,
            parentView: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomSeatVideoView {
            ProomSeatVideoView(layoutManager).apply {
                setup(context, props, parentView)
                if (parentView is ProomSeatView) {
                    parentView.setVideoView(this)
                }
                setViewId(props.viewId())

                setVisibility(View.GONE)
                return this
            }
        }
    }

    /**
     * Copied from the seat props at the start of every layoutVideoRect call, even one that returns
     * early; while true, showLoadingView keeps the overlay hidden.
     */
    private var seatLocked = false

    /**
     * Set only when createView gets a FrameLayout from the base class; otherwise it stays null and
     * the loading calls do nothing.
     */
    private var loadingView: ProomSeatVideoLoadingView? = null

    /**
     * Also supplies the avatar that showLoadingView puts on the overlay.
     */
    private var user: ProomUser? = null

    // On fold screens, narrows a full-width rect to a 9:16 area and keeps its aspect ratio.
    private fun adjustFoldRect(layoutManager: ProomLayoutManager, seatRect: Rect) {
        // A missing root view yields 0, which makes the check below fail and skips the adjustment.
        val rootWidth = layoutManager.rootView()?.rootWidth()?:0
        // Only a rect exactly as wide as the root view, on a screen DisplayUtils reports as a fold
        // screen, is changed.
        if (rootWidth > 0 && seatRect.width() == rootWidth && DisplayUtils.isFoldScreen(
                DisplayUtils.getScreenWidth(),
                DisplayUtils.getScreenHeight()
            )
        ) {
            LivingLog.debug(
                "ProomSeatVideoView",
                "adjustFold before rootWidth:${rootWidth},rectWidth:${seatRect.width()}"
            )
            val videoHeight = DisplayUtils.getScreenHeight() * 9 / 16f
            // The target width is 9/16 of the screen height, so each side loses half the surplus;
            // for example, a screen height of 1600 gives a target of 900, and a rect 1800 wide
            // loses 450 on each side.
            val lrMarign = ((seatRect.width() - videoHeight) / 2).toInt()
            // A rect that is already no wider than the target is left unchanged.
            if (lrMarign > 0) {
                val width = seatRect.width().toFloat()
                val height = seatRect.height().toFloat()
                seatRect.left += lrMarign
                seatRect.right -= lrMarign
                // Height is scaled by the same factor as width so the aspect ratio holds;
                // continuing the example, a rect 1000 high becomes 500 high.
                val height1 = (height * seatRect.width() / width)
                seatRect.bottom = seatRect.top + height1.toInt()
            }
            LivingLog.debug(
                "ProomSeatVideoView",
                "after adjustFold rootWidth:${rootWidth},rectWidth:${seatRect.width()}"
            )
        }
    }

    // Limits the rect height to the screen height.
    private fun clampVideoHeight(layoutToTop: Boolean, seatRect: Rect) {
        val screenHeight = DisplayUtils.getScreenHeight()
        // Only the bottom edge moves; the top stays where it is.
        if (seatRect.height() > screenHeight) {
            // With layoutToTop the resulting height is the screen height plus the status bar
            // height; otherwise it is exactly the screen height.
            seatRect.bottom =
                seatRect.top + screenHeight + if (layoutToTop) getStatusBarHeight() else 0
        }
    }

    override fun onLayoutChanged() {
        super.onLayoutChanged()
        // The video rect is recomputed only under a seat view, because the seat's props and rect
        // come from that parent.
        val parentView = parentGroup()
        if (parentView is ProomSeatView) {
            layoutVideoRect(layoutManager(), parentView.props(), parentView)
        }
    }

    override fun updateProps(rootView: ProomRootView, pObj: JSONObject) {
        super.updateProps(rootView, pObj)
        // Only an update whose JSON carries a layout key makes the parent seat view refresh its
        // seat layout.
        if (pObj.has("layout")) {
            val parentView = parentGroup() as? ProomSeatView
            parentView?.refreshSeatLayout()
        }
    }

    private fun onVideoClicked(view: View) {
        // Before updateSeatInfo has stored a user, a tap does nothing.
        user?.let {
            layoutManager().showUserCard(it)
        }
    }

    fun dispatchSpeak(speak: Boolean) {
        // Only children that implement ISpeakChange receive the flag.
        childViews().toArray().forEach {
            if (it is ISpeakChange) {
                it.onSpeakChange(speak)
            }
        }
    }

    fun dispatchAllowSpeak(allow: Boolean) {
        childViews().toArray().forEach {
            if (it is ISpeakChange) {
                it.onAllowSpeakChange(allow)
            }
        }
    }

    // Places the video rect inside the seat rect from the video layout's margins, size and centering.
    fun layoutVideoRect(
        layoutManager: ProomLayoutManager,
        seatProps: ProomDySeatProps,
        seatView: ProomSeatView
    ) {
        // Taken before any check, so the lock flag stays current even when no rect is computed.
        seatLocked = seatProps.isLocked()

        // Looked up by the seat id as a string, the same key under which the result is stored at
        // the end.
        val seatRect = layoutManager.seatRectManager().getSeatRect(seatProps.seatId().toString())
        // If the video container, either layout bean or the seat rect is missing, nothing is laid
        // out; only the lock flag has changed.
        if (layoutManager.videoContainer() != null && props().layoutBean() != null && seatProps.layoutBean() != null && seatRect != null) {
            val seatcanvas = seatProps.layoutBean()
            // A seat whose width or height is automatic gets no video rect; a null seat bean also
            // ends here, because the null-safe check counts it as automatic width.
            if (seatcanvas?.widthAuto != false || seatcanvas.heightAuto) {
                return
            } else {
                val videocanvas = props().layoutBean()
                if (videocanvas != null) {
                    val videoRect = Rect()

                    var videoWidth = videocanvas.width
                    var videoHeight = videocanvas.height
                    // Int.MIN_VALUE marks an unset value throughout the bean. An unset width
                    // becomes the seat width minus both margins when both are set, otherwise the
                    // full seat width; for example, a seat 400 wide with left 20 and right 30
                    // gives 350.
                    if (videoWidth == Int.MIN_VALUE) {
                        if (videocanvas.left > Int.MIN_VALUE && videocanvas.right > Int.MIN_VALUE) {
                            videoWidth = seatRect.width() - videocanvas.left - videocanvas.right
                        } else {
                            videoWidth = seatRect.width()
                        }
                        LivingLog.debug(
                            "ProomSeatVideoView",
                            "width not set ,left:" + videocanvas.left + ",right:" + videocanvas.right + ",width:" + videoWidth
                        )
                    }
                    // An unset height follows the same rule, using the top and bottom margins
                    // against the seat height.
                    if (videoHeight == Int.MIN_VALUE) {
                        if (videocanvas.top > Int.MIN_VALUE && videocanvas.bottom > Int.MIN_VALUE) {
                            videoHeight = seatRect.height() - videocanvas.top - videocanvas.bottom
                        } else {
                            videoHeight = seatRect.height()
                        }
                        LivingLog.debug(
                            "ProomSeatVideoView",
                            "height not set ,top:" + videocanvas.top + ",right:" + videocanvas.bottom + ",height:" + videoHeight
                        )
                    }

                    // A set left margin takes precedence over right, and the width extends
                    // rightwards from it; continuing the example, with a seat left edge of 100 the
                    // video spans 120 to 470.
                    if (videocanvas.left > Int.MIN_VALUE) {
                        videoRect.left = seatRect.left + videocanvas.left
                        videoRect.right = videoRect.left + videoWidth
                        LivingLog.debug(
                            "ProomSeatVideoView",
                            "hasLeft,left:" + videoRect.left + ",right:" + videoRect.right
                        )
                    } else if (videocanvas.right > Int.MIN_VALUE) {
                        // With only a right margin, the right edge is anchored inside the seat and
                        // the width extends leftwards.
                        videoRect.right = seatRect.right - videocanvas.right
                        videoRect.left = videoRect.right - videoWidth
                        LivingLog.debug(
                            "ProomSeatVideoView",
                            "hasRight,left:" + videoRect.left + ",right:" + videoRect.right
                        )
                    } else {
                        // With no horizontal margin, centerLand centres the width in the seat: a
                        // seat spanning 100 to 500 with width 300 gives left 150. Without
                        // centerLand, left and right keep Rect's default of 0.
                        if (videocanvas.centerLand) {
                            videoRect.left =
                                seatRect.left + (seatRect.width() - videoWidth) / 2
                            videoRect.right = videoRect.left + videoWidth

                            LivingLog.debug(
                                "ProomSeatVideoView",
                                "noleft no right centerLand:" + videocanvas.centerLand + ",left:" + videoRect.left + ",right:" + videoRect.right
                            )
                        }
                    }

                    // The vertical edges follow the same precedence: top margin, then bottom
                    // margin, then centerPort.
                    if (videocanvas.top > Int.MIN_VALUE) {
                        videoRect.top = seatRect.top + videocanvas.top
                        videoRect.bottom = videoRect.top + videoHeight
                        LivingLog.debug(
                            "ProomSeatVideoView",
                            "hasTop,top:" + videoRect.top + ",bottom:" + videoRect.bottom
                        )
                    } else if (videocanvas.bottom > Int.MIN_VALUE) {
                        videoRect.bottom = seatRect.bottom - videocanvas.bottom
                        videoRect.top = videoRect.bottom - videoHeight
                        LivingLog.debug(
                            "ProomSeatVideoView",
                            "hasBottom,top:" + videoRect.top + ",bottom:" + videoRect.bottom
                        )
                    } else {
                        if (videocanvas.centerPort) {
                            videoRect.top =
                                seatRect.top + (seatRect.height() - videoHeight) / 2
                            videoRect.bottom = videoRect.top + videoHeight
                            LivingLog.debug(
                                "ProomSeatVideoView",
                                "notop,nobottom,top:" + videoRect.top + ",bottom:" + videoRect.bottom
                            )
                        }
                    }

                    val layoutToTop = layoutManager.isLayoutToTop()
                    // When the layout does not extend under the status bar, the rect is moved down
                    // by the status bar height, but only after the fold and height steps have run
                    // on the unshifted coordinates.
                    val actionbar = if (layoutToTop) 0 else getStatusBarHeight()
                    // Runs on the video rect, so it compares the video width, not the seat width,
                    // with the root width.
                    adjustFoldRect(layoutManager, videoRect)
                    clampVideoHeight(layoutToTop, videoRect)

                    videoRect.offset(0, actionbar)
                    // The seat view receives the final rect, and seatRectManager keeps the same
                    // rect under the seat id key used for the lookup above.
                    seatView.setVideoRect(videoRect)
                    Log.d(
                        "ProomSeatVideoView",
                        "calcVideoRect = ${seatProps.seatId()} - " + "seatRect=" + videoRect
                    )
                    layoutManager.seatRectManager()
                        .putVideoRect(seatProps.seatId().toString(), videoRect)
                }
            }
        }
    }

    override fun onSetup(context: Context, props: ProomDySeatVideoProps, parentView: ProomViewGroup<*>?) {
        super.onSetup(context, props, parentView)
        view()?.setOnClickListener {
            onVideoClicked(it)
        }
    }

    override fun createView(context: Context): View? {
        val pView = super.createView(context)
        // The overlay is added only to a FrameLayout. A size of -1, -1 is MATCH_PARENT on both
        // axes, so it covers the whole view and starts hidden.
        if (pView is FrameLayout) {
            ProomSeatVideoLoadingView(context).apply {
                setVisibility(View.GONE)
                val layparams = FrameLayout.LayoutParams(-1, -1)
                pView.addView(this, layparams)
                loadingView = this
            }
        }
        return pView
    }

    fun showLoadingView(show: Boolean) {
        LivingLog.debug("ProomSeatVideoView", "seatVideo showLoadingView $show")
        // The avatar is refreshed from the current user on every call, including hide calls; a
        // null user gives a null avatar.
        loadingView?.setAvatar(user?.user?.avatar)
        // A locked seat keeps the overlay hidden whatever show asks for.
        if (seatLocked) {
            loadingView?.setVisibility(View.GONE)
        } else {
            loadingView?.setVisibility(if (show) View.VISIBLE else View.GONE)
        }

    }

    override fun applyLayout(layoutBean: ProomDyLayoutBean, parentView: ProomViewGroup<*>?) {
        super.applyLayout(layoutBean, parentView)
        // Reruns the placement after the base class has applied the new layout bean, but only
        // under a seat view.
        if (parentView is ProomSeatView) {
            layoutVideoRect(layoutManager(), parentView.props(), parentView)
        }
    }


    fun updateSeatInfo(
        video: Int,
        zoom: Boolean,
        bigger: Boolean,
        puser: ProomUser
    ) {
        // TextUtils.equals treats two nulls as equal, so the overlay is hidden only for a
        // different uid or when exactly one side is null, and this happens before the new user is
        // stored.
        if (!TextUtils.equals(user?.user?.uid, puser.user?.uid)) {
            LivingLog.debug("ProomSeatVideoView", "seatVideo updateSeatInfo hideLoadingView ")
            showLoadingView(false)
        }
        user = puser
        childViews().toArray().forEach {
            if (it is ISeatInfoChange) {
                it.onSeatInfoChange(video, zoom, bigger, puser)
            }
        }

        // The follow button is bound to the new user's uid and avatar, null when puser has no
        // inner user.
        followButton()?.bindUser(puser.user?.uid, puser.user?.tryGetAvatarM())
    }

    fun setFollowState(follow: Boolean) {
        followButton()?.setFollowed(follow)
    }

    fun setSelected(select: Boolean) {
        selectView()?.setVisibility(if (select) View.VISIBLE else View.GONE)
    }

    fun setStamp(stamp: String?) {
        stampView()?.setStamp(stamp)
    }
}
