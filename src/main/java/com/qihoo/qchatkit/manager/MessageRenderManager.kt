/*
 * Binds notice-image chat messages into a MessageAdapter row. handleImageNoticeMessage tags the
 * progress bar with the row position, routes long presses on both image views to the adapter and
 * hides holder.iv. It then dispatches on the message direction. Both the receive and send paths
 * cast the body to NoticeImageAtBody and render by notice_type: "2" shows only the picture, while
 * "3" also fills a link card with title, description and publish time. Both send clicks to
 * onClick. The send path also sets the status views and starts sending messages that have not been
 * sent yet.
 */
package com.qihoo.qchatkit.manager

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.engine.glide.GlideImageLoader
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.TimeUtils
import com.qihoo.qchat.model.Message
import com.qihoo.qchat.model.NoticeImageAtBody
import com.qihoo.qchatkit.R
import com.qihoo.qchatkit.adapter.MessageAdapter
import com.qihoo.qchatkit.utils.Mark

import kotlin.jvm.JvmStatic

object MessageRenderManager {
    @JvmStatic
    fun handleImageNoticeMessage(
            message: Message,
    holder: MessageAdapter.ViewHolder, position: Int, convertView: View, adapter: MessageAdapter) {
    holder.pb.tag = position
    // If wiring the listeners throws, the stack trace is printed and binding continues.
    try {
        Mark.mark()
        holder.iv.setOnLongClickListener { v -> adapter.setMassageLongTouchEvent(v, message); true }
        holder.sdv.setOnLongClickListener { v -> adapter.setMassageLongTouchEvent(v, message); true }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    holder.iv.visibility = View.GONE

    // A message whose direction is neither RECEIVE nor SEND gets only the steps above.
    if (message.direct == Message.Direct.RECEIVE) {
        handleReceiveImageMessage(message, holder, convertView, adapter)
    } else if (message.direct == Message.Direct.SEND) {
        handleSendImageMessage(message, holder, convertView, adapter)
    }
}

    private fun handleReceiveImageMessage(message: Message, holder: MessageAdapter.ViewHolder, convertView: View, adapter: MessageAdapter) {
    holder.pb.visibility = View.GONE
    holder.tv.visibility = View.GONE
    // If the body is not a NoticeImageAtBody, this row's content and click listeners are left as
    // they are.
    val body = message.body as? NoticeImageAtBody
    if (body != null) {
        // notice_type is compared as a string. Any value other than "2" or "3" skips both branches
        // but still gets click listeners, and onClick then does nothing for it.
        if (body.notice_type == "2") {
            // The card is hidden explicitly because convertView may be reused from a row that
            // showed a type "3" card.
            convertView.findViewById<ConstraintLayout>(R.id.cl_group_link_content).visibility = View.GONE
            val iv = convertView.findViewById<ImageView>(R.id.sdv_sendPicture)
            loadImage(iv!!, body.notice_pic_url)
        } else if (body.notice_type == "3") {
            // As on the send path, cl_group_link_content is made visible here.
            convertView.findViewById<ConstraintLayout>(R.id.cl_group_link_content).visibility = View.VISIBLE
            convertView.findViewById<TextView>(R.id.tv_notice_title).text = body.notice_topic
            convertView.findViewById<TextView>(R.id.tv_notice_des).text = body.notice_desc
            // The publish time is multiplied by 1000 before formatting, so a value of 60 is passed
            // as 60000.
            convertView.findViewById<TextView>(R.id.tv_date_time).text = TimeUtils.formatTime(body.notice_publish_time * 1000, "yyyy-MM-dd HH:mm:ss")
            val iv = convertView.findViewById<ImageView>(R.id.sdv_sendPicture)
            loadImage(iv!!, body.notice_pic_url)
        }
        // The whole row and the picture both lead to the same onClick.
        convertView.setOnClickListener { onClick(body, adapter) }
        convertView.findViewById<ImageView>(R.id.sdv_sendPicture).setOnClickListener {
            onClick(body, adapter)
        }
    }
}

    private fun handleSendImageMessage(message: Message, holder: MessageAdapter.ViewHolder, convertView: View, adapter: MessageAdapter) {
    holder.tv.visibility = View.GONE
    val body = message.body as? NoticeImageAtBody
    if (body != null) {
        if (body.notice_type == "2") {
            convertView.findViewById<ConstraintLayout>(R.id.cl_group_link_content).visibility = View.GONE
            val iv = convertView.findViewById<ImageView>(R.id.sdv_sendPicture)
            loadImage(iv!!, body.notice_pic_url)
        } else if (body.notice_type == "3") {
            convertView.findViewById<ConstraintLayout>(R.id.cl_group_link_content).visibility = View.VISIBLE
            convertView.findViewById<TextView>(R.id.tv_notice_title).text = body.notice_topic
            convertView.findViewById<TextView>(R.id.tv_notice_des).text = body.notice_desc
            convertView.findViewById<TextView>(R.id.tv_date_time).text = TimeUtils.formatTime(body.notice_publish_time * 1000, "yyyy-MM-dd HH:mm:ss")
            val iv = convertView.findViewById<ImageView>(R.id.sdv_sendPicture)
            loadImage(iv!!, body.notice_pic_url)
        }
        convertView.setOnClickListener { onClick(body, adapter) }
        convertView.findViewById<ImageView>(R.id.sdv_sendPicture).setOnClickListener {
            onClick(body, adapter)
        }
    }

    // The status only drives the indicator views. The body rendering above runs whatever the
    // status is.
    when (message.status) {
        Message.Status.CREATE, Message.Status.UPLOADED_FILE -> {
            // For CREATE and UPLOADED_FILE, binding the row is what hands the message to the
            // adapter to be sent.
            adapter.sendMsgInBackground(message, holder, false, true)
        }
        Message.Status.SENDING, Message.Status.LOCAL_SAVED -> {
            holder.pb.visibility = View.GONE
            holder.tv.visibility = View.GONE
            holder.staus_iv.visibility = View.GONE
        }
        Message.Status.SUCCESS -> {
            holder.tv.visibility = View.GONE
            holder.pb.visibility = View.GONE
            holder.staus_iv.visibility = View.GONE
        }
        Message.Status.FAIL -> {
            holder.tv.visibility = View.GONE
            holder.pb.visibility = View.GONE
            // FAIL is the only status that makes staus_iv visible.
            holder.staus_iv.visibility = View.VISIBLE
        }
        // TRANSIENT changes no views, so they keep whatever state this row view already had.
        Message.Status.TRANSIENT -> {
        }
    }
}


    /**
     * Delegates to the shared GlideImageLoader, which puts the image at url into iv.
     */
    fun loadImage(iv: ImageView, url: String) {
    GlideImageLoader.getInstance().displayImage(url, iv)
}


/**
 * For type "2", nothing happens when the adapter's mImChatViewControl is null. For type "3", the
 * jump URL opens through JumpUtils.H5Inner.
 */
fun onClick(noticeImageAtBody: NoticeImageAtBody, adapter: MessageAdapter) {
    if (noticeImageAtBody.notice_type == "2") {
        adapter.mImChatViewControl?.goToGroupManage()
    } else if (noticeImageAtBody.notice_type == "3") {
        val jumpUrl = noticeImageAtBody.notice_jump_url
        JumpUtils.H5Inner.create(jumpUrl).start()
    }
}


/**
 * Does the same dispatch as the other onClick, but takes the URL and type directly instead of a
 * body.
 */
fun onClick(url: String, noticeType: String, adapter: MessageAdapter) {
    if (noticeType == "2") {
        adapter.mImChatViewControl?.goToGroupManage()
    } else if (noticeType == "3") {
        val jumpUrl = url
        JumpUtils.H5Inner.create(jumpUrl).start()
    }

}

}
