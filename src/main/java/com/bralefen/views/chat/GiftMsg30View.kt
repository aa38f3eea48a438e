/*
 * Builds a gift notice as a row of colored text plus an image and shows it in a fresh ComposeView.
 * setData accepts only a ChatGift with an author and adds an optional type header and the sender
 * name. When an id derived from mRelateId is present and the gift has both receiver and gift data,
 * it also adds an optional KTV marker, the receiver wording, and a count or gift label chosen from
 * the gift's relativeInfo. The gift name in gold and its network icon close the row, which then
 * passes through transitionList before MixedMediaText renders it.
 */
package com.bralefen.views.chat

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.engine.utils.JSONUtils
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.chat.ChatJsonUtils
import com.bralefen.bean.comment.GiftPropertyBean
import com.bralefen.proom.ProomStateGetter
import com.bralefen.vip.VipMemberManager

class GiftMsg30View : BaseChatView {
    private val tag = GiftMsg30View::class.java.simpleName

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Gives official senders blue and mystery-online senders yellow, ahead of the grade color
     * passed in.
     */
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
     * Reads strings through the application's resources rather than this view's context.
     */
    private fun getResString(id: Int): String = BaseApplication.getInstance().resources.getString(id)


    fun setData(chatMsg: BaseChatText, isLargeSubtitle: Boolean, isPRoom: Boolean) {
        when (chatMsg) {
            is ChatGift -> {
                val baseCommentText = chatMsg
                // A gift without an author returns before any children are removed, so the
                // previous content stays on screen.
                val authorBean = baseCommentText.mAuthorBean ?: return

                val list = ArrayList<MixedContent>()

                if (isHighlighted) {
                    val typeHeader = "Type->${baseCommentText.type}"
                    list.add(MixedContent.TextContent(typeHeader, colorWhite))
                }

                val gradeCode = authorBean.gradeCode
                val nameColor = colorFromString(VipMemberManager.getInstance().getNicknameHighlightColorString(gradeCode))

                val senderInfo = authorBean.verifiedName + " "
                val displaySender = buildSenderName(
                    authorBean.verifiedinfo?.official == true,
                    authorBean.isMysteryOnline,
                    senderInfo,
                    nameColor
                )
                list.add(displaySender)

                val uid = ChatJsonUtils.getLiveAuchorUid(baseCommentText.mRelateId)

                var giftname: String = ""

                // If uid is empty or the receiver or gift bean is missing, this whole block is
                // skipped. giftname then stays empty, and the row ends with an empty gold segment
                // and the icon.
                if (!TextUtils.isEmpty(uid) && (baseCommentText.mReceiver != null) && (baseCommentText.mGiftBean != null)) {
                    val giftBean = baseCommentText.mGiftBean

                    if (giftBean?.relativeInfo?.isKTV() == true) {
                        val strKTV = getResString(R.string.c0)
                        list.add(MixedContent.TextContent(strKTV, colorSalmon))
                    }

                    // The short form without a receiver name is only possible outside multi-PK and
                    // outside a proom, and only when the PK info is missing or lacks a support
                    // player or supportPkinfoBean. Every other case names the receiver after the
                    // j0 text.
                    if (!baseCommentText.isMultiPk &&
                        (baseCommentText.mPkInfo == null ||
                                baseCommentText.mPkInfo.hasSupportPlayer() == false ||
                                baseCommentText.mPkInfo.supportPkinfoBean == null) &&
                        !ProomStateGetter.isInProom()
                    ) {
                        // Within that case, a receiver whose uid equals the derived uid gets only
                        // the k0 text; any other receiver is named in white after j0.
                        if (TextUtils.equals(uid, baseCommentText?.mReceiver?.uid)) {
                            val strTo = getResString(R.string.k0)
                            list.add(MixedContent.TextContent(strTo, colorSalmon))
                        } else {
                            val strTo = getResString(R.string.j0)
                            list.add(MixedContent.TextContent(strTo, colorSalmon))
                            val receiverName = "${baseCommentText?.mReceiver?.verifiedName}"
                            list.add(MixedContent.TextContent(receiverName, colorWhite))
                        }
                    } else {
                        val strTo = getResString(R.string.j0)
                        list.add(MixedContent.TextContent(strTo, colorSalmon))
                        val receiverName = "${baseCommentText?.mReceiver?.verifiedName}"
                        list.add(MixedContent.TextContent(receiverName, colorWhite))
                    }

                    val relativeInfo = baseCommentText.mGiftBean?.relativeInfo
                    if (relativeInfo != null) {
                        val repeatId = relativeInfo.repeatId
                        val repeatNum = relativeInfo.repeatNum
                        val customRepeat = relativeInfo.customRepeat

                        "repeatId : ${repeatId} repeatNum : ${repeatNum} customRepeat : ${customRepeat}"
                    }

                    // Without relativeInfo there is no property, so neither a count label nor a
                    // gift name is added and giftname stays empty.
                    var property: GiftPropertyBean? = null

                    if (baseCommentText.mGiftBean.relativeInfo != null) {
                        property = baseCommentText.mGiftBean.relativeInfo.property
                    }

                    if (property != null) {

                        // A privilege gift shows the g0 label and uses the h0 text as its name,
                        // skipping the repeat and sun-gift checks.
                        if (property.property_android != null && property.property_android.isPrivilegeGift) {
                            val strGift = " ${getResString(R.string.g0)}"
                            list.add(MixedContent.TextContent(strGift, colorSalmon))

                            giftname = getResString(R.string.h0)
                        } else {
                            var giftnameStr = baseCommentText.mGiftBean.giftname
                            // A custom count is only considered when repeatId is non-empty and
                            // repeatNum is above zero; otherwise the plain g0 label appears.
                            if (
                                !TextUtils.isEmpty(baseCommentText.mGiftBean.relativeInfo.repeatId) && baseCommentText.mGiftBean.relativeInfo.repeatNum > 0
                            ) {
                                if (baseCommentText.mGiftBean.relativeInfo.customRepeat != null) {
                                    // Example: a customRepeat number of 99 gives a space, 99 and
                                    // the n0 text, all in salmon.
                                    val strGiftx = " ${baseCommentText.mGiftBean.relativeInfo.customRepeat.number}${
                                        com.bralefen.utils.StringUtils.getString(
                                            R.string.n0
                                        )
                                    }"
                                    list.add(MixedContent.TextContent(strGiftx, colorSalmon))
                                } else {
                                    val strGift = " ${getResString(R.string.g0)}"
                                    list.add(MixedContent.TextContent(strGift, colorSalmon))

                                }
                            } else {
                                val strGift = " ${getResString(R.string.g0)}"
                                list.add(MixedContent.TextContent(strGift, colorSalmon))
                            }
                            giftname = giftnameStr
                            // The sun-gift check runs last, so its m0 text overrides the gift's
                            // own name.
                            if (baseCommentText.mGiftBean.isSunGift()) {
                                giftname = getResString(R.string.m0)
                            }
                        }
                    }
                }

                list.add(MixedContent.TextContent(giftname, colorGold))

                // A missing gift bean or icon gives an empty URL. The image reuses giftname as its
                // text and takes marginWidth and marginHeight as its size values.
                val drawable: ImageSource = ImageSource.NetworkUrl(chatMsg.mGiftBean?.icon ?: "")
                list.add(
                    MixedContent.ImageContent(
                        giftname,
                        drawable,
                        marginWidth,
                        marginHeight
                    )
                )

                val newList = transitionList(
                    isPRoom,
                    false,
                    authorBean,
                    list
                )

                JSONUtils.toJson(list).let {
                    "list : $it"
                }

                JSONUtils.toJson(newList).let {
                    "newList : $it"
                }

                // Old children are removed only here, after the whole list has been built.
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
