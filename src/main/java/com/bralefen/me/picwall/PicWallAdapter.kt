package com.bralefen.me.picwall

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.engine.glide.GlideImageLoader

/**
 * The slots of the picture wall: a picture (or the avatar) shows its image and, in random mode, its
 * check; a plus holder shows a plus. A tap on a picture selects it in random mode, else opens its
 * operations; a loaded picture reports its size.
 */
class PicWallAdapter(private val listener: Listener, private val isRandom: Boolean) :
    RecyclerView.Adapter<PicWallAdapter.Holder>() {

    interface Listener {
        fun onPicFinalSet(id: String?, width: Int, height: Int)
        fun onPicClick(position: Int, item: PicWallItem)
        fun onPicSelect(position: Int, item: PicWallItem)
    }

    private var items: List<PicWallItem> = emptyList()

    fun setData(data: List<PicWallItem>) {
        items = data
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_pic_wall, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val detail = (item as? PicWallPicture)?.detail ?: (item as? PicWallAvatar)?.detail
        holder.plus.visibility = if (detail == null) View.VISIBLE else View.GONE
        holder.check.visibility = if (isRandom && detail != null && item.isChecked) View.VISIBLE else View.GONE
        holder.cover.visibility = if (item.isCoverPhoto) View.VISIBLE else View.GONE
        if (detail == null) {
            holder.image.setImageDrawable(null)
            holder.itemView.setOnClickListener { listener.onPicClick(holder.bindingAdapterPosition, item) }
            return
        }
        GlideImageLoader.getInstance().loadImage(detail.img, holder.image, -1, -1, object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean) = false

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource,
                                         isFirstResource: Boolean): Boolean {
                listener.onPicFinalSet(detail.img, resource.intrinsicWidth, resource.intrinsicHeight)
                return false
            }
        })
        holder.itemView.setOnClickListener { listener.onPicSelect(holder.bindingAdapterPosition, item) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.pic_wall_image)
        val plus: TextView = view.findViewById(R.id.pic_wall_plus)
        val check: TextView = view.findViewById(R.id.pic_wall_check)
        val cover: TextView = view.findViewById(R.id.pic_wall_cover)
    }
}
