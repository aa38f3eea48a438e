/*
 * Builds the ordered list of inline pieces for a chat line: badge icons with spacers, the message
 * text split into text and emoji images, and a trailing greeting or location item. transitionList
 * assembles the list and calls splitEmojiContent for the text. Before building, it may start
 * loading the relation logo into LiveSpanBitmapCache, so a later rebuild can find it there.
 * Smaller helpers parse colors, split strings by keywords, log, and detect or remove a leading
 * mention of the logged-in user.
 */
package com.bralefen.views.chat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.ui.graphics.Color
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.engine.glide.GlideApp
import com.engine.imageloader.LiveSpanBitmapCache
import com.bralefen.bean.AuchorBean
import com.bralefen.livespan.spankind.globle.SettingConstants
import com.bralefen.proom.ProomStateGetter
import com.bralefen.user.UserUtilsLite
import com.qihoo.qchatkit.utils.NewSmileUtils

open class BaseChatView : FrameLayout {
    private var highlighted = false

    /**
     * Read-only view of the highlight flag for subclasses; the backing field is private.
     */
    protected val isHighlighted: Boolean
        get() = highlighted

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    protected val colorWhite = Color(0xFFFFFFFF)
    private val colorOrange = Color(0xFFFF8839)
    protected val colorBlue = Color(0xFFFAE59E)
    protected val colorYellow = Color(0xFFFFB751)
    protected val colorGold = Color(0xFFFFCAE6)
    protected val colorCoral = Color(0xFFFFE494)
    protected val colorSalmon = Color(0xFFFFE494)
    protected val colorTeal = Color(0xFFF78539)
    private val colorAmber = Color(0xFFFF4141)
    private val colorCyan = Color(0xFF4181FF)

    /**
     * Size given to every emoji image that createImageContent produces.
     */
    private val iconWidth = 14
    private val iconHeight = 14

    protected val marginWidth = 15
    protected val marginHeight = 15

    /**
     * Returns Color.Unspecified for null or empty input and when parseColor throws on an
     * unrecognized string, so callers never see an exception. For example, "#FF0000" gives opaque
     * red and "xyz" gives Unspecified.
     */
    protected fun colorFromString(strColor: String?): Color {
        return try {
            if (strColor.isNullOrEmpty()) Color.Unspecified
            else Color(android.graphics.Color.parseColor(strColor))
        } catch (e: Exception) {
            Color.Unspecified
        }
    }

    /**
     * Output order is: the caller's list (only when isPRoom and showName), identity badges,
     * room-dependent badges, the emoji-split text (only when showName is false), then a greeting
     * or a location. With showName true and isPRoom false, the caller's list is not added at all.
     */
    protected fun transitionList(
        isPRoom: Boolean,
        showName: Boolean,
        auchorBean: AuchorBean,
        list: List<MixedContent>,
        userLocation: String? = "",
        showMemberJoinGreet: Boolean = false,
        resId: Int = -1,
        onClick: () -> Unit = {},
    ): List<MixedContent> {
        val list1 = mutableListOf<MixedContent>()
        // The fetch only starts when the URL is non-empty and not yet cached. It finishes
        // asynchronously, so the list returned by this call does not wait for it. Loading through
        // the application context ties the request to the app rather than to this view.
        auchorBean.relation_info?.relationLogo?.let { iconUrl ->
            if (iconUrl.isNotEmpty() && LiveSpanBitmapCache.getBitmap(iconUrl) == null) {
                GlideApp.with(context.applicationContext)
                    .asBitmap()
                    .load(iconUrl)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // Storing the bitmap under its URL lets later lookups in
                            // LiveSpanBitmapCache find it without another download.
                            LiveSpanBitmapCache.put(iconUrl, resource)
                        }

                        // Nothing to release here, because the bitmap has already been handed to
                        // the cache.
                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }
        }
        if (isPRoom && showName) {
            list1.addAll(list)
            list1.add(MixedContent.IconContent("Margin", spacerContent()))
        }
        // Each badge that exists is followed by a spacer whose key is the badge key plus
        // "-Margin", so keys stay unique within the list.
        uidIconContent(auchorBean)?.let {
            list1.add(MixedContent.IconContent("UidIcon", it))
            list1.add(MixedContent.IconContent("UidIcon-Margin", spacerContent()))
        }
        memberContent(context, auchorBean)?.let {
            list1.add(MixedContent.IconContent("MemberIcon", it))
            list1.add(MixedContent.IconContent("MemberIcon-Margin", spacerContent()))
        }
        levelIconContent(context, auchorBean)?.let {
            list1.add(MixedContent.IconContent("LevelIcon", it))
            list1.add(MixedContent.IconContent("LevelIcon-Margin", spacerContent()))
        }
        // This branch reads the global room state, not the isPRoom argument. It adds only the
        // title tag, ProomMaJia and fish intimacy badges, and skips the priority badge, verified
        // badge and XiaotuUserTag.
        if (ProomStateGetter.isProom()) {
            titleTagIconContent(context, auchorBean)?.let {
                list1.add(MixedContent.IconContent("TitleTagIcon", it))
                list1.add(MixedContent.IconContent("TitleTagIcon-Margin", spacerContent()))
            }
            proomMaJiaIconContent(auchorBean)?.let {
                list1.add(MixedContent.IconContent("ProomMaJiaIcon", it))
                list1.add(MixedContent.IconContent("ProomMaJiaIcon-Margin", spacerContent()))
            }
            fishIntimacyIconContent(auchorBean)?.let {
                list1.add(MixedContent.IconContent("FishIntimacyIcon", it))
                list1.add(MixedContent.IconContent("FishIntimacyIcon-Margin", spacerContent()))
            }
        } else {
            // Only the first available icon in priority order is shown
            var iconCount = 0
            // iconCount stops additions after the first non-null badge, but the loop still
            // evaluates the remaining names. For example, with PriorityList ["GuardLevelIcon",
            // "KnightIcon"] and both present, only GuardLevelIcon and its spacer are added. Names
            // not listed in the when expression yield null.
            for (priorityName in SettingConstants.PriorityList) {
                val iconContent: InlineTextContent? = when (priorityName) {
                    "KnightIcon" -> knightIconContent(context, auchorBean)
                    "RelationIcon" -> relationIconContent(context, auchorBean)
                    "NewFansGroupIcon" -> newFansGroupIconContent(context, auchorBean)
                    "GuardLevelIcon" -> guardLevelIconContent(context, auchorBean)
                    else -> null
                }
                if (iconContent != null) {
                    if (iconCount < 1) {
                        iconCount++
                        list1.add(MixedContent.IconContent(priorityName, iconContent))
                        list1.add(
                            MixedContent.IconContent(
                                "$priorityName-Margin",
                                spacerContent()
                            )
                        )
                    }
                }
            }
            titleTagIconContent(context, auchorBean)?.let {
                list1.add(MixedContent.IconContent("TitleTagIcon", it))
                list1.add(MixedContent.IconContent("TitleTagIcon-Margin", spacerContent()))
            }
            proomMaJiaIconContent(auchorBean)?.let {
                list1.add(MixedContent.IconContent("ProomMaJiaIcon", it))
                list1.add(MixedContent.IconContent("ProomMaJiaIcon-Margin", spacerContent()))
            }
            anchorVerifiedIconContent(auchorBean)?.let {
                list1.add(MixedContent.IconContent("AnchorVerifiedIcon", it))
                list1.add(MixedContent.IconContent("AnchorVerifiedIcon-Margin", spacerContent()))
            }
            fishIntimacyIconContent(auchorBean)?.let {
                list1.add(MixedContent.IconContent("FishIntimacyIcon", it))
                list1.add(MixedContent.IconContent("FishIntimacyIcon-Margin", spacerContent()))
            }
            xiaotuUserTagContent(context, auchorBean)?.let {
                list1.add(MixedContent.IconContent("XiaotuUserTag", it))
                list1.add(MixedContent.IconContent("XiaotuUserTag-Margin", spacerContent()))
            }
        }
        // When the name is shown, the text is not appended here; it may already have been placed
        // at the front.
        if (!showName) {
            list1.addAll(splitEmojiContent(list))
        }
        // The greeting spacer is added even when memberJoinGreetContent returns null. The location
        // item gets no spacer before it.
        if (showMemberJoinGreet) {
            list1.add(MixedContent.IconContent("MemberJoinGreetIcon-Margin", spacerContent()))
            memberJoinGreetContent(context, resId, onClick)?.let {
                list1.add(MixedContent.IconContent("MemberJoinGreetIcon", it))
            }
        } else {
            userLocationContent(context, userLocation)?.let {
                list1.add(MixedContent.IconContent("UserLocationIcon", it))
            }
        }
        return list1
    }

    /**
     * The key is the matched emoji text, so identical emojis share a key.
     */
    private fun createImageContent(key: String, resId: Int): MixedContent.ImageContent {
        return MixedContent.ImageContent(
            key = key,
            source = ImageSource.DrawableRes(resId),
            width = iconWidth,
            height = iconHeight
        )
    }

    // Splits text contents into plain text and emoji image contents
    private fun splitEmojiContent(list: List<MixedContent>): List<MixedContent> {
        // Returns the same list instance when it is empty, not a copy.
        if (list.isEmpty()) return list
        val list1 = mutableListOf<MixedContent>()
        for (mixedContent in list) {
            if (mixedContent is MixedContent.TextContent) {
                // Text without any smile is passed through unchanged.
                if (!NewSmileUtils.hasSmile(mixedContent.text)) {
                    list1.add(mixedContent)
                    continue
                }
                // emojiList only decides whether splitting happens; the regex matches below
                // produce the actual pieces.
                val emojiList = NewSmileUtils.getSmileStrList(mixedContent.text)
                if (emojiList.isEmpty()) {
                    list1.add(mixedContent)
                } else {
                    val emojiRegex = NewSmileUtils.getEmojiRegex()
                    var lastIndex = 0
                    for (matchResult in emojiRegex.findAll(mixedContent.text)) {
                        // For text "ab" + E + "c", where E is a match spanning indices 2..4, this
                        // yields TextContent "ab", an image keyed E, and TextContent "c" taken
                        // from index 5. Every text piece keeps the original color.
                        val startIndex = matchResult.range.first
                        val endIndex = matchResult.range.last + 1
                        // Back-to-back matches produce no empty text pieces between them.
                        if (startIndex > lastIndex) {
                            val str = mixedContent.text.substring(lastIndex, startIndex)
                            list1.add(MixedContent.TextContent(str, mixedContent.color))
                        }
                        list1.add(
                            createImageContent(
                                matchResult.value,
                                NewSmileUtils.getSmileResId(matchResult.value)
                            )
                        )
                        lastIndex = endIndex
                    }
                    if (lastIndex < mixedContent.text.length) {
                        val str = mixedContent.text.substring(lastIndex)
                        list1.add(MixedContent.TextContent(str, mixedContent.color))
                    }
                }
            } else {
                list1.add(mixedContent)
            }
        }
        return list1
    }

    /**
     * Keywords are escaped and joined into one alternation, and the matches are kept in the
     * result. For example, "a,b;c" with [",", ";"] gives ["a", ",", "b", ";", "c"]. When keywords
     * overlap at one position, the one listed first wins: "abc" with ["ab", "abc"] gives ["ab",
     * "c"].
     */
    fun String.splitByKeywords(keywords: List<String>): List<String> {
        val input = this
        val regex = Regex(keywords.joinToString("|") { Regex.escape(it) })
        val result = mutableListOf<String>()
        var lastEnd = 0
        for (match in regex.findAll(input)) {
            val start = match.range.first

            if (start > lastEnd) {
                result.add(input.substring(lastEnd, start))
            }

            result.add(match.value)
            lastEnd = match.range.last + 1
        }
        if (lastEnd < input.length) {
            result.add(input.substring(lastEnd))
        }
        return result
    }

    /** Writes this text to the debug log, tagged with the view's class. */
    protected fun String.logger() {
        Log.d(this@BaseChatView.javaClass.simpleName, this)
    }

    protected fun stripSelfMention(comment: String): String {
        if (TextUtils.isEmpty(comment)) {
            return comment
        }
        val mention = "@" + UserUtilsLite.getUserName()
        if (comment.indexOf(mention) == 0) {
            if (comment.length == mention.length) {
                return ""
            }
            return comment.substring(mention.length, comment.length)
        }
        return comment
    }

    /**
     * Returns false for empty text, for the sender's own messages, and when nobody is logged in.
     * Otherwise it returns true only when the text begins with "@" followed by the current user
     * name.
     */
    protected fun isMentionToSelf(comment: String, sender: Boolean): Boolean {
        if (TextUtils.isEmpty(comment)) {
            return false
        }
        if (sender) {
            return false
        }
        if (!UserUtilsLite.isLoggedIn()) {
            return false
        }
        return comment.indexOf("@" + UserUtilsLite.getUserName()) == 0
    }
}
