package com.bralefen.picturecreate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.picturecreate.util.FuckTransactionTooLargeExceptionUtils
import com.bumptech.glide.Glide

/**
 * The gallery's folders (buckets) to choose from, each with its first item as thumbnail, its name
 * and its count. The list comes under the key "buckets" of [FuckTransactionTooLargeExceptionUtils];
 * choosing one returns its id as "selected_buckets", and leaving returns nothing.
 */
class PhotoBucketSelectionActivity : FragmentActivity() {

    class DisplayItem(
        @JvmField val bucketId: String,
        @JvmField val count: Int,
        @JvmField val bucketName: String,
        @JvmField val imageUri: Uri?,
        @JvmField val path: String?,
    )

    private var items: List<DisplayItem> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.photo_bucket_selection)
        @Suppress("UNCHECKED_CAST")
        items = (FuckTransactionTooLargeExceptionUtils.getData("buckets") as? List<DisplayItem>) ?: emptyList()
        val listView = findViewById<ListView>(R.id.photo_bucket_list)
        listView.adapter = BucketAdapter()
        listView.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("selected_buckets", items[position].bucketId))
            finish()
        }
        findViewById<View>(R.id.photo_bucket_root).setOnClickListener { finish() }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    private inner class BucketAdapter : BaseAdapter() {
        override fun getCount(): Int = items.size

        override fun getItem(position: Int): Any = items[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView
                ?: LayoutInflater.from(parent.context).inflate(R.layout.photo_bucket_item, parent, false)
            val item = items[position]
            view.findViewById<TextView>(R.id.photo_bucket_name).text = item.bucketName
            view.findViewById<TextView>(R.id.photo_bucket_count).text = item.count.toString()
            val cover = view.findViewById<ImageView>(R.id.photo_bucket_cover)
            Glide.with(cover).load(item.imageUri ?: item.path).centerCrop().into(cover)
            return view
        }
    }
}
