/*
 * Wraps an item view, looking up a text view and an image view in it, and lets callers show or
 * hide the image. The companion gives the layout resource for this kind of item.
 */
package com.dalvalor.camera.location.viewHolder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.dynamicpublish.R
import com.bralefen.dynamicpublish.location.viewHolder.BaseViewHolder

class CommonViewHolder(itemView: View) : BaseViewHolder(itemView) {
    @JvmField
    var textView: TextView? = itemView.findViewById(R.id.N)
    private var imageView: ImageView? = itemView.findViewById(R.id.K)

    /**
     * If the image view was not found, both branches do nothing.
     */
    fun setImageVisible(isShow: Boolean) {
        if (isShow) {
            imageView?.apply {
                visibility = View.VISIBLE
            }
        } else {
            imageView?.apply {
                // GONE rather than INVISIBLE, so the hidden image also gives up its layout space.
                visibility = View.GONE
            }
        }
    }

    companion object {
        val layoutId: Int
            get() = R.layout.r
    }
}
