/*
 * Binds one grid cell of a feed: the holder looks up its child views once from a ConstraintLayout,
 * and bindData fills them from a TopFeedGridViewModel, whose visibility methods decide which
 * left-corner element is shown. Builder gathers optional click and bind listeners and wraps them
 * in an Action. A tap on the cover and each bind call that Action, which falls back to the
 * listener set on DefaultBuilder and then to doing nothing. The bottom-visibility flag is read
 * only inside bindData, so a change to it takes effect on the next bind.
 */
package com.bralefen.feeds.dispatch.recyclers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.engine.glide.GlideImageLoader
import com.bralefen.baseui.R.drawable
import com.bralefen.feeds.R

class TopFeedGridViewHolder protected constructor(
    view: ConstraintLayout,
    private val overlayColor: Int?,
    private val showBottom: Boolean,
    private val action: Action,
) {

    /**
     * Callbacks the holder invokes: onBind once per bindData call with the cover view, and onClick
     * when the cover view is tapped.
     */
    interface Action {
        fun onBind(v: View)
        fun onClick(v: View)
    }

    /**
     * Shared fallback for every built holder whose own builder has no listener, so a listener set
     * on this object applies to all such holders.
     */
    object DefaultBuilder : AbstractBuilder() {
        private val defaultClickListener: (View) -> Unit = ::onDefaultClick
        private val defaultBindListener: (View) -> Unit = ::onDefaultBind

        private fun onDefaultClick(v: View) {
            val clickListener = getClickListener() ?: this::noOpClick
            clickListener.invoke(v)
        }

        private fun noOpClick(v: View) {}


        private fun onDefaultBind(v: View) {
            val bindListener = getBindListener() ?: this::noOpBind
            bindListener.invoke(v)
        }

        private fun noOpBind(v: View) {}

        fun getDefaultClickListener() = defaultClickListener

        fun getDefaultBindListener() = defaultBindListener
    }

    /**
     * Stores the optional listeners that build() reads.
     */
    open class AbstractBuilder {
        private var clickListener: ((View) -> Unit)? = null
        private var bindListener: ((View) -> Unit)? = null

        protected fun getClickListener(): ((View) -> Unit)? {
            return clickListener
        }

        protected fun getBindListener(): ((View) -> Unit)? {
            return bindListener
        }

        fun setClickListener(clickListener: ((View) -> Unit)) {
            this.clickListener = clickListener
        }
    }

    class Builder(
        private val layout: ConstraintLayout,
        private val overlayColor: Int?,
        private val showBottom: Boolean,
    ) : AbstractBuilder() {

        fun build(): TopFeedGridViewHolder {
            return TopFeedGridViewHolder(
                layout,
                overlayColor,
                showBottom,
                object : Action {
                    override fun onClick(v: View) {
                        // The listener is read at click time, not at build time, so a
                        // setClickListener call made after build() still takes effect. A null
                        // listener falls through to DefaultBuilder.
                        getClickListener()?.let { it(v) } ?: DefaultBuilder.getDefaultClickListener()
                            .invoke(v)
                    }

                    override fun onBind(v: View) {
                        getBindListener()?.let { it(v) } ?: DefaultBuilder.getDefaultBindListener()
                            .invoke(v)
                    }
                }
            )
        }
    }

    data class TopFeedGridViewModel(
        // 封面图URL
        val cover: String,
        // 封面mask图，则显示该字段标识内容，该字段优先级大于leftCornerImage
        val coverMask: String?,
        // 右上角文字
        val rTopText: String,
        val rightCornerText: CharSequence,
        val leftCornerText: CharSequence,
        // 优先显示leftCornerImage（当存在coverMask时就不显示)
        val leftCornerImage: String?,
        // 当存在coverMask、leftCornerImage时就不显示
        val leftCornerTextAbove: String?,
        // isCity时，当存在coverMask、leftCornerImage时就不显示
        val leftCornerTextAbove1: String?,
        val isHideCity: Boolean,
        val isCity: Boolean,
        val width: Int,
        val height: Int,
    ) {
        /**
         * Example: coverMask = " " is blank, so the mask stays GONE.
         */
        fun getCoverMaskVisibility(): Int = if (coverMask.isNullOrBlank()) View.GONE else View.VISIBLE

        fun getLeftCornerImageVisibility(): Int =
            if (getCoverMaskVisibility() == View.GONE && !leftCornerImage.isNullOrBlank()) View.VISIBLE else View.GONE

        /**
         * Shown only for non-city items that have no mask, no corner image and non-blank text.
         */
        fun getLeftCornerTextAboveVisibility(): Int {
            return if (!isCity && getCoverMaskVisibility() == View.GONE && getLeftCornerImageVisibility() == View.GONE && !leftCornerTextAbove.isNullOrBlank()) View.VISIBLE else View.GONE
        }

        /**
         * isHideCity overrides every other case. Example: isCity false, coverMask set and
         * leftCornerTextAbove1 "x" gives VISIBLE, because the mask and image checks apply only
         * when isCity is true.
         */
        fun getLeftCornerTextAbove1Visibility(): Int {
            return if (isHideCity) {
                View.GONE
            } else if (!isCity && !leftCornerTextAbove1.isNullOrBlank()
                || isCity && getCoverMaskVisibility() == View.GONE && getLeftCornerImageVisibility() == View.GONE && !leftCornerTextAbove1.isNullOrBlank()
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    private val layout: ConstraintLayout = view
    private var bottomVisible = showBottom
    /**
     * Each lookup uses !!, so constructing the holder with a layout that lacks any of these ids
     * throws a NullPointerException.
     */
    private val coverView: ImageView = view.findViewById<ImageView>(R.id.s)!!
    private val coverMaskView: ImageView = view.findViewById<ImageView>(R.id.r)!!
    private val rTopTextView: TextView = view.findViewById<TextView>(R.id.M)!!
    private val rightCornerTextView: TextView = view.findViewById<TextView>(R.id.d1)!!
    private val leftCornerTextView: TextView = view.findViewById<TextView>(R.id.n0)!!
    private val leftCornerImageView: ImageView = view.findViewById<ImageView>(R.id.m0)!!
    private val leftCornerTextAboveView: TextView = view.findViewById<TextView>(R.id.o0)!!
    private val leftCornerTextAbove1View: TextView = view.findViewById<TextView>(R.id.p0)!!

    init {
        // Only the cover view is clickable, and its click reaches the action through
        // dispatchClick.
        coverView.setOnClickListener { dispatchClick(this, it) }
    }


    @Suppress("UNUSED_PARAMETER")
    fun bindData(data: TopFeedGridViewModel, showNotLike: Boolean) {
        val width = data.width
        val height = data.height
        // Example: 300x200 picks j0, 200x300 or 200x200 picks l0, and any zero side picks k0. The
        // chosen drawable is passed to loadImage along with the cover URL.
        val defaultCover = if (width != 0 && height != 0) {
            if (width > height) {
                drawable.j0
            } else {
                drawable.l0
            }
        } else {
            drawable.k0
        }
        // Reset on every bind so that whatever visibility or alpha the view held before does not
        // carry over.
        coverView.visibility = View.VISIBLE
        coverView.alpha = 1f
        GlideImageLoader.getInstance()
            .loadImage(
                data.cover,
                coverView,
                GlideImageLoader.ImageFitType.CenterCrop,
                defaultCover
            )
        // Runs after the cover load has started but before the remaining views are filled.
        action.onBind(coverView)

        ConstraintSet().apply {
            // Cloning copies the layout's current constraints so that only the ratio of that one
            // child changes. applyTo then writes them back on every bind.
            clone(layout)
            // 设置宽高比为 1:1
            setDimensionRatio(R.id.q, "w,1:1")
            applyTo(layout)
        }

        // The check uses isEmpty, not isBlank, so a whitespace-only string still shows the view.
        if (data.rTopText.isEmpty()) {
            rTopTextView.visibility = View.GONE
        } else {
            rTopTextView.visibility = View.VISIBLE
            rTopTextView.text = data.rTopText
        }

        /**
         * 右下角类型
         */

        rightCornerTextView.text = data.rightCornerText
        leftCornerTextView.text = data.leftCornerText
        // The image is loaded only when the mask is visible, which means coverMask is non-null
        // here. When the mask is hidden, the view keeps its old image but is set to GONE below.
        if (data.getCoverMaskVisibility() == View.VISIBLE) {
            GlideImageLoader.getInstance()
                .loadImage(
                    data.coverMask ?: "",
                    coverMaskView
                )
        }
        coverMaskView.visibility = data.getCoverMaskVisibility()

        //左下角用图片显示
        if (data.getLeftCornerImageVisibility() == View.VISIBLE) {
            GlideImageLoader.getInstance()
                .loadImage(
                    data.leftCornerImage ?: "",
                    leftCornerImageView
                )
        }
        leftCornerImageView.visibility = data.getLeftCornerImageVisibility()
        // When the view is hidden, its old text stays in place and only its visibility changes.
        if (data.getLeftCornerTextAboveVisibility() == View.VISIBLE) {
            leftCornerTextAboveView.text = data.leftCornerTextAbove
        }
        leftCornerTextAboveView.visibility = data.getLeftCornerTextAboveVisibility()
        if (data.getLeftCornerTextAbove1Visibility() == View.VISIBLE) {
            leftCornerTextAbove1View.text = data.leftCornerTextAbove1
        }
        leftCornerTextAbove1View.visibility = data.getLeftCornerTextAbove1Visibility()
        // This overrides the computed visibilities. Example: with bottomVisible false, a VISIBLE
        // leftCornerTextAbove1 is forced to GONE. With bottomVisible true, the two above-texts
        // keep their computed state and only the right corner text is forced visible. The left
        // corner text and image are left untouched in both cases.
        if (!bottomVisible) {
            // 隐藏底部文字
            leftCornerTextAbove1View.visibility = View.GONE
            leftCornerTextAboveView.visibility = View.GONE
            rightCornerTextView.visibility = View.GONE
        } else {
            rightCornerTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Takes effect at the next bindData call; views that are already bound do not change.
     */
    fun setBottomVisible(visible: Boolean) {
        bottomVisible = visible
    }

    companion object {
        /**
         * Forwards a cover click to the given holder's action.
         */
        private fun dispatchClick(holder: TopFeedGridViewHolder, v: View) {
            holder.action.onClick(v)
        }
    }
}
