/*
 * Binds one cover item to a card view: it loads the image, shows the audit status or rate, and
 * sets the check icon and mask for ended, old or new covers. bind stores the item and the isOld
 * flag in fields that the two click handlers read later, so a tap before the first bind does
 * nothing. A tap on the card reports a delete for a picture and a change for the plus placeholder.
 * A tap on the check icon reports a delete in old mode and a click otherwise. Subclasses supply
 * setClickEnabled, which every bind calls last.
 */
package com.bralefen.live.newlivecover

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.utils.StringUtils

abstract class AbstractLiveCoverViewHolder<T : CoverItem>(
    view: View,
    val listener: LiveCoverAdapter.Listener
) : LiveCoverViewHolder(view) {

    companion object {
        /**
         * The item is read at tap time, so the result follows the latest bind. CoverItem is sealed
         * with only these two subtypes (the exhaustive when in toCoverDetail shows this), so every
         * bound item leads to exactly one listener call.
         */
        private fun handleClick(holder: AbstractLiveCoverViewHolder<*>, v: View) {
            val currentItem = holder.currentItem ?: return
            if (currentItem is CoverPicture) {
                holder.listener.onItemDeleted(holder.adapterPosition, currentItem)
                return
            }
            if (currentItem is CoverPlusHolder) { // 添加更多
                holder.listener.onItemChanged(holder.adapterPosition, currentItem)
            }
        }

        /**
         * The isOld flag saved by the last bind picks the callback. The item's own check state is
         * not consulted here.
         */
        private fun handleCheckClick(holder: AbstractLiveCoverViewHolder<*>, v: View) {
            val currentItem = holder.currentItem ?: return
            if (holder.isOld) {
                holder.listener.onItemDeleted(holder.adapterPosition, currentItem)
            } else {
                holder.listener.onItemClicked(holder.adapterPosition, currentItem)
            }
        }
    }

    /**
     * Only bind writes these fields and only the click handlers read them. They stay null and
     * false until the first bind.
     */
    private var currentItem: T? = null
    private var isOld: Boolean = false

    /**
     * Every view lookup is nullable and every use goes through ?., so a layout without one of
     * these ids skips that part of the binding.
     */
    private val coverImage: ImageView? = view.findViewById(R.id.iv_cover)

    private val statusLayout: LinearLayout? = view.findViewById(R.id.ll_cover_status)

    private val winBadge: TextView? = view.findViewById(R.id.tv_cover_win)

    private val statusText: TextView? = view.findViewById(R.id.tv_cover_status)

    private var checkIcon: ImageView? = view.findViewById(R.id.iv_cover_check)

    private val overlayView: View? = view.findViewById(R.id.view_cover_mask)

    init {
        view.setOnClickListener {
            handleClick(this, it)
        }
        checkIcon?.setOnClickListener {
            handleCheckClick(this, it)
        }
    }

    abstract fun setClickEnabled(clickEnable: Boolean)

    /**
     * Both callbacks return false, so Glide still places the drawable or its error state on the
     * target itself. Only a successful load notifies the listener.
     */
    private fun loadCover(imageView: ImageView, url: String) {
        GlideImageLoader.getInstance().displayImageWithListener(
            url,
            imageView,
            GlideImageLoader.ImageFitType.CenterCrop,
            listener = object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Reports the loaded drawable's minimumWidth and minimumHeight, which are 0
                    // when the drawable has no positive intrinsic size.
                    listener?.onCoverChosen(url, resource.minimumWidth, resource.minimumHeight)

                    return false
                }

            }
        )
    }

    /**
     * The isCheckAll argument only hides the action icon for new covers, while the mask uses the
     * item's own flags. An item with no detail, such as the plus placeholder, starts no image
     * load.
     */
    fun bind(item: T, isCheckAll: Boolean, isOld: Boolean, isLiveEnd: Boolean) {
        currentItem = item
        this.isOld = isOld
        val detail = item.toCoverDetail()
        val imgUrl = detail?.img
        if (imgUrl != null) {
            coverImage?.let {
                loadCover(it, imgUrl)
            }
        }
        // Audit status is tested in the order 2, 1, 3, and any other value falls to the rate
        // display. For example, status 0 with coverRate "85%" shows the rate on the rate
        // background, and win 1 also shows the badge. The plus placeholder has a null detail and
        // so reaches the hidden-row case.
        statusText?.apply {
            //审核状态；1.不通过 2.图片质量较低
            if (detail?.auditStatus == 2) {
                text = "低质量\u2639\uFE0F"
                statusLayout?.isVisible = true
                winBadge?.isVisible = false
                statusLayout?.setBackgroundResource(R.drawable.bg_cover_status_fail)
            } else if (detail?.auditStatus == 1) {
                text = "不通过\uD83D\uDE2D"
                statusLayout?.isVisible = true
                winBadge?.isVisible = false
                statusLayout?.setBackgroundResource(R.drawable.bg_cover_status_fail)
            } else if (detail?.auditStatus == 3) {
                text = StringUtils.getString(R.string.cover_status_hint)
                statusLayout?.isVisible = true
                winBadge?.isVisible = false
                statusLayout?.setBackgroundResource(R.drawable.bg_cover_status_hint)
            } else {
                val coverRate = detail?.coverRate
                // A null or empty rate hides the whole row and leaves the previous text unchanged
                // while hidden.
                if (TextUtils.isEmpty(coverRate)) {
                    statusLayout?.isVisible = false
                    winBadge?.isVisible = false
                } else {
                    text = coverRate
                    statusLayout?.isVisible = true
                    winBadge?.isVisible = detail?.win == 1
                }
                statusLayout?.setBackgroundResource(R.drawable.bg_cover_status_rate)
            }
        }

        // An ended live takes priority over isOld and hides both the mask and the check icon.
        if (isLiveEnd) {
            overlayView?.visibility = View.INVISIBLE
            checkIcon?.visibility = View.GONE
        } else if (isOld) { // 老封面
            overlayView?.visibility = View.INVISIBLE
            // Old covers show their check state on the icon and never show the mask.
            if (item.isChecked) {
                checkIcon?.setImageResource(R.drawable.ic_cover_checked)
            } else {
                checkIcon?.setImageResource(R.drawable.ic_cover_unchecked)
            }
            checkIcon?.visibility = View.VISIBLE
        } else { // 新封面
            checkIcon?.setImageResource(R.drawable.ic_cover_action)
            // The mask shows when the item itself is marked check-all or checked.
            checkIcon?.isVisible = !isCheckAll
            overlayView?.visibility =
                if (item.isCheckAll || item.isChecked) View.VISIBLE else View.INVISIBLE
        }
        // Ended lives disable clicks through the subclass, while the click listeners stay
        // attached.
        setClickEnabled(!isLiveEnd)
    }

}
