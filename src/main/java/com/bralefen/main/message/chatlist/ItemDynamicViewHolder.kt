/*
 * Binds the single row that summarises dynamic push notifications: a fixed avatar and title, the
 * unread badge, and a one-line preview taken from the DynamicChat's push message. Comment pushes
 * prefer their gift text and otherwise build a sentence around the operator's name, choosing the
 * template by whether a quoted user exists. Notification pushes prefer their accumulated text and
 * otherwise pick a template by mType 22 or 23. Any other case leaves the preview blank.
 */
package com.bralefen.main.message.chatlist

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.env.AppEnvLite
import com.bralefen.push.bean.PushCommentBean
import com.bralefen.push.bean.PushNotificationBean
import com.bralefen.utils.StringUtils
import com.bralefen.utils.Utils
import com.bralefen.views.GoldBorderRoundedView

class ItemDynamicViewHolder(itemView: View, listener: ChatListItemAdapterListener) : ItemBaseViewHolder(itemView, listener) {

    private val titleView: TextView = itemView.findViewById(R.id.ab)

    private val contentView: TextView = itemView.findViewById(R.id.N20)

    private val avatarView: GoldBorderRoundedView = itemView.findViewById(R.id.R1)

    override fun bind(position: Int, bean: SealedChatList, isDeleteMode: Boolean) {
        super.bind(position, bean, isDeleteMode)
        // These resets run before the type check, so even a bean that is not a DynamicChat clears
        // the title selection and preview colour.
        titleView.isSelected = false
        contentView.setTextColor(AppEnvLite.getContext().resources.getColor(com.bralefen.resources.R.color.I))
        if (bean is DynamicChat) {
            updateUnreadBadge(bean.type, bean.unReadNum)
            avatarView.avatarView.setImageResource(R.drawable.e7)
            titleView.text = StringUtils.getString(R.string.lc)
            val basePushMessage = bean.pushBean
            if (basePushMessage == null) {
                contentView.text = ""
            } else {
                when (basePushMessage) {
                    is PushCommentBean -> {
                        val pushCommentBean = basePushMessage
                        val giftText = pushCommentBean.giftText
                        // Non-empty gift text takes precedence over any operator-based sentence.
                        if (!TextUtils.isEmpty(giftText)) {
                            contentView.text = giftText
                        } else {
                            val quoteBean = pushCommentBean.quote
                            // A quote with a user selects the R.string.Wc sentence with the
                            // operator's plain name; otherwise R.string.Rc is used with the name
                            // highlighted in black.
                            if (quoteBean?.user != null) {
                                contentView.text = itemView.context.getString(R.string.Wc, pushCommentBean.operator.verifiedName)
                            } else {
                                contentView.text = Utils.getHighlightText(itemView.context, R.string.Rc, com.qihoo.qchatkit.R.color.black, 0, pushCommentBean.operator.verifiedName)
                            }
                        }
                    }
                    is PushNotificationBean -> {
                        val pushNotificationBean: PushNotificationBean = basePushMessage
                        val accumulateText = pushNotificationBean.accumulateText
                        // Non-empty accumulated text takes precedence over the mType templates.
                        if (!TextUtils.isEmpty(accumulateText)) {
                            contentView.text = accumulateText
                        } else when {
                            // mType 22 and 23 choose the R.string.Vc and R.string.Uc templates
                            // with the author's name highlighted; every other mType gives a blank
                            // preview.
                            basePushMessage.mType == 22 -> {
                                contentView.text = Utils.getHighlightText(itemView.context, R.string.Vc, com.qihoo.qchatkit.R.color.black, 0, pushNotificationBean.author.verifiedName)
                            }
                            basePushMessage.mType == 23 -> {
                                contentView.text = Utils.getHighlightText(itemView.context, R.string.Uc, com.qihoo.qchatkit.R.color.black, 0, pushNotificationBean.author.verifiedName)
                            }
                            else -> contentView.text = ""
                        }
                    }
                    else -> contentView.text = ""
                }
            }
        }
    }
}
