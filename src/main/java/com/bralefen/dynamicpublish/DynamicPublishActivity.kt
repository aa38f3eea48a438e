package com.bralefen.dynamicpublish

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.picturecreate.PhotoPickJumpHelper
import com.bralefen.picturecreate.manager.PhotoItem
import com.bralefen.views.TopBarView
import java.io.File

/**
 * The publish screen that the photo picker and its effect screen hand the picked media to
 * (pending_publish, with publish_type 1 for a video and 2 for pictures). It shows the picked items
 * under its title bar. Pictures (publish_type 2) go to [ContentPublishPicture]: a text, the pictures'
 * grid with its picker, and the bar's publish button, which queues the publish and closes the
 * screen; the picker answers with request code 10001.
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
        if (intent.getIntExtra("publish_type", 0) == 2) {
            showPictures()
            return
        }
        val items: ArrayList<PhotoItem> = intent.getParcelableArrayListExtra("pending_publish") ?: ArrayList()
        val list = findViewById<RecyclerView>(R.id.dynamic_publish_media)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = MediaAdapter(items)
    }

    private var contentPublish: ContentPublishPicture? = null

    private fun showPictures() {
        findViewById<View>(R.id.dynamic_publish_media).visibility = View.GONE
        val text = findViewById<EditText>(R.id.dynamic_publish_text)
        text.visibility = View.VISIBLE
        val content = ContentPublishPicture()
        content.setPictureListener(object : ContentPublishPicture.ContentPictureLitener {
            override val voteSubject: String? = null
            override val voteTags = ArrayList<String>()
            override val voteUsers = ArrayList<String>()
            override fun onAlbumResult(data: Intent?) {
                data ?: return
                PhotoPickJumpHelper.jumpPhotoPickForContentPublish(
                    this@DynamicPublishActivity, data.getStringExtra("selected_buckets"),
                    data.getIntExtra("selected_bucket_position", 0),
                    data.getParcelableArrayListExtra<PhotoItem>("pending_publish") ?: ArrayList(), "INTENT_SHOW_BOTH"
                )
            }
        })
        content.attach(this, findViewById<LinearLayout>(R.id.dynamic_publish_content))
        content.handleIntent(this, intent)
        contentPublish = content
        val publish = findViewById<TopBarView>(R.id.dynamic_publish_topbar).rightButton
        publish.text = "发布"
        publish.visibility = View.VISIBLE
        publish.setOnClickListener {
            val data = content.buildPublishData(
                text.text.toString(), ArrayList(), ArrayList(), null, null,
                shouldGetFeed = false, notifyFans = false, aiSwitch = "", selfDeclaration = null, repostUrl = null
            )
            if (data != null) finish()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getStringExtra("from_type") == null) data.putExtra("from_type", "from_album")
            contentPublish?.handleIntent(this, data)
        }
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
