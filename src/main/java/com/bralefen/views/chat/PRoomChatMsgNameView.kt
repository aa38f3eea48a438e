/*
 * Shows a plain chat message's author name as one piece, either skinned nickname content or white
 * text. The piece goes through transitionList and is rendered in a new ComposeView that replaces
 * the view's children. Messages that are not ChatMsg, or that lack an author, leave the view
 * unchanged.
 */
package com.bralefen.views.chat

import android.content.Context
import android.util.AttributeSet
import androidx.compose.ui.platform.ComposeView
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.chat.ChatMsg

class PRoomChatMsgNameView:BaseChatView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setData(
        chatMsg: BaseChatText,
        isLargeSubtitle: Boolean,
        isPRoom: Boolean) {
        if (chatMsg !is ChatMsg) {
            return
        }
        val authorBean = chatMsg.mAuthorBean ?:return
        val list = mutableListOf<MixedContent>()

        // Names longer than 9 characters are cut, so an 11-character name keeps its first 9 and
        // gains "...".
        val name = if (authorBean.verifiedName.length > 9) {
            authorBean.verifiedName.substring(0, 9) + "..."
        }else
            authorBean.verifiedName

        // Text size is 20 for large subtitles and 14 otherwise.
        val size = if (isLargeSubtitle) 20 else 14
        if (authorBean.showNameSkin()){
            // If nicknameContent yields null, nothing is added and the list reaches transitionList
            // empty.
            nicknameContent(context, name, size, authorBean.name_skin)?.let {
                list.add(MixedContent.IconContent("nickname", it))
            }
        }else
            list.add(MixedContent.TextContent(name, colorWhite))

        val newList = transitionList(
            isPRoom,
            true,
            authorBean,
            list)


        removeAllViews()

        val composeView = ComposeView(context)

        composeView.setContent {
            MixedMediaText(isPRoom,isLargeSubtitle, newList)
        }
        addView(composeView)
    }
}
