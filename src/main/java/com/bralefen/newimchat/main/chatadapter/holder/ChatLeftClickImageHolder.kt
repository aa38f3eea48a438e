/*
 * Shows an incoming image message whose picture is clickable. The constructor inflates the layout
 * and stores the time header, avatar, cut-image and image views, along with their ids. bindMessage
 * resizes the cut-image view to the image aspect and loads the URL into the image view with Glide.
 * It then shows or hides the time header and finishes with bindCommon. The top-level
 * resizeImageView keeps a view's width and derives its height from the message's image aspect.
 */
package com.bralefen.newimchat.main.chatadapter.holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.engine.glide.GlideApp
import com.bralefen.im.R
import com.qihoo.qchatkit.view.CutImageView
import com.bralefen.imchat.model.MessageChatEntry
import com.bralefen.imchat.chatadapter.ChatAdapter

class ChatLeftClickImageHolder(context: Context, imShowType: Int, viewTag: Int) :
    ChatLeftImageHolder(context, imShowType, viewTag) {

    private var cutImage: CutImageView? = null
    private var imageView: ImageView? = null

    companion object {}

    init {
        convertView = View.inflate(context, R.layout.item_msg_left_click_image, null)
        timeLayout = convertView.findViewById(R.id.left_click_image_time_layout)
        // Debug text, built but not output
        "timeLayout:$timeLayout"
        textView = convertView.findViewById(R.id.left_click_image_time_text)
        avatarView = convertView?.findViewById(R.id.left_click_image_avatar)
        cutImage = convertView.findViewById(R.id.left_click_image_cut)
        imageView = convertView.findViewById(R.id.left_click_image_view)
        timeLayoutId = R.id.left_click_image_time_layout
        textViewId = R.id.left_click_image_time_text
    }

    /**
     * The cut-image view is resized before the Glide load starts. imageView must exist in the
     * layout, or the !! below throws.
     */
    private fun bindImage(messageChat: MessageChatEntry, position: Int) {
        resizeImageView(messageChat, cutImage)
        val imageHeight = messageChat.imageHeight
        val imageWidth = messageChat.imageWidth
        // Debug text, built but not output
        "pos:$position,imageHeight===$imageHeight,imageWidth==$imageWidth"
        val url = messageChat.imageBean.url
        // dontTransform loads the picture without Glide's transformations, so the ImageView's own
        // scale type decides how it is drawn.
        GlideApp.with(imageView!!)
            .load(url)
            .dontTransform()
            .into(imageView!!)

        if (messageChat.showTime) {
            timeLayout?.run {
                visibility = View.VISIBLE
            }

            textView?.run {
                text = messageChat.timeText
            }
        } else { // hide time
            timeLayout?.run {
                visibility = View.GONE
            }
        }
        bindCommon(messageChat)
    }

    override fun getItemView(showType: Int): View {
        // Both branches return the same view, so every showType gets this layout.
        return if (showType == 4) {
            convertView
        } else {
            convertView
        }
    }

    override fun setItemListeners(
        adapterOnclickListener: ChatAdapter.ChatAdapterOnclickListener?,
        adapterOnLongclickListener: ChatAdapter.ChatAdapterOnLongclickListener?
    ) {
        // The parent's listeners are set first. The cut-image view gets both listeners only when
        // neither is null; otherwise only the parent's setup applies.
        super.setItemListeners(adapterOnclickListener, adapterOnLongclickListener)
        if (adapterOnclickListener == null || adapterOnLongclickListener == null) {
            return
        }
        cutImage?.run {
            setOnLongClickListener(adapterOnLongclickListener)
        }

        cutImage?.run {
            setOnClickListener(adapterOnclickListener)
        }
    }

    override fun bindMessage(
        messageChat: MessageChatEntry?,
        position: Int
    ) {
        // The entry must not be null: the !! throws a NullPointerException rather than skipping
        // the bind.
        bindImage(messageChat!!, position)
    }
}

/**
 * Keeps the view's current layout width and sets the height to width divided by the aspect,
 * truncated by toInt. For example, a width of 300 with an aspect of 1.5 gives a height of 200. A
 * null view is ignored, and the view must already have layout params.
 */
fun resizeImageView(messageChat: MessageChatEntry, view: View?) {
    if (view == null) {
        return
    }
    val layoutParams: ViewGroup.LayoutParams = view.layoutParams
    val width = layoutParams.width
    val aspect = messageChat.imageBean.getAspect()
    layoutParams.width = width
    layoutParams.height = (width / aspect).toInt()
    // Assigning layoutParams back makes the view request a new layout with the changed height.
    view.layoutParams = layoutParams
}
