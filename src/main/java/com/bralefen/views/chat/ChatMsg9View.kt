/*
 * Turns a plain chat message into a row of colored text segments and shows it in a fresh
 * ComposeView. setData accepts only a ChatMsg with an author, adds an optional type header and the
 * colored sender name, then asks buildContents for the body segments. pickNameColor and
 * buildSenderName both rank official over mystery-online over a grade-based color. The combined
 * list goes through transitionList before MixedMediaText renders it, and each call replaces the
 * view's children.
 */
package com.bralefen.views.chat

import android.content.Context
import android.util.AttributeSet
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.bralefen.R
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.chat.ChatMsg
import com.bralefen.vip.VipMemberManager

class ChatMsg9View : BaseChatView {
    private val tag = ChatMsg9View::class.java.simpleName

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Returns the body as ordered segments. When isMentionToSelf holds, that is a gold prefix
     * followed by the text with the own mention stripped; otherwise it is the text cut around each
     * specifyColour entry, with the unmatched pieces in the grade-based name color.
     */
    private fun buildContents(
        chatMsg: ChatMsg,
        isOfficalMsg: Boolean,
        isMysteryOnline: Boolean,
        gradeCode: String?,
    ): List<MixedContent.TextContent> {
        val nameColor = pickNameColor(isOfficalMsg, isMysteryOnline, gradeCode)
        val displayName: MutableList<MixedContent.TextContent> = ArrayList()

        //判断是否是@个人
        val isMentionToSelf = isMentionToSelf(chatMsg.text, chatMsg.isSender)

        var chatMsgTextContent = chatMsg.text ?: ""

        if (isMentionToSelf) {
            val prefix = context.getString(R.string.f0)
            val goldForPrefix = colorGold
            displayName.add(MixedContent.TextContent(prefix, goldForPrefix))
            //去除自己的名字
            chatMsgTextContent = stripSelfMention(chatMsg.text)
            displayName.add(MixedContent.TextContent(chatMsgTextContent, nameColor))
        } else {
            //指定人
            val specifyColorList = chatMsg.specifyColour
            if (specifyColorList == null) {
                displayName.add(MixedContent.TextContent(chatMsgTextContent, nameColor))
            } else {
                // Entries are matched in list order, each only against the text left after the
                // previous match. Example: "hi Ann and Bob" with Ann then Bob gives "hi ", "Ann ",
                // " and ", "Bob " and an empty tail. With Bob then Ann it gives "hi Ann and ",
                // "Bob " and an empty tail, so Ann is not highlighted.
                specifyColorList.forEach {
                    // Splitting at the first occurrence of the target's text sorts the message into
                    // two cases. Size 1 means the text was not found, size 2 means a match, with any
                    // later occurrences kept in the second part.
                    val splitText = chatMsgTextContent.split(it.text, limit = 2)
                    if (splitText.isNotEmpty()) {
                        when (splitText.size) {
                            1 -> {
                                if (splitText[0].contains(it.text)) {
                                    val highlightText = "${it.text} "
                                    val overrideColor = if ((it.parseColor() == 0)) colorGold else colorFromString(it.color)
                                    displayName.add(MixedContent.TextContent(highlightText, overrideColor))
                                }
                                chatMsgTextContent = splitText[0]
                            }

                            2 -> {
                                // Text before the match keeps the name color, and the matched text
                                // gets a trailing space and the entry's own color, or gold when
                                // parseColor yields 0.
                                displayName.add(MixedContent.TextContent(splitText[0], nameColor))
                                val highlightText = "${it.text} "
                                val overrideColor = if ((it.parseColor() == 0)) colorGold else colorFromString(it.color)
                                displayName.add(MixedContent.TextContent(highlightText, overrideColor))
                                // Only the part after the first match is carried on, so later
                                // entries and the closing segment see just that remainder.
                                chatMsgTextContent = splitText[1]
                            }
                        }
                    }
                }
                // Whatever is left after the last entry becomes the closing segment, even when it
                // is empty.
                displayName.add(MixedContent.TextContent(chatMsgTextContent, nameColor))
            }
        }
        return displayName
    }

    private fun pickNameColor(
        isOfficalMsg: Boolean,
        isMysteryOnline: Boolean,
        gradeCode: String?,
    ): Color = when {
        isOfficalMsg -> colorBlue
        isMysteryOnline -> colorYellow
        gradeCode?.isEmpty() == true -> colorWhite
        else -> colorFromString(VipMemberManager.getInstance().getChatFontColor(gradeCode))
    }

    private fun buildSenderName(
        isOfficalMsg: Boolean,
        isMysteryOnline: Boolean,
        senderName: String,
        nameColor: Color,
    ): MixedContent.TextContent = when {
        isOfficalMsg -> MixedContent.TextContent(senderName, colorBlue)
        isMysteryOnline -> MixedContent.TextContent(senderName, colorYellow)
        else -> MixedContent.TextContent(senderName, nameColor)
    }

    /**
     * Other message types, and a ChatMsg without an author, return before any children are
     * removed, so the old content stays.
     */
    fun setData(chatMsg: BaseChatText, isLargeSubtitle: Boolean, isPRoom: Boolean) {
        when (chatMsg) {
            is ChatMsg -> {
                val baseCommentText = chatMsg
                val authorBean = baseCommentText.mAuthorBean ?: return

                val list = ArrayList<MixedContent>()

                if (isHighlighted) {
                    val typeHeader = "Type->${baseCommentText.type}"
                    list.add(MixedContent.TextContent(typeHeader, colorWhite))
                }

                val gradeCode = authorBean.gradeCode
                val nameColor = colorFromString(VipMemberManager.getInstance().getNicknameHighlightColorString(gradeCode))

                val isOfficalMsg = authorBean.verifiedinfo?.official == true
                val senderInfo = authorBean.verifiedName + " "
                val displaySender = buildSenderName(
                    isOfficalMsg,
                    authorBean.isMysteryOnline,
                    senderInfo,
                    nameColor
                )
                list.add(displaySender)

                val parsedContents = buildContents(
                    baseCommentText,
                    isOfficalMsg,
                    authorBean.isMysteryOnline,
                    gradeCode
                )
                list.addAll(parsedContents)

                val newList = transitionList(
                    isPRoom,
                    false,
                    authorBean,
                    list
                )

                // Clearing before adding keeps exactly one ComposeView after repeated calls on the
                // same view.
                removeAllViews()
                val composeView = ComposeView(context)
                composeView.setContent {
                    MixedMediaText(isPRoom, isLargeSubtitle, newList)
                }
                addView(composeView)
            }

            else -> return
        }
    }
}
