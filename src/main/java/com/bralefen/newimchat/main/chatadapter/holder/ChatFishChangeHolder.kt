/*
 * Renders a fish pond change chat message as a card with a title banner, a level badge with its
 * own background, body text and a jump button. The layout is inflated once in init and reused for
 * every show type. bind records the entry, toggles the time header, then fills the card from a
 * QFishChangeSubBean. The background bitmap arrives asynchronously and is applied only if the
 * holder still holds the same entry, so recycled holders do not show stale backgrounds.
 */
package com.bralefen.newimchat.main.chatadapter.holder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.engine.glide.GlideImageLoader
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.imchat.bean.messagesub.MessageSubBean
import com.bralefen.imchat.bean.messagesub.QFishChangeSubBean
import com.bralefen.imchat.model.MessageChatEntry
import com.bralefen.imchat.chatadapter.ChatAdapter
import com.bralefen.thread.ThreadHelper
import com.bralefen.utils.JumpUtils
import com.qihoo.qchatkit.R

class ChatFishChangeHolder(
    context: Context?,
    imShowType: Int,
    viewTag: Int
) : ChatHolder(context, imShowType, viewTag) {

    private var messageEntry: MessageChatEntry? = null

    private var titleIcon: ImageView? = null
    private var changeBackground: ConstraintLayout? = null
    var levelLayout: RelativeLayout? = null
        private set
    private var levelIcon: ImageView? = null
    private var levelText: TextView? = null
    private var contentText: TextView? = null
    private var jumpButton: TextView? = null

    /**
     * showType is ignored; the one view inflated in init serves every type.
     */
    override fun getItemView(showType: Int): View {
        return convertView
    }

    /**
     * Sets the time header ids and views for the base holder, then looks up the card views; the
     * nullable casts leave a field null when the layout lacks that id.
     */
    init {
        convertView = View.inflate(context, R.layout.item_msg_fishpond_change, null)
        titleTextId = com.bralefen.im.R.id.txt_chat_time
        titleLayoutId = com.bralefen.im.R.id.layout_chat_time
        titleLayout = convertView.findViewById<View>(com.bralefen.im.R.id.layout_chat_time) as LinearLayout
        titleText = convertView.findViewById<View>(com.bralefen.im.R.id.txt_chat_time) as TextView

        titleIcon = convertView.findViewById<View>(R.id.iv_msg_title) as ImageView?
        changeBackground = convertView.findViewById<View>(R.id.cl_change_bg) as ConstraintLayout?
        levelLayout = convertView.findViewById<View>(R.id.rl_change_level) as RelativeLayout?
        levelIcon = convertView.findViewById<View>(R.id.rl_change_level_icon) as ImageView?
        levelText = convertView.findViewById<View>(R.id.rl_change_level_text) as TextView?
        contentText = convertView.findViewById<View>(R.id.tv_change_content) as TextView?
        jumpButton = convertView.findViewById<View>(R.id.tv_jump_btn) as TextView?
    }

    // 设置点击的监听
    override fun setItemListeners(
        adapterOnclickListener: ChatAdapter.ChatAdapterOnclickListener,
        adapterOnLongclickListener: ChatAdapter.ChatAdapterOnLongclickListener
    ) {
        // Only the whole-item click is forwarded; the long-click listener is not attached to any
        // view.
        convertView?.setOnClickListener(adapterOnclickListener)
    }

    // 绑定消息和数据
    override fun bind(messageChat: MessageChatEntry?, position: Int) {
        // Stored before the null check, so binding null also invalidates any background load still
        // pending for the previous entry.
        messageEntry = messageChat
        if (messageChat == null) {
            return
        }
        if (contentView == null) {
            return
        }
        bindTitle(messageChat) //绑定时间文字显隐性
        bindFishChange(messageChat.subBean)
    }

    private fun bindFishChange(sub: MessageSubBean?) {

        // Other sub bean types leave every card view as it was.
        if (sub is QFishChangeSubBean) {
            GlideImageLoader.getInstance().displayImage(sub.banner, titleIcon!!, placeholderId = 0)
            // Captured so the async callback can tell whether this holder was rebound. For
            // example, the holder is bound to A, the load starts, and the holder is rebound to B;
            // messageEntry is then B, not A, so A's bitmap is dropped.
            val boundEntry = messageEntry
            GlideImageLoader.getInstance().loadBitmap(sub.background, context, object : CustomTarget<Bitmap>() {
                private fun setBackgroundBitmap(bitmap: Bitmap, holder: ChatFishChangeHolder?) {
                    // Checked again because the post runs later and the bitmap may have been
                    // recycled meanwhile.
                    if (!bitmap.isRecycled) {
                        val realBitmap = Bitmap.createBitmap(bitmap)
                        holder?.levelLayout?.background = BitmapDrawable(realBitmap)
                    }
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    if (resource.isRecycled) {
                        return
                    }
                    // 设置背景图资源
                    levelLayout?.run {
                        // Posted through ThreadHelper before touching the view; the identity check
                        // runs at that later time, after any rebind.
                        ThreadHelper.post {
                            if (this@ChatFishChangeHolder.messageEntry === boundEntry) {
                                setBackgroundBitmap(resource, this@ChatFishChangeHolder)
                            }
                        }
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
            GlideImageLoader.getInstance().displayImage(sub.icon?.img, levelIcon!!)
            levelText?.text = sub.icon?.title
            contentText?.text = sub.text
            jumpButton?.text = sub.btn?.text

            // The listener is replaced on each bind, so it always uses the latest sub bean; the
            // event is reported even when there is no schema to open.
            jumpButton?.setOnClickListener {
                FinderEventsManager.reportEvent("upgrade_relationship_button")

                sub.btn?.schema?.let { link ->
                    JumpUtils.H5Inner.url(link).jump(context)
                }
            }
        }
    }

    private fun bindTitle(messageChat: MessageChatEntry?) {
        if (messageChat == null) {
            return
        }
        // 展示时间
        if (messageChat!!.showTime) {
            titleLayout?.visibility = View.VISIBLE
            titleText?.text = messageChat!!.timeText
        } else {
            titleLayout?.visibility = View.GONE
        }
    }


}
