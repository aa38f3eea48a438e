/*
 * Renders a chat row that shows a guide text and a jump button. The init block inflates the layout
 * and caches the header, content and button views. Each bind fills the header and, for a
 * QFishGuideSubBean, the text and the button label. Tapping the button reports the click and opens
 * the button's schema in an H5 page when one is present.
 */
package com.bralefen.newimchat.main.chatadapter.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.im.R.id as imId
import com.bralefen.imchat.bean.messagesub.MessageSubBean
import com.bralefen.imchat.bean.messagesub.QFishGuideSubBean
import com.bralefen.imchat.model.MessageChatEntry
import com.bralefen.imchat.chatadapter.ChatAdapter
import com.bralefen.utils.JumpUtils
import com.qihoo.qchatkit.R

/**
 * 钓鱼入口
 */
@StabilityInferred(parameters = 0)
class ChatFishGuideHolder(context: Context?, imShowType: Int, viewTag: Int) : ChatHolder(context, imShowType, viewTag) {

    private var chatEntry: MessageChatEntry? = null
    private var contentText: TextView? = null
    private var jumpButton: TextView? = null


    init {
        convertView = View.inflate(context, R.layout.item_msg_fishpond_guide, null)
        headerTextViewId = imId.item_header_parent
        headerLayoutId = imId.ll_header
        headerLayout = convertView.findViewById<View>(headerLayoutId) as LinearLayout
        headerTextView = convertView.findViewById<View>(imId.item_header_parent) as TextView
        contentText = convertView.findViewById(R.id.tv_fish_guide_content)
        jumpButton = convertView.findViewById(R.id.tv_btn_jump)
    }

    /**
     * Any other sub-bean type leaves the views, and the earlier click listener, as the previous
     * bind set them.
     */
    private fun bindFishGuide(bean: MessageSubBean?) {
        val sub = bean as? QFishGuideSubBean
        if (sub != null) {
            contentText?.text = sub.text
            jumpButton?.text = sub.btn?.text
            jumpButton?.setOnClickListener {
                onJumpClick(sub, this)
            }
        }
    }

    /**
     * The report happens even when there is no schema to open.
     */
    private fun onJumpClick(subBean: QFishGuideSubBean, holder: ChatFishGuideHolder) {
        FinderEventsManager.reportRelationshipButtonClick("guide_relationship_button")

        subBean.btn?.schema?.let {
            JumpUtils.H5Inner.create(it).start(holder.mContext)
        }
    }

    /**
     * 生成消息头
     */
    private fun bindHeader(messageChat: MessageChatEntry?) {
        // A null entry leaves the header unchanged; a false showHeader collapses it with GONE.
        messageChat ?: return
        if (messageChat.showHeader) {
            headerLayout?.visibility = View.VISIBLE
            headerTextView?.text = messageChat.headerText
        } else {
            headerLayout?.visibility = View.GONE
        }
    }

    override fun getView(showType: Int): View {
        return convertView
    }

    override fun setItemListeners(adapterOnclickListener: ChatAdapter.ChatAdapterOnclickListener,
                                  adapterOnLongclickListener: ChatAdapter.ChatAdapterOnLongclickListener) {
        convertView?.setOnClickListener(adapterOnclickListener)

    }

    /**
     * Binding requires a non-null entry and owner. chatEntry is stored before both checks.
     */
    override fun bind(messageChat: MessageChatEntry?, position: Int) {
        this.chatEntry = messageChat
        messageChat ?: return
        owner ?: return
        // 生成初始化头
        bindHeader(messageChat)
        bindFishGuide(chatEntry?.subBean)
    }

}
