package com.bralefen.dynamicpublish

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.picturecreate.manager.PhotoItem
import java.io.File

/**
 * The publish screen that the photo picker and its effect screen hand the picked media to
 * (pending_publish, with publish_type 1 for a video and 2 for pictures). It shows the picked items
 * under its title bar.
 */
class DynamicPublishActivity : FragmentActivity() {

    companion object {
        /** Where the next publish screen is opened from (FinderEvents.DynamicPublishExposure). */
        var openedFrom: String? = null
            private set

        @JvmStatic
        fun setExposureFrom(from: String) {
            openedFrom = from
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_publish)
        val items: ArrayList<PhotoItem> = intent.getParcelableArrayListExtra("pending_publish") ?: ArrayList()
        val list = findViewById<RecyclerView>(R.id.dynamic_publish_media)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = MediaAdapter(items)
    }

    private class MediaAdapter(private val items: List<PhotoItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val size = parent.resources.displayMetrics.widthPixels / 3
            val image = ImageView(parent.context)
            image.layoutParams = ViewGroup.LayoutParams(size, size)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val path = item.copyPath ?: item.path
            (holder.itemView as ImageView).setImageURI(item.imageUri ?: path?.let { Uri.fromFile(File(it)) })
        }

        override fun getItemCount(): Int = items.size
    }
}
