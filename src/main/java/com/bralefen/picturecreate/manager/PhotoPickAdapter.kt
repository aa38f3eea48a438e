package com.bralefen.picturecreate.manager

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.picturecreate.PhotoSelectManager
import com.bralefen.picturecreate.view.PhotoItemView
import com.bralefen.picturecreate.view.ViewClickListener

/**
 * The picker's grid of pictures and videos. Each cell shows the item's number in the selection
 * on its badge; while pictures are selected the videos are greyed out, and the other way round
 * (the mask mode, one of the show types "INTENT_SHOW_PIC", "INTENT_SHOW_VIDEO",
 * "INTENT_SHOW_BOTH"). Taps go to the [ViewClickListener]: a picture to `onPhotoClick`, a video to
 * `onVideoClick`, the badge to `onBadgeClick`.
 */
class PhotoPickAdapter(
    private val context: Context,
    recyclerView: RecyclerView?,
    private val itemWidth: Int
) : RecyclerView.Adapter<PhotoPickAdapter.Holder>() {

    private val items = ArrayList<PhotoItem>()
    private var clickListener: ViewClickListener? = null
    private var maskMode: String? = "INTENT_SHOW_BOTH"
    /** The mask mode that the cells were last bound with. */
    private var boundMode: String? = null
    private val selectManager: PhotoSelectManager get() = PhotoSelectManager.getInstance()

    class Holder(val cell: PhotoItemView) : RecyclerView.ViewHolder(cell)

    /** Shows these items in place of the current ones. */
    fun setItems(list: List<PhotoItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /** The items on show. */
    fun getItems(): List<PhotoItem> = items

    fun setViewClickListener(listener: ViewClickListener?) {
        clickListener = listener
    }

    /** Rebinds every cell, so badges and masks follow the current selection. */
    fun refresh() {
        notifyDataSetChanged()
    }

    /** Sets the mask mode that the next bind uses. */
    fun setMaskMode(mode: String?) {
        maskMode = mode
    }

    /** Applies the mask mode: the cells on show are bound again when they have another one. */
    fun applyMaskMode(mode: String?) {
        maskMode = mode
        if (!TextUtils.equals(mode, boundMode)) notifyDataSetChanged()
    }

    private fun maskVisibility(item: PhotoItem, mode: String?): Int {
        val masked = (TextUtils.equals(mode, "INTENT_SHOW_PIC") && item.mediaType == 2) ||
            (TextUtils.equals(mode, "INTENT_SHOW_VIDEO") && item.mediaType == 1)
        return if (masked) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val cell = PhotoItemView(context)
        cell.layoutParams = RecyclerView.LayoutParams(itemWidth, itemWidth)
        return Holder(cell)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val cell = holder.cell
        GlideImageLoader.getInstance().loadImage(item.path ?: item.imageUri?.toString(), cell.thumbView)
        cell.maskView.visibility = maskVisibility(item, maskMode)
        boundMode = maskMode
        if (selectManager.isSelected(item)) {
            cell.numberView.text = selectManager.getSelectedIndex(item).toString()
            cell.numberView.setBackgroundResource(R.drawable.j4)
        } else {
            cell.numberView.text = ""
            cell.numberView.setBackgroundResource(R.drawable.k4)
        }
        cell.setOnClickListener { view ->
            if (item.mediaType == 2) clickListener?.onVideoClick(view, item) else clickListener?.onPhotoClick(view, item)
        }
        cell.numberView.setOnClickListener { view -> clickListener?.onBadgeClick(view, item) }
    }
}
