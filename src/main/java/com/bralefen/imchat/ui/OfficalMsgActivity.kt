package com.bralefen.imchat.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.imchat.api.ImApi
import com.bralefen.imchat.api2.ImSessionManager
import com.bralefen.imchat.model.OfficalMessageEntry
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.views.listBelow
import com.bralefen.views.rowHolder
import com.bralefen.views.titleBarPage
import com.bumptech.glide.Glide

/**
 * The official messages page that the chat list's official row opens (showType 2, the shape of
 * ImChatView's official chat: its title bar over the messages, no input): the official messages
 * of ImApi.getOfficialMessages, oldest first, as text rows and card rows (innertype 1, with their
 * cover); a row with a scheme opens it. Opening the page marks the messages read.
 */
class OfficalMsgActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "官方消息")
        val entries = ImApi.getInstance().getOfficialMessages(PAGE_SIZE, 0)
        listBelow(root, EntryAdapter(entries), stackFromEnd = true)
        setContentView(root)
        ImSessionManager.markSystemRead()
    }

    private inner class EntryAdapter(private val entries: List<OfficalMessageEntry>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = entries.size

        override fun getItemViewType(position: Int): Int = entries[position].viewType

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LinearLayout(parent.context)
            row.orientation = LinearLayout.VERTICAL
            return rowHolder(row)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = entries[position]
            val row = holder.itemView as LinearLayout
            row.removeAllViews()
            row.addView(TextView(row.context).also { it.text = entry.showTime; it.gravity = Gravity.CENTER; it.textSize = 11f },
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            if (!TextUtils.isEmpty(entry.title)) {
                row.addView(TextView(row.context).also { it.text = entry.title; it.textSize = 15f })
            }
            if (entry.viewType == 1 && !TextUtils.isEmpty(entry.cover)) {
                val cover = ImageView(row.context)
                cover.scaleType = ImageView.ScaleType.CENTER_CROP
                row.addView(cover, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(140f)))
                Glide.with(cover).load(entry.cover).into(cover)
            }
            val text = if (!TextUtils.isEmpty(entry.contents)) entry.contents else entry.mText
            row.addView(TextView(row.context).also { it.text = text; it.textSize = 13f })
            row.setOnClickListener {
                if (!TextUtils.isEmpty(entry.scheme)) {
                    JumpUtils.H5Inner.setUrl(entry.scheme).start(this@OfficalMsgActivity)
                }
            }
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
