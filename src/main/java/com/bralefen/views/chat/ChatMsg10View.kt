/*
 * Shows a member's join or quit chat message as one line of colored text rendered through Compose.
 * setData filters the message and builds text items from the author's name, the welcome or
 * join-from text and an optional entry label, colored by getWelcomeColor. transitionList then
 * turns that list into the items to display, and also receives a greeting resource and callback
 * when member-join greetings apply. The result replaces the view's children with a ComposeView
 * showing MixedMediaText, while any early return leaves the previous content in place.
 */
package com.bralefen.views.chat

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.engine.logfile.LogManagerLite
import com.engine.utils.JSONUtils
import com.bralefen.bean.AuthorBeanHelper
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.chat.ChatJoinQuit
import com.bralefen.bean.chat.ChatJsonUtils
import com.bralefen.livespan.spankind.communication.MemberJoinGreetResHelper
import com.bralefen.livespan.spankind.globle.SettingConstants
import com.bralefen.manager.PreferenceManager
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.vip.VipMemberManager

class ChatMsg10View : BaseChatView {
    private val logTag = ChatMsg10View::class.java.simpleName

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Picks the color in order. Mystery-online users get yellow. Otherwise a VIP grade whose
     * privilege config has an open welcome entry gets that entry's color. Anything else, including
     * a null grade code or a missing config, falls back to coral.
     */
    private fun getWelcomeColor(isMysteryOnline: Boolean, gradeCode: String?): Color {
        if (isMysteryOnline) {
            return colorYellow
        }
        gradeCode?.let { gm ->
            VipMemberManager.getInstance().getPrivilegeConfig(gm)?.let { c ->
                if (c.welcome != null && c.welcome.isOpen) {
                    return colorFromString(c.welcome.color)
                }
            }
        }
        return colorCoral
    }

    fun setData(
        chatMsg: BaseChatText,
        isLargeSubtitle: Boolean,
        isPShowTag: Boolean,
        isPRoom: Boolean,
    ) {
        // Only ChatJoinQuit messages whose author has a non-empty verified name are shown; other
        // input returns without touching the current children.
        if (chatMsg !is ChatJoinQuit) {
            return
        }
        val mAuthorBean = chatMsg.mAuthorBean ?: return
        if (mAuthorBean.getVerifiedName().isNullOrEmpty()) {
            return
        }
        LogManagerLite.getInstance().log(logTag, "setData() chatMsg : ${chatMsg.mChatText}")
        val authorBean = chatMsg.mAuthorBean
        val list = mutableListOf<MixedContent>()
        // In highlighted mode the line starts with a white item naming the message type.
        if (isHighlighted) {
            list += MixedContent.TextContent("Type->${chatMsg.type}", colorWhite)
        }
        val verifiedName = authorBean.getVerifiedName()
        val level = authorBean.level
        val gradeCode = authorBean.gradeCode
        var welcomeText = AuthorBeanHelper.getMemberWelcomeText(authorBean)
        // The channel tag is only shown with normal subtitles
        val tag = if (isLargeSubtitle) {
            ""
        } else {
            // A shown tag is joined to the name with no separator, so tag "[A]" and name "Bo" give
            // "[A]Bo".
            if (isPShowTag) (chatMsg as ChatJoinQuit).channelTag.let {
                if (it.isNullOrEmpty()) "" else chatMsg.channelTag
            } else ""
        }
        // Welcome text takes priority over join-from text; its '#' characters become spaces, so
        // "joined#the#room" reads "joined the room".
        if (!welcomeText.isNullOrEmpty()) {
            list += MixedContent.TextContent(
                "$tag$verifiedName ${welcomeText.replace("#", " ")}",
                getWelcomeColor(authorBean.isMysteryOnline, gradeCode)
            )
        } else {
            val chatMsgJQ = chatMsg as ChatJoinQuit
            val joinFrom = PreferenceManager.getJoinFromText(chatMsgJQ.joinFrom,
                chatMsgJQ.NewJoinFrom,
                authorBean.distance, level, ChatJsonUtils.isLiveAuchor(chatMsg.mRelateId, UserUtilsLite.getUserId()))
            // With neither welcome nor join-from text there is nothing to show, so the view keeps
            // its previous content.
            if (TextUtils.isEmpty(joinFrom)) {
                return
            }
            list += MixedContent.TextContent("$tag$verifiedName $joinFrom", getWelcomeColor(authorBean.isMysteryOnline, gradeCode))
        }
        // The teal entry label is added only when ChatJsonUtils.isLiveAuchor holds for the
        // message's mRelateId and the current user id.
        if (chatMsg.userEntryLabel != null && ChatJsonUtils.isLiveAuchor(chatMsg.mRelateId, UserUtilsLite.getUserId())) {
            list += MixedContent.TextContent("${chatMsg.userEntryLabel.label}", colorTeal)
        }

        // Debug message; it is built but not output
        "setData() SettingConstants.isMemberJoinGreet : ${SettingConstants.isMemberJoinGreet}"
        // Greetings are offered only when the setting is on and the author is not the current
        // user. In that case transitionList gets the greeting resource id and a callback that
        // calls showGreet for this author.
        val newList = if (SettingConstants.isMemberJoinGreet && !UserUtils.isSelf(authorBean)) {
            val memberJoinGreetResHelper = MemberJoinGreetResHelper()
            transitionList(
                isPRoom, false, authorBean,
                list, chatMsg.user_location, true, memberJoinGreetResHelper.getResId()
            ) {
                memberJoinGreetResHelper.showGreet(this, authorBean)
            }
        } else {
            transitionList(
                isPRoom, false, authorBean, list, chatMsg.user_location, false
            )
        }

        "setData() list : ${JSONUtils.toJson(list)}"
        "setData() newList : ${JSONUtils.toJson(newList)}"
        // Old children are removed first, so each call leaves a single ComposeView showing the
        // latest list.
        removeAllViews()
        val context = getContext()
        addView(ComposeView(context).apply {
            setContent { MixedMediaText(isPRoom, isLargeSubtitle, newList) }
        })
    }
}
