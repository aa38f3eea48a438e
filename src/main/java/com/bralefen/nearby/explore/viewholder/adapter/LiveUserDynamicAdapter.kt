package com.bralefen.nearby.explore.viewholder.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.nearby.explore.entity.NearbyLikeUserDynamicBean
import com.bralefen.utils.DisplayUtils
import com.engine.glide.GlideImageLoader

/** The row of a nearby user's latest dynamics under their card: one picture each. */
class LiveUserDynamicAdapter(private val listener: Listener) : RecyclerView.Adapter<LiveUserDynamicAdapter.Holder>() {

    interface Listener {
        /** Whether the page that shows the list is on screen. */
        fun isPageResumed(): Boolean
    }

    private var items: List<NearbyLikeUserDynamicBean> = emptyList()

    fun setData(data: List<NearbyLikeUserDynamicBean>?) {
        items = data ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val size = DisplayUtils.dip2px(64f)
        val image = ImageView(parent.context)
        image.layoutParams = RecyclerView.LayoutParams(size, size).apply { marginEnd = DisplayUtils.dip2px(4f) }
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        return Holder(image)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        GlideImageLoader.getInstance().loadImage(items[position].url, holder.image)
    }

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)
}
