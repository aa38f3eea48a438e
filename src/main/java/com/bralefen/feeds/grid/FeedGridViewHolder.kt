package com.bralefen.feeds.grid

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.engine.glide.GlideImageLoader
import com.bralefen.baseui.R.drawable
import com.bralefen.feeds.R

/**
 * One cell of a feed grid: a cover with its mask, the right-top text, the name and heat in the
 * bottom corners, the texts above them and a label. The cell's views are those of the layouts that
 * hold a grid cell (the ids of `dispatch_feed_item`); [feedGridView] builds it.
 */
class FeedGridViewHolder private constructor(
    view: ConstraintLayout,
    private val fullspan: Boolean,
    backgroundColor: Int?,
    private val showBottom: Boolean,
    private val clickListener: ((View) -> Unit)?,
    private val notLikeListener: ((View) -> Unit)? = null,
) : NotLikeInterface {

    /** Collects what a cell does when its cover is clicked. */
    class Builder(
        private val layout: ConstraintLayout,
        private val fullspan: Boolean,
        private val backgroundColor: Int?,
        private val showBottom: Boolean,
    ) {
        private var clickListener: ((View) -> Unit)? = null
        private var notLikeListener: ((View) -> Unit)? = null

        fun onClick(listener: (View) -> Unit) {
            clickListener = listener
        }

        /** What a long press on the cover (the user's "not interested") does. */
        fun onNotLikeClick(listener: (View) -> Unit) {
            notLikeListener = listener
        }

        fun build(): FeedGridViewHolder =
            FeedGridViewHolder(layout, fullspan, backgroundColor, showBottom, clickListener, notLikeListener)
    }

    data class FeedGridViewModel(
        // 封面图URL
        val cover: String,
        // 封面mask图，存在时优先于leftCornerImage
        val coverMask: String?,
        // 右上角文字
        val rTopText: String,
        val rightCornerText: CharSequence,
        val leftCornerText: CharSequence,
        // 没有coverMask时显示
        val leftCornerImage: String?,
        // 没有coverMask、leftCornerImage时显示（非城市）
        val leftCornerTextAbove: String?,
        // 城市一栏，isHideCity时不显示
        val leftCornerTextAbove1: String?,
        val isHideCity: Boolean,
        val isCity: Boolean,
        val width: Int,
        val height: Int,
        // 左上角标签文字
        val label: String? = null,
        // 底部标签的布局（无则不显示）
        val bottomTagLayout: Any? = null,
    ) {
        /**
         * The same cell under the names of the party cells (PopularPartyFeedViewHolder): picture,
         * corner icon (the mask), the right-top text, heat, name, tag picture (left corner), the
         * dress text above, the heat icon text (the city line), the live sign (hides the city) and
         * isSquare (a city item).
         */
        constructor(
            imageUrl: String,
            iconUrl: String?,
            avatarUrl: String,
            heatNumberStr: CharSequence,
            nickname: CharSequence,
            tag: String?,
            dress: String?,
            heatIconUrl: String?,
            liveSign: Boolean,
            isSquare: Boolean,
            width: Int,
            height: Int,
        ) : this(imageUrl, iconUrl, avatarUrl, heatNumberStr, nickname, tag, dress, heatIconUrl, liveSign, isSquare, width, height, null, null)

        fun getCoverMaskVisibility(): Int = if (coverMask.isNullOrBlank()) View.GONE else View.VISIBLE

        /** coverMask first, then leftCornerImage: only the first non-blank one shows. */
        fun getLeftCornerImageVisibility(): Int =
            if (getCoverMaskVisibility() == View.GONE && !leftCornerImage.isNullOrBlank()) View.VISIBLE else View.GONE

        /** Never for city items; shown when neither the mask nor the corner image is. */
        fun getLeftCornerTextAboveVisibility(): Int =
            if (!isCity && getCoverMaskVisibility() == View.GONE && getLeftCornerImageVisibility() == View.GONE &&
                !leftCornerTextAbove.isNullOrBlank()
            ) View.VISIBLE else View.GONE

        /** isHideCity hides it; a city item gives way to the mask and the corner image. */
        fun getLeftCornerTextAbove1Visibility(): Int = when {
            isHideCity -> View.GONE
            leftCornerTextAbove1.isNullOrBlank() -> View.GONE
            !isCity -> View.VISIBLE
            getCoverMaskVisibility() == View.GONE && getLeftCornerImageVisibility() == View.GONE -> View.VISIBLE
            else -> View.GONE
        }
    }

    private val layout: ConstraintLayout = view
    private val coverView: ImageView = view.findViewById(R.id.s)!!
    private val coverMaskView: ImageView = view.findViewById(R.id.r)!!
    private val rTopTextView: TextView = view.findViewById(R.id.M)!!
    private val leftCornerImageView: ImageView = view.findViewById(R.id.m0)!!
    private val leftCornerTextAboveView: TextView = view.findViewById(R.id.o0)!!
    private val leftCornerTextAbove1View: TextView = view.findViewById(R.id.p0)!!
    private val labelView: TextView = view.findViewById(R.id.feed_grid_label)!!

    /** The bottom-left text: the author's name. */
    val nameView: TextView = view.findViewById(R.id.n0)!!

    /** The bottom-right text: the heat. */
    val heatView: TextView = view.findViewById(R.id.d1)!!

    /** The title line of the cell: the bottom-left text ([nameView]). */
    val titleView: TextView get() = nameView

    /** The subtitle line of the cell: the city above the name. */
    val subtitleView: TextView get() = leftCornerTextAbove1View

    /** The description line of the cell: its city ([subtitleView]). */
    val descriptionView: TextView get() = subtitleView

    /** The info text of the cell: the bottom-right heat ([heatView]). */
    val infoView: TextView get() = heatView

    /** The right-top text of the cell. */
    val extraView: TextView get() = rTopTextView

    fun applyBackgroundColor(color: Int) {
        layout.setBackgroundColor(color)
    }

    private var notLiked = false

    /** Whether the user marked this cell "not interested" since the last [reset]. */
    override fun isNotLiked(): Boolean = notLiked

    override fun reset() {
        notLiked = false
    }

    init {
        backgroundColor?.let { layout.setBackgroundColor(it) }
        clickListener?.let { listener -> coverView.setOnClickListener { listener(it) } }
        notLikeListener?.let { listener ->
            coverView.setOnLongClickListener {
                notLiked = true
                listener(it)
                true
            }
        }
    }

    /** Shows [data]; [needHideLabel] hides the label even when the model has one. */
    fun bind(data: FeedGridViewModel, needHideLabel: Boolean) {
        (layout.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.let {
            if (it.isFullSpan != fullspan) {
                it.isFullSpan = fullspan
                layout.layoutParams = it
            }
        }
        val defaultCover = if (data.width != 0 && data.height != 0) {
            if (data.width > data.height) drawable.j0 else drawable.l0
        } else {
            drawable.k0
        }
        GlideImageLoader.getInstance()
            .loadImage(data.cover, coverView, GlideImageLoader.ImageFitType.CenterCrop, defaultCover)

        if (data.getCoverMaskVisibility() == View.VISIBLE) {
            GlideImageLoader.getInstance().loadImage(data.coverMask ?: "", coverMaskView)
        }
        coverMaskView.visibility = data.getCoverMaskVisibility()

        if (data.rTopText.isEmpty()) {
            rTopTextView.visibility = View.GONE
        } else {
            rTopTextView.visibility = View.VISIBLE
            rTopTextView.text = data.rTopText
        }

        nameView.text = data.leftCornerText
        heatView.text = data.rightCornerText

        if (data.getLeftCornerImageVisibility() == View.VISIBLE) {
            GlideImageLoader.getInstance().loadImage(data.leftCornerImage ?: "", leftCornerImageView)
        }
        leftCornerImageView.visibility = data.getLeftCornerImageVisibility()
        if (data.getLeftCornerTextAboveVisibility() == View.VISIBLE) {
            leftCornerTextAboveView.text = data.leftCornerTextAbove
        }
        leftCornerTextAboveView.visibility = data.getLeftCornerTextAboveVisibility()
        if (data.getLeftCornerTextAbove1Visibility() == View.VISIBLE) {
            leftCornerTextAbove1View.text = data.leftCornerTextAbove1
        }
        leftCornerTextAbove1View.visibility = data.getLeftCornerTextAbove1Visibility()

        if (needHideLabel || data.label.isNullOrBlank()) {
            labelView.visibility = View.GONE
        } else {
            labelView.visibility = View.VISIBLE
            labelView.text = data.label
        }

        if (!showBottom) {
            leftCornerTextAbove1View.visibility = View.GONE
            leftCornerTextAboveView.visibility = View.GONE
            heatView.visibility = View.GONE
        } else {
            heatView.visibility = View.VISIBLE
        }
    }
}

/**
 * Builds the holder of the grid cell [view]; [init] sets what a click on the cover does.
 * [fullspan] makes the cell take a whole row of a staggered grid; [backgroundColor] paints the
 * cell; without [showBottom] the texts above the name and the heat are hidden.
 */
@JvmOverloads
fun feedGridView(
    view: ConstraintLayout,
    fullspan: Boolean = false,
    backgroundColor: Int? = null,
    showBottom: Boolean = true,
    init: FeedGridViewHolder.Builder.() -> Unit,
): FeedGridViewHolder =
    FeedGridViewHolder.Builder(view, fullspan, backgroundColor, showBottom).apply(init).build()
