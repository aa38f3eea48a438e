/*
 * Renders a seat's mute icon as a CircleImageView whose content follows dyView.slotIndex. Slot 0
 * clears the image, slot 1 shows the on image and slot 2 shows the off image. Each image comes
 * from a URL when getOnSrc or getOffSrc is non-empty, and otherwise from the z1 or y1 drawable.
 * createView builds the image view that every other method reaches through the nullable imageView
 * field. updateView passes the seat user to bindUser, which picks the slot from the user's audio
 * flags and the viewer's room rights and sets or clears the click handler; refreshMuteIcon later
 * redraws from the stored slot.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.view.View
import com.engine.glide.GlideImageLoader
import com.bralefen.baseui.R
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.beans.DyColorBean
import com.bralefen.dylayout.virtual.views.DyMuteButtonView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.proom.bean.ProomUser
import com.bralefen.thread.ThreadHelper
import com.bralefen.views.CircleImageView

class DyMuteButtonRenderView(
    dyContext: DyContext,
    dyView: DyMuteButtonView,
    parentView: DyView?
) : DyBaseRenderView<DyMuteButtonView>(dyContext, dyView, parentView) {


    /**
     * Created in createView; the safe calls elsewhere skip their work until then, while the image
     * loads dereference it with !!.
     */
    private var imageView: CircleImageView? = null

    /**
     * Redraws from the slot last stored by bindUser without reading the user again, and leaves the
     * click listener as it is. Unlike bindUser, it passes the slot drawable itself as the
     * placeholder and error image. A slot outside 0..2 matches no branch and changes nothing.
     */
    fun refreshMuteIcon() {
        ThreadHelper.post {
            when (dyView.slotIndex) {
                0 -> {
                    // Resource id 0 clears the image, so slot 0 shows nothing.
                    imageView?.setImageResource(0)
                }
                1 -> {
                    if (dyView.getOnSrc().isNullOrEmpty()) {
                        GlideImageLoader.instance().loadResource(
                            R.drawable.z1,
                            imageView!!,
                            GlideImageLoader.ImageFitType.Default,
                            R.drawable.z1,
                            R.drawable.z1
                        )
                    } else {
                        GlideImageLoader.instance().loadUrl(
                            dyView.getOnSrc(),
                            imageView!!,
                            GlideImageLoader.ImageFitType.Default,
                            R.drawable.z1,
                            R.drawable.z1
                        )
                    }
                }
                2 -> {
                    if (dyView.getOffSrc().isNullOrEmpty()) {
                        GlideImageLoader.instance().loadResource(
                            R.drawable.y1,
                            imageView!!,
                            GlideImageLoader.ImageFitType.Default,
                            R.drawable.y1,
                            R.drawable.y1
                        )
                    } else {
                        GlideImageLoader.instance().loadUrl(
                            dyView.getOffSrc(),
                            imageView!!,
                            GlideImageLoader.ImageFitType.Default,
                            R.drawable.y1,
                            R.drawable.y1
                        )
                    }
                }
            }

        }
    }

    companion object {}

    override fun applyRoundStyle(view: View) {
        super.applyRoundStyle(view)
        // With no round bean, or a bean with no corner radius or no border width, only the base
        // round styling applies.
        if (dyView.roundBean == null) return
        dyView.roundBean?.cornerRadius ?: return
        val borderWidth = dyView.roundBean?.borderWidth ?: return
        // The border colour is optional; when it is null, only the width is set.
        val borderColor: DyColorBean? = dyView.roundBean?.borderColor
        imageView?.run {
            borderColor?.let {
                setBorderColor(it.color)
            }
            setBorderWidth(borderWidth.toInt())
        }
    }

    /**
     * Installs the default link handler; bindUser may later replace or clear it depending on the
     * slot and the viewer's rights.
     */
    override fun setupClick(context: Context) {
        imageView?.run {
            setOnClickListener { v: View? ->
                onLinkClick(this@DyMuteButtonRenderView, v)
            }
        }
    }

    /**
     * Dispatches the view's linkControl through dyContext, and does nothing when no linkControl is
     * set.
     */
    private fun onLinkClick(global: DyMuteButtonRenderView, v: View?) {
        global.dyView?.linkControl?.run {
            global.dyContext.dispatchLinkControl(this)
        }
    }

    /**
     * Click handler for the off state; it dispatches the same linkControl through dyContext as
     * onLinkClick.
     */
    private fun onSecondLinkClick(global: DyMuteButtonRenderView, v: View?) {
        global.dyView?.linkControl?.run {
            global.dyContext.dispatchLinkControl(this)
        }
    }



    override fun updateView(context: Context, forceLayoutChanged: Boolean) {
        super.updateView(context,forceLayoutChanged)
        // Only a bound seat user refreshes the icon; with no user, the previous icon and listener
        // stay.
        dyView.seatUser?.let {
            bindUser(it)
        }
    }

    override fun createView(context: Context): View? {
        imageView = CircleImageView(context)
        return imageView
    }

    /**
     * Picks the slot inside the posted task. Audio open and allowed gives slot 0 (hidden and not
     * clickable) for a viewer without rights, or slot 1 with the on image otherwise. Any other
     * audio state gives slot 2 with the off image, clickable only for a viewer with rights.
     */
    fun bindUser(pUser: ProomUser) {
        ThreadHelper.post {
            // 非本人，且自己既不是房主也不是管理员时，不可操作
            val isControl = !pUser.isMe()
                    && !PRoomPermission.isOwner(dyContext.roomInfo)
                    && !PRoomPermission.isManager(dyContext.roomInfo)

            // Example: another user with audio open and allowed, seen by a member who is neither
            // owner nor manager. isControl is true, so the slot becomes 0 and the icon is cleared.
            if (pUser.isProomOpenAudio() && pUser.isProomAllowAudio()) {
                // 直接隐藏
                if (isControl) {
                    dyView.slotIndex = 0
                    imageView?.setImageResource(0)
                    imageView?.setOnClickListener(null)
                    // setOnClickListener(null) leaves the view clickable, so isClickable is turned
                    // off explicitly.
                    imageView?.isClickable=false
                } else {
                    dyView.slotIndex = 1
                    // The bundled drawable is loaded with -1 placeholders, while a URL load uses
                    // z1 as the placeholder and error image.
                    if (dyView.getOnSrc().isNullOrEmpty()) {
                        GlideImageLoader.instance().loadResource(
                            R.drawable.z1,
                            imageView!!,
                            GlideImageLoader.ImageFitType.Default,
                            -1,
                            -1
                        )
                    } else {
                        GlideImageLoader.instance().loadUrl(
                            dyView.getOnSrc(),
                            imageView!!,
                            GlideImageLoader.ImageFitType.Default,
                            R.drawable.z1,
                            R.drawable.z1
                        )
                    }
                    imageView?.setOnClickListener { v: View? ->
                        onLinkClick(this@DyMuteButtonRenderView, v)
                    }
                }
            } else {
                // Reached both when audio is closed and when it is open but not allowed.
                dyView.slotIndex = 2
                if (dyView.getOffSrc().isNullOrEmpty()) {
                    GlideImageLoader.instance().loadResource(
                        R.drawable.y1,
                        imageView!!,
                        GlideImageLoader.ImageFitType.Default,
                        -1,
                        -1
                    )
                } else {
                    GlideImageLoader.instance().loadUrl(
                        dyView.getOffSrc(),
                        imageView!!,
                        GlideImageLoader.ImageFitType.Default,
                        R.drawable.y1,
                        R.drawable.y1
                    )
                }
                if (isControl) {
                    imageView?.setOnClickListener(null)
                    imageView?.isClickable =false
                } else {
                    imageView?.setOnClickListener { v: View? ->
                        onSecondLinkClick(this@DyMuteButtonRenderView, v)
                    }
                }
            }
        }
    }
}
