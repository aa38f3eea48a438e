/*
 * Turns a virtual PK push payload into a ChatGift that shows the current user starting an invasion
 * fight. Each call to parse installs a fresh GiftBean and GiftRelativeInfo, then fills them only
 * as far as the payload allows. Null content, a null parsed fight or a missing invade window each
 * end the work early, and any field not reached keeps its earlier value.
 */
package com.bralefen.guard.dialog.bean

import androidx.compose.runtime.internal.StabilityInferred

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.chat.ChatJsonUtils
import com.bralefen.bean.comment.GiftBean
import com.bralefen.bean.comment.GiftPropertyAndroid
import com.bralefen.bean.comment.GiftPropertyBean
import com.bralefen.bean.comment.GiftRelativeInfo
import com.bralefen.lashou.R
import com.bralefen.livespan.lib.base.SpanBean
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.StringUtilsLite

import org.json.JSONObject

@StabilityInferred(parameters = 0)
class VirtualPKOccupyBean : BasePushMessage() {
    
    /**
     * Created once per bean. parse replaces its gift bean on every call, but the receiver, author,
     * text and span wrapper from an earlier call stay in place unless an invade window sets them
     * again.
     */
    var chatGift = ChatGift()

    override fun parse(content: JSONObject?) {
        chatGift.mGiftBean = GiftBean()
        chatGift.mGiftBean.relativeInfo = GiftRelativeInfo()
        if (content!=null){
            // Everything after this depends on the result; a null fight leaves only the empty gift
            // bean and relative info set.
            val dataFight = ChatJsonUtils.parseVirtualFight(content)
            chatGift.mGiftBean.relativeInfo.virtualFight=dataFight
            if (chatGift.mGiftBean.relativeInfo.virtualFight != null) {
                chatGift.mGiftBean.relativeInfo.property = GiftPropertyBean()
                chatGift.mGiftBean.relativeInfo.property.property_android = GiftPropertyAndroid()
                // The gift icon is null here when the fight has no invade window.
                chatGift.mGiftBean.relativeInfo.property.property_android.apply {
                    business_id = 7
                    effectVirtualGift = 1
                    effectVirtualGiftPublic = 1
                    pic = dataFight.invadeWindow?.giftIcon
                }
                // Records the current user as the sender, and sets fight status 1 on the plugin
                // and, when it exists, on the result message.
                chatGift.mGiftBean.relativeInfo.virtualFight.plugin.senderUid = UserUtilsLite.getUserId()
                chatGift.mGiftBean.relativeInfo.virtualFight.plugin.fightStatus =1
                chatGift.mGiftBean.relativeInfo.virtualFight.resultMsg?.fightStatus=1
                val auchor = chatGift.mGiftBean.relativeInfo.virtualFight.invadeWindow
                if (auchor != null) {
                    chatGift.isInvade =auchor.isInvade
                    chatGift.mGiftBean.giftname = auchor.giftName
                    chatGift.mGiftBean.icon = auchor.giftIcon

                    chatGift.mReceiver = AuchorBean().apply{
                        uid=chatGift.mGiftBean.relativeInfo.virtualFight.invadeWindow.receiver
                        nickname=chatGift.mGiftBean.relativeInfo.virtualFight.invadeWindow.receiverName
                        avatar=chatGift.mGiftBean.relativeInfo.virtualFight.invadeWindow.receiverAvatar
                    }

                    chatGift.mAuthorBean = UserUtils.getMyAuchorBean()
                    // In mystery mode the nickname is replaced by the localized mystery name. The
                    // real name is replaced as well, but only when verified info exists.
                    if (UserUtils.isMysteryManOn()) {
                        if (chatGift.mAuthorBean.verifiedinfo != null) {
                            chatGift.mAuthorBean.verifiedinfo.realname =  StringUtilsLite.getString(R.string.virtual_pk_mystery_name)
                        }
                        chatGift.mAuthorBean.nickname = StringUtilsLite.getString(R.string.virtual_pk_mystery_name)
                    }
                    chatGift.mAuthorBean.level = UserUtilsLite.getUserLevel()
                    chatGift.mAuthorBean.authorlevel = UserUtils.getMyAuchorBean().authorlevel
                    // The message gives the sender's verified name, then says that sender started
                    // an invasion fight against the receiver, named by nickname.
                    chatGift.text =
                        "${chatGift.mAuthorBean.getVerifiedName()}对${chatGift.mReceiver.nickname}发起了入侵战斗"
                    // The span wrapper is created only once and then reused by later parses.
                    if (chatGift.mBaseSpannableImp == null) {
                        chatGift.mBaseSpannableImp = SpanArrayWrapperBuilder.buildMessageWrapper()
                    }
                    val spanBean = SpanBean()
                    spanBean.setData(66, chatGift.mAuthorBean)
                    spanBean.setData(73, chatGift.mAuthorBean)
                    spanBean.setData(67, chatGift.mAuthorBean.spanKnight)
                    chatGift.mBaseSpannableImp.applySpans(spanBean)

                }
            }
        }
    }
}
