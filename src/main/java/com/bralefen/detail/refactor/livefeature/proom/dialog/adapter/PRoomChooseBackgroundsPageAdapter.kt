package com.bralefen.detail.refactor.livefeature.proom.dialog.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.engine.imageloader.FrescoImageLoader
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean

/**
 * One page of the background chooser: a group's title row (type 2, a bean with only sectionTitle)
 * above its backgrounds (type 1: thumb and title); a click on a background goes to [listener].
 */
class PRoomChooseBackgroundsPageAdapter(private val listener: PRoomBackgroundListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<PRoomBackgroundBean>()

    fun setData(list: List<PRoomBackgroundBean>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun isEmpty(): Boolean = items.isEmpty()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int =
        if (items[position].sectionTitle.isNullOrEmpty()) TYPE_BACKGROUND else TYPE_SECTION

    override fun getItemId(position: Int): Long {
        val item = items[position]
        return ((item.sectionTitle ?: "") + "/" + (item.id ?: "") + "/" + position).hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        if (viewType == TYPE_SECTION) {
            val title = TextView(context)
            title.setPadding(24, 24, 24, 8)
            return object : RecyclerView.ViewHolder(title) {}
        }
        val cell = LinearLayout(context)
        cell.orientation = LinearLayout.VERTICAL
        cell.gravity = Gravity.CENTER_HORIZONTAL
        cell.setPadding(8, 8, 8, 8)
        cell.addView(ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }, LinearLayout.LayoutParams(160, 160))
        cell.addView(TextView(context).apply { gravity = Gravity.CENTER; maxLines = 1 })
        return object : RecyclerView.ViewHolder(cell) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        if (view is TextView) {
            view.text = item.sectionTitle
            return
        }
        val cell = view as LinearLayout
        FrescoImageLoader.getInstance().loadImage(cell.getChildAt(0) as ImageView, item.thumb_image)
        (cell.getChildAt(1) as TextView).text = item.title
        cell.setOnClickListener { listener.onBackgroundClick(item) }
    }

    companion object {
        const val TYPE_BACKGROUND = 1
        const val TYPE_SECTION = 2
    }
}
