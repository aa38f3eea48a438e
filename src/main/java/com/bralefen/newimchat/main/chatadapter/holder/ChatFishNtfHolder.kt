/*
 * Renders one chat row for a fishpond notification, with a time header, a jump button and two
 * round avatars. The constructor inflates the layout and stores the time ids and views that
 * bindCommon and the parent holder use. bindMessage then binds the time header first and the
 * sub-bean second. Only a QFishNtfSubBean payload fills the card. Any other sub-bean leaves the
 * card views as they last were.
 */
package com.bralefen.newimchat.main.chatadapter.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.im.R.id
import com.bralefen.imchat.bean.messagesub.MessageSubBean
import com.bralefen.imchat.bean.messagesub.QFishNtfSubBean
import com.bralefen.imchat.model.MessageChatEntry
import com.bralefen.imchat.chatadapter.ChatAdapter
import com.bralefen.user.UserUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.views.GoldBorderRoundedView
import com.qihoo.qchatkit.R

/**
 * 鱼塘IM
 */
class ChatFishNtfHolder(context: Context?, imShowType: Int, viewTag: Int) :
    ChatLeftHolder(context, imShowType, viewTag) {

    private var currentMessage: MessageChatEntry? = null
    private var rootGroup: ConstraintLayout? = null
    private var jumpButton: TextView? = null
    private var headView1: GoldBorderRoundedView? = null
    private var headView2: GoldBorderRoundedView? = null

    init {
        convertView = View.inflate(context, R.layout.item_msg_fishpond_ntf, null)
            .also { itemView ->
                textViewId = id.fish_ntf_time_text
                timeLayoutId = id.fish_ntf_time_layout
                timeLayout = itemView.findViewById(timeLayoutId)
                textView = itemView.findViewById(textViewId)
                jumpButton = itemView.findViewById(com.qihoo.qchatkit.R.id.tv_jump_btn)
                rootGroup = itemView.findViewById(com.qihoo.qchatkit.R.id.cl_root_group)
                avatarView = itemView.findViewById(com.bralefen.R.id.fish_ntf_avatar)
                headView1 = itemView.findViewById(com.qihoo.qchatkit.R.id.iv_head_view_1)
                headView2 = itemView.findViewById(com.qihoo.qchatkit.R.id.iv_head_view_2)
            }
    }

    /**
     * Each bind replaces the button text and the root click listener, so the listener always
     * captures the bean of the latest bind.
     */
    private fun bindFishNtfBean(bean: MessageSubBean?) {
        if (bean !is QFishNtfSubBean) {
            return
        }
        jumpButton?.text = bean.btn?.text
        // A click on the root group opens the button's schema as an in-app H5 page; a null btn or
        // schema makes the click do nothing.
        rootGroup?.setOnClickListener {
            bean.btn?.schema?.let {
                JumpUtils.H5Inner.create(it).start(context)
            }
        }

        // When avatar is null, headView1 is not touched and keeps the image it showed before.
        bean.avatar?.let { avatar ->
            headView1?.loadAvatarUrl(null, avatar, 0, null)
        }
        // 用户头像
        headView2?.loadAvatar(UserUtils.getCurrentUser(), false)
    }

    private fun bindTimeLayout(messageChat: MessageChatEntry?) {
        messageChat ?: return
        if (messageChat.showTime) {
            timeLayout?.visibility = View.VISIBLE
            textView?.text = messageChat.timeText
        } else {
            timeLayout?.visibility = View.GONE
        }

        // bindCommon runs after the time header is set, and only for a non-null entry.
        bindCommon(messageChat)
    }

    override fun getItemView(showType: Int): View {
        return convertView
    }

    override fun setItemListeners(
        adapterOnclickListener: ChatAdapter.ChatAdapterOnclickListener,
        adapterOnLongclickListener: ChatAdapter.ChatAdapterOnLongclickListener
    ) {
        // Only the adapter's click listener is attached, to the whole row; the long-click listener
        // is not used.
        convertView?.setOnClickListener(adapterOnclickListener)
    }

    override fun bindMessage(messageChat: MessageChatEntry?, position: Int) {
        currentMessage = messageChat
        // currentMessage is assigned before the null check, so a null entry clears it. Nothing is
        // bound when either the entry or author is null.
        messageChat ?: return
        author ?: return

        // 时间
        bindTimeLayout(messageChat)

        bindFishNtfBean(messageChat.subBean)
    }
}
