/*
 * Binds one user conversation row of the chat list: unread badge, presence icons, membership
 * decoration and badge, avatar, display name and message preview. bind first hides the decoration
 * and resets the preview colour. It returns early with a placeholder avatar and blank texts when
 * the row has no contact; otherwise it applies presence, then the membership snapshot, then
 * bindAvatar, the name and the preview. The decoration's width is derived from the background's
 * height in scaleDecoration, and if that height is not yet known a posted refreshDecoration
 * retries after layout. The author stored by setAuthor serves only as a fallback for the
 * listener's author when deciding whether to refresh the background.
 */
package com.bralefen.main.message.chatlist

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.engine.utils.JSONUtils
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.env.AppEnvLite
import com.bralefen.imchat.face.facehelper.EmojiHelper
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.imchat.bean.MessageExtJson
import com.bralefen.jiaoyoucard.api.display.JiaoyouCardDisplayPolicy
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardSnapshot
import com.bralefen.jiaoyoucard.api.model.JiaoyouCardSnapshotSource
import com.bralefen.user.UserRemarkUtils
import com.bralefen.user.UserUtils
import com.bralefen.utils.ColorUtil
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtils
import com.bralefen.views.DynamicAvatarScene
import com.bralefen.views.GoldBorderRoundedView
import com.bralefen.views.UserLevelView
import com.qihoo.qchatkit.utils.SmileUtils

/**
 * isShowOnLine gates both the live and the online icon, and isShowExposedContact gates the
 * exposed-contact icon; both are fixed for the holder's lifetime.
 */
class ItemChatViewHolder(itemView: View, listener: ChatListItemAdapterListener, private val isShowOnLine: Boolean, private val isShowExposedContact: Boolean) : ItemBaseViewHolder(itemView, listener) {
    private var selectMode = false

    private val nameView: TextView = itemView.findViewById(R.id.ab)

    private val snippetView: TextView = itemView.findViewById(R.id.N20)

    private val avatarView: GoldBorderRoundedView = itemView.findViewById(R.id.R1)

    private val onlineIcon: ImageView = itemView.findViewById(R.id.Pn)

    private val liveIcon: ImageView = itemView.findViewById(R.id.Vp)
    private val badgeView: ImageView = itemView.findViewById(R.id.zp)
    private val decorationView: ImageView = itemView.findViewById(R.id.Kp)
    private val levelView: UserLevelView = itemView.findViewById(R.id.pa0)
    private val exposedContactIcon: ImageView = itemView.findViewById(R.id.ln)

    /**
     * Set through setAuthor and read in bind only when listener.auchorBean is null, to decide
     * whether updateBackground runs.
     */
    private var author: AuchorBean? = null

    /**
     * Applied to the name only for non-members without a nickname colour; a member without a
     * colour keeps the name's current colour.
     */
    private val defaultColor = DisplayUtils.getColor(com.bralefen.resources.R.color.B)

    /**
     * Three paths: a mystery-online author is bound as such and nothing else is loaded; with no
     * author and no usable chat avatar, the mystery state is cleared and the contact's avatar is
     * loaded directly; otherwise a display author is built from author?.clone() or a new
     * AuchorBean and handed to setAuthor.
     */
    private fun bindAvatar(bean: UserChat, contactBean: ContactBean) {
        val author = bean.auchorBean
        if (author?.isMysteryOnline() == true) {
            avatarView.bindMysteryAuthor(author)
            return
        }
        val chatAvatar = bean.userStatus?.avatar
        if (author == null && (chatAvatar == null || !chatAvatar.hasAvatar())) {
            avatarView.bindMysteryAuthor(null)
            GlideImageLoader.getInstance().loadImage(contactBean.avatar, avatarView.avatarView)
            return
        }
        val displayAuchor = author?.clone() ?: AuchorBean()
        // Missing ids on the display author are filled from the contact's userid, so a fresh
        // AuchorBean still carries an id.
        if (displayAuchor.uid.isNullOrEmpty()) {
            displayAuchor.uid = contactBean.userid
        }
        if (displayAuchor.userid.isNullOrEmpty()) {
            displayAuchor.userid = contactBean.userid
        }
        // Priority is chat status avatar, then the author's, then the contact's; for example, an
        // empty status avatar and an empty author avatar yield contactBean.avatar.
        displayAuchor.avatar = firstNotEmpty(chatAvatar?.avatar, firstNotEmpty(displayAuchor.avatar, contactBean.avatar))
        // The avatar_d variants fall back only to the author's values, never to the contact's.
        displayAuchor.avatar_d = firstNotEmpty(chatAvatar?.avatar_d, displayAuchor.avatar_d)
        displayAuchor.avatar_d_m = firstNotEmpty(chatAvatar?.avatar_d_m, displayAuchor.avatar_d_m)
        displayAuchor.avatar_d_l = firstNotEmpty(chatAvatar?.avatar_d_l, displayAuchor.avatar_d_l)
        displayAuchor.avatar_d_o = firstNotEmpty(chatAvatar?.avatar_d_o, displayAuchor.avatar_d_o)
        avatarView.reset()
        avatarView.setAuthor(displayAuchor, DynamicAvatarScene.IM_CONVERSATION_LIST, displayAuchor.avatar, 0, null, true, false)
    }

    /**
     * Returns second whenever first is null or empty, even if second is empty too, so a null can
     * come back.
     */
    private fun firstNotEmpty(first: String?, second: String?): String? {
        return if (TextUtils.isEmpty(first)) second else first
    }

    private fun currentAuthor(): AuchorBean? {
        return listener.auchorBean
    }

    private fun setDecorationVisible(show: Boolean) {
        if (!show) {
            decorationView.visibility = View.GONE
            return
        }
        // The default resource is set only when no drawable exists yet, so an image already on the
        // view is kept.
        if (decorationView.drawable == null) {
            decorationView.setImageResource(com.bralefen.jiaoyoucard.R.drawable.a)
        }
        // If there is still no drawable, the method returns without making the view visible.
        val drawable = decorationView.drawable ?: return
        val scaled = scaleDecoration(drawable)
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // A retry is posted only when the drawable has a real intrinsic size, because scaling is
        // impossible otherwise.
        if (!scaled && width > 0 && height > 0) {
            // The target height is not known yet; retry once the view has been laid out
            decorationView.post { refreshDecoration() }
        }
        decorationView.visibility = View.VISIBLE
    }

    private fun refreshDecoration() {
        // Skips the work if the decoration was hidden between the post and its run, such as after
        // a rebind to a non-member.
        if (decorationView.visibility != View.VISIBLE) return
        val drawable = decorationView.drawable ?: return
        scaleDecoration(drawable)
    }

    /**
     * Official contacts get the level view with a fixed background and a 28dp width; any other
     * contact hides it, and a null view is ignored.
     */
    private fun bindLevel(userLevelView: UserLevelView?, isOfficial: Boolean) {
        userLevelView?.let {
            if (isOfficial) {
                it.setBackgroundResource(com.bralefen.im.R.drawable.C)
                it.visibility = View.VISIBLE
                it.layoutParams = it.layoutParams.also { params ->
                    params.width = DisplayUtils.dip2px(28.0f)
                }
            } else {
                it.visibility = View.GONE
            }
        }
    }

    // Resizes the decoration's width so the drawable keeps its aspect ratio at the background's height
    private fun scaleDecoration(drawable: Drawable): Boolean {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // The layout-param height is used only when positive, so MATCH_PARENT and WRAP_CONTENT
        // (negative constants) count as unknown.
        val backgroundHeight = backgroundView.layoutParams?.height ?: 0
        val measuredHeight = if (backgroundView.height > 0) {
            backgroundView.height
        } else {
            backgroundHeight.takeIf { it > 0 } ?: 0
        }
        if (width <= 0 || height <= 0 || measuredHeight <= 0) return false

        // Width is scaled by height ratio; with a 60px background and a 120x40 drawable, 60*120/40
        // gives 180. The product is computed as Int before the float division.
        val targetWidth = ((measuredHeight * width).toFloat() / height).toInt()
        val params = decorationView.layoutParams
        // Layout params are reassigned only when the width changes, avoiding a needless layout
        // request.
        if (targetWidth > 0 && params.width != targetWidth) {
            params.width = targetWidth
            decorationView.layoutParams = params
        }
        // Returns true whenever a positive width was computed, even if it was already applied.
        return targetWidth > 0
    }

    override fun bind(position: Int, bean: SealedChatList, isDeleteMode: Boolean) {
        super.bind(position, bean, isDeleteMode)
        if (bean is UserChat) {
            updateUnreadBadge(bean.type, bean.unReadNum)
            // Hidden first so a recycled row does not keep a previous member's decoration; it is
            // shown again below from the snapshot.
            setDecorationVisible(false)
            nameView.isSelected = false
            snippetView.setTextColor(AppEnvLite.getContext().resources.getColor(com.bralefen.resources.R.color.I))

            val contactBean = bean.contactBean
            // This early return leaves the icons, badge and level view as the previous binding set
            // them.
            if (contactBean == null) {
                avatarView.avatarView.setImageResource(com.bralefen.basecomponent.R.drawable.c)
                nameView.text = ""
                snippetView.text = ""
                return
            }

            if (bean.hasSeen() && isShowExposedContact) {
                exposedContactIcon.visibility = View.VISIBLE
            } else {
                exposedContactIcon.visibility = View.GONE
            }

            // Both icons are hidden before the checks so at most one of them ends up visible.
            liveIcon.visibility = View.GONE
            onlineIcon.visibility = View.GONE

            val isOnline = bean.userStatus?.isOnline == true
            val showOnlineIcon = isOnline && isShowOnLine
            // The live icon takes precedence over the online icon. When isInvisible() is
            // true, both stay hidden.
            if (bean.userStatus?.is_living == true && isShowOnLine && !UserUtils.isInvisible()) {
                liveIcon.visibility = View.VISIBLE
            } else if (showOnlineIcon && !UserUtils.isInvisible()) {
                onlineIcon.visibility = View.VISIBLE
            }

            // Without a status or a snapshot from it, a non-member snapshot tagged ChatUserStatus
            // is used, which hides the decoration and badge.
            val vipSnapshot = (bean.userStatus?.toVipCardSnapshot()
                ?: JiaoyouCardSnapshot(false, source = JiaoyouCardSnapshotSource.ChatUserStatus))
            setDecorationVisible(vipSnapshot.isMember)
            val nicknameColor = JiaoyouCardDisplayPolicy.getNicknameColor(vipSnapshot)
            if (!nicknameColor.isNullOrEmpty()) {
                // The colour string must be in a form Color.parseColor accepts, such as #RRGGBB.
                nameView.setTextColor(Color.parseColor(nicknameColor))
            } else if (!vipSnapshot.isMember) {
                nameView.setTextColor(defaultColor)
            }
            val badge = JiaoyouCardDisplayPolicy.createBadge(vipSnapshot)
            if (badge != null) {
                badgeView.visibility = View.VISIBLE
                // The same drawable is used as placeholder and as error image.
                GlideImageLoader.getInstance().loadImage(
                    badge.iconUrl,
                    badgeView,
                    placeholderRes = com.bralefen.baseui.R.drawable.b0,
                    errorRes = com.bralefen.baseui.R.drawable.b0
                )
            } else {
                badgeView.visibility = View.GONE
            }

            //  如果是闷骚就不显示标签
            if (bean.auchorBean != null && bean.auchorBean!!.isMysteryOnline()) {
                onlineIcon.visibility = View.GONE
                exposedContactIcon.visibility = View.GONE
            }
            bindAvatar(bean, contactBean)

            val author = bean.auchorBean
            when {
                // The background is refreshed only when this row has an author and either the
                // listener or this holder has one; otherwise it is left unchanged.
                author != null && (currentAuthor() ?: this.author) != null -> updateBackground(bean.type, bean.isStick)
            }

            // Name priority: the author's verified name (full for mystery-online, otherwise
            // getVerifiedName(20)), then the user's remark for the contact, then the contact's
            // verified name.
            val userName = when {
                author != null -> {
                    if (author.isMysteryOnline()) {
                        author.verifiedName
                    } else {
                        author.getVerifiedName(20)
                    }
                }
                TextUtils.isEmpty(UserRemarkUtils.getRemark(contactBean.userid)) -> contactBean.verifiedName
                else -> UserRemarkUtils.getRemark(contactBean.userid)
            }
            nameView.text = userName

            // For latestStatus 4, the R.string.tc text is prefixed to the snippet, parsed as HTML
            // and run through SmileUtils; an empty snippet gives a blank preview.
            if (contactBean.latestStatus == 4) {
                if (!TextUtils.isEmpty(contactBean.snippet)) {
                    val content = StringUtils.getString(R.string.tc) + contactBean.snippet
                    snippetView.text = SmileUtils.getSmiledText(itemView.context, Html.fromHtml(content))
                } else {
                    snippetView.text = ""
                }
            } else {
                // Other snippets are emoji-expanded unless
                // TrendMessageListAdapter.shouldShowRawText asks for the raw text.
                if (!TrendMessageListAdapter.shouldShowRawText(contactBean.snippet)) {
                    val spannableString = EmojiHelper.getInstance().buildEmojiTextW(contactBean.snippet)
                    val messageExtJson = JSONUtils.fromJson(MessageExtJson::class.java, contactBean.extJson)
                    val prefixInfo = messageExtJson?.url1
                    // A prefix is drawn only when both its text and its colour are present in the
                    // parsed ext JSON; if either is missing the plain emoji text is shown.
                    if (prefixInfo != null
                        && !TextUtils.isEmpty(prefixInfo.prefix_content)
                        && !TextUtils.isEmpty(prefixInfo.prefix_content_colour)
                    ) {
                        val ssb = SpannableStringBuilder().apply {
                            append(prefixInfo.prefix_content)
                            append(spannableString)
                        }
                        // The colour span covers only the prefix, for example indices 0 to 4 for a
                        // four-character prefix, and leaves the message text uncoloured.
                        val last = prefixInfo.prefix_content?.length ?: 0
                        ssb.setSpan(ForegroundColorSpan(ColorUtil.parseColor(prefixInfo.prefix_content_colour)), 0, last, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        snippetView.text = ssb
                    } else {
                        snippetView.text = spannableString
                    }
                } else {
                    snippetView.text = contactBean.snippet
                }
            }

            bindLevel(levelView, contactBean.isOfficial)
            // The match notification account shows the number of new matches instead of its snippet
            if (TextUtils.equals(bean.contactBean?.userid, "62063933")) {
                // Overrides any preview set above for this contact.
                snippetView.text = "你有${bean.unReadNum}个新配对"
            }
        }
    }

    /**
     * Only stores the author; the row is not rebound, so the value takes effect on the next bind.
     */
    fun setAuthor(author: AuchorBean?) {
        this.author = author
    }

    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
    }
}
