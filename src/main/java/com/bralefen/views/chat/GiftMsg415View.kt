/*
 * Turns a gift chat message into an ordered list of colored text and image pieces and shows it in
 * a fresh ComposeView. Messages that are not ChatGift or that lack an author are ignored, and the
 * view keeps what it showed before. The text is split at the specifyColour keywords and colored,
 * then each prize adds its number, name and icon. The list goes through transitionList with the
 * author before MixedMediaText renders it.
 */
package com.bralefen.views.chat

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.compose.ui.platform.ComposeView
import com.engine.utils.JSONUtils
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.chat.ChatGift

class GiftMsg415View : BaseChatView {

    private val simpleName = GiftMsg415View::class.java.simpleName

    constructor(context: Context) : super(context){

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    fun setData(chatMsg: BaseChatText, isLargeSubtitle: Boolean, isPRoom: Boolean) {
        if (chatMsg !is ChatGift) {
            return
        }
        if (chatMsg.mAuthorBean == null) {
            return
        }
        val list = mutableListOf<MixedContent>()

        // When isHighlighted is set, the message type comes first as white text.
        if (isHighlighted) {
            list.add(
                MixedContent.TextContent(
                    "Type->" + chatMsg.type,
                    colorWhite
                )
            )
        }

        val specifyColour = chatMsg.specifyColour
        "chatMsg.specifyColour : $specifyColour".logger()

        val prizeList = (chatMsg as ChatGift).prize_list
        "chatMsg.prize_list : $prizeList".logger()

        val chatContent = chatMsg.text
        "chatContent : $chatContent".logger()


        // Keyword texts come from specifyColour, and pieces are later matched by exact equality,
        // so only a piece equal to a whole keyword gets a special color.
        val allStr = chatContent.splitByKeywords(chatMsg.specifyColour.map { it.text })

        "allStr : $allStr".logger()

        allStr.forEach {

            // If two specifyColour entries share the same text, the first one decides the color.
            val currentAtPeople = chatMsg.specifyColour.firstOrNull { people -> people.text == it }
            //属于特殊人名部分
            val ariChatContentColor = if (currentAtPeople != null){
                // A keyword whose parsed color is transparent falls back to white, and otherwise
                // its color string is used; pieces that are not keywords are salmon.
                currentAtPeople.parseColor().let { colorInt -> if (colorInt == Color.TRANSPARENT) colorWhite else colorFromString(currentAtPeople.color)}
            }else
                colorSalmon

            list.add(MixedContent.TextContent(it,ariChatContentColor))
        }
        //增加送出礼物以及数量颜色
        chatMsg.prize_list.forEach { prize ->
            list.add(
                MixedContent.TextContent(
                    prize.number.toString(),
                    colorFromString(prize.number_color)
                )
            )


            list.add(
                MixedContent.TextContent(
                    prize.name.toString(),
                    colorFromString(prize.name_color)
                )
            )

            list.add(
                MixedContent.ImageContent(
                    prize.name,
                    ImageSource.NetworkUrl(
                        prize.icon
                    ), marginWidth, marginHeight
                )
            )

        }

        // With no prizes, gift_icon serves as both the image key and its URL.
        if (chatMsg.prize_list.isEmpty()) {

            list.add(
                MixedContent.ImageContent(
                    chatMsg.gift_icon,
                    ImageSource.NetworkUrl(chatMsg.gift_icon),
                    marginWidth,
                    marginHeight
                )
            )
        }

        val authorBean = chatMsg.mAuthorBean

        val newList = transitionList(
            isPRoom,
            false,
            authorBean,
            list
        )

        "list : ${JSONUtils.toJson(list)}".logger()
        "newList : ${JSONUtils.toJson(newList)}".logger()

        // Old children are cleared so that repeated calls on a reused view show one line instead
        // of stacked ones.
        removeAllViews()

        val composeView = ComposeView(context)
        composeView.setContent {
            MixedMediaText(isPRoom, isLargeSubtitle, newList)
        }
        addView(composeView)
    }

}
