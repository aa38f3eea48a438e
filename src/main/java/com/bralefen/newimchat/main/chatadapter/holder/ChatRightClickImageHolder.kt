/*
 * Holds one chat-list row that shows an image message on the right-hand side, built on
 * ChatRightImageHolder. The constructor inflates the row layout and fills the inherited date,
 * avatar and id fields. bindData passes only entries whose viewType is 48 to showImage. showImage
 * sizes the CutImageView, loads the URL into the separate ImageView, then sets the date row and
 * avatar before bindCommon finishes the binding. Click listeners go on the CutImageView only.
 */
package com.bralefen.newimchat.main.chatadapter.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.glide.GlideApp
import com.bralefen.im.R
import com.bralefen.imchat.model.MessageChatEntry
import com.bralefen.imchat.chatadapter.ChatAdapter
import com.bralefen.views.GoldBorderRoundedView
import com.qihoo.qchatkit.view.CutImageView

class ChatRightClickImageHolder(context: Context, imShowType: Int, viewTag: Int) :
    ChatRightImageHolder(context, imShowType, viewTag) {
    private var cutImageView: CutImageView? = null
    private var imageView: ImageView? = null

    init {
        convertView = View.inflate(context, R.layout.bralefen_no_list_item_right_click_image, null)
        dateLayout = (convertView.findViewById<View>(R.id.img_lv_chat_msg_item_right_date) as LinearLayout)
        dateText = (convertView.findViewById<View>(R.id.txt_lv_chat_msg_item_right_date) as TextView)
        avatarView = (convertView.findViewById<View>(R.id.iv_lv_chat_msg_item_right_avatar_icon) as GoldBorderRoundedView)
        // Both views are cast as nullable, so a layout without these ids leaves them null instead
        // of throwing here; showImage's imageView!! throws later in that case.
        cutImageView =
            convertView.findViewById<View>(R.id.iv_lv_chat_msg_item_right_photo) as CutImageView?
        imageView =
            convertView.findViewById<View>(R.id.iv_lv_chat_msg_item_img_photo) as ImageView?
        dateLayoutId = R.id.img_lv_chat_msg_item_right_date
        dateTextId = R.id.txt_lv_chat_msg_item_right_date
    }

    override fun setAdapterListeners(
        clickListener: ChatAdapter.ChatAdapterOnclickListener?,
        longListener: ChatAdapter.ChatAdapterOnLongclickListener?
    ) {
        super.setAdapterListeners(clickListener, longListener)
        // Either listener being null means neither is attached, though the superclass call above
        // has already run with both values.
        if (clickListener == null || longListener == null) {
            return
        }
        cutImageView?.setOnLongClickListener(longListener)
        cutImageView?.setOnClickListener(clickListener)
    }

    private fun showImage(messageChat: MessageChatEntry, position: Int) {
        // The resize targets cutImageView while Glide draws into imageView, so both views must
        // overlap in the layout for the size to matter.
        resizeImageView(messageChat, cutImageView)
        val start = System.currentTimeMillis()
        val urlStr = messageChat.imageBean?.url
        "pos:" + position + ",图片地址:" + urlStr
        // dontTransform keeps Glide from applying any scaling transformation, so the bitmap is
        // shown as decoded and the view's own scale settings apply.
        val requestBuilder = GlideApp.with(
            imageView!!
        ).load(urlStr).dontTransform()
        requestBuilder.into(imageView!!)
        // into() starts the load asynchronously, so this elapsed time covers only building and
        // enqueuing the request, not downloading or decoding.
        val time = System.currentTimeMillis() - start
        "display right image cost:" + time + "ms"
        // Both branches set visibility because the row is recycled; a hidden date must not keep
        // the previous entry's text on screen.
        if (messageChat.showTime) {
            dateLayout.setVisibility(View.VISIBLE)
            dateText.text = messageChat.timeText
        } else {
            dateLayout.setVisibility(View.GONE)
        }
        // A null auchorBean leaves the avatar showing whatever the recycled view last drew.
        auchorBean?.let {
            avatarView.showAvatar(it, null, 0, null)
        }
        bindCommon(messageChat)
    }

    override fun getConvertView(showType: Int): View {
        // Both branches return the single view inflated in init, so every showType gets the same
        // view.
        return if (showType == 4) {
            convertView
        } else convertView
    }

    /**
     * Only viewType 48 is rendered. For any other type, the recycled view keeps whatever it showed
     * before.
     */
    override fun bindData(bean: MessageChatEntry?, position: Int) {
        if (bean == null) return
        if (bean.viewType == 48) {
            showImage(bean, position)
        }
    }

}
