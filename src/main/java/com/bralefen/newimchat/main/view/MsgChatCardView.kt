/*
 * Renders a user's profile card in chat: avatar, name, a row of tag chips, one of voice signature,
 * verified description or labels, and a row of feed items. The constructor wires the avatar, name,
 * tags, icon, description and labels to open the profile, and the feed section to open the
 * profile's feed tab. bind stores the user id that those clicks read, so it must run before a
 * click can open the right profile. stopVoice lets the host halt playback in the voice child.
 */
package com.bralefen.newimchat.main.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.imchat.model.MessageChatEntry
import com.bralefen.utils.JumpUtils
import com.bralefen.view.FlowLayout
import com.bralefen.views.GoldBorderRoundedView

@StabilityInferred(parameters = 0)
class MsgChatCardView : RelativeLayout {

    private var avatarView: GoldBorderRoundedView? = null
    private var nameView: TextView? = null
    private var tagContainer: LinearLayout? = null
    private var iconView: ImageView?= null
    private var verifiedDesView: TextView?=null
    private var voiceView: MsgChatCardVoiceItemView? = null
    private var labelView: MsgChatCardLabelView? = null
    private var feedContainer: FlowLayout? = null
    private var feedSection: RelativeLayout? = null

    /**
     * Set on each bind and used only to build the profile link.
     */
    private var userId: String? = null

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.msg_chat_card_view, this, true)
        avatarView = findViewById(R.id.msg_chat_card_avatar)
        avatarView?.setOnClickListener(profileClickListener)
        nameView = findViewById(R.id.msg_chat_card_name)
        nameView?.setOnClickListener(profileClickListener)
        tagContainer = findViewById(R.id.msg_chat_card_tag_container)
        tagContainer?.setOnClickListener(profileClickListener)
        iconView = findViewById(R.id.msg_chat_card_icon)
        iconView?.setOnClickListener(profileClickListener)
        verifiedDesView = findViewById(R.id.msg_chat_card_verified_des)
        verifiedDesView?.setOnClickListener(profileClickListener)
        voiceView = findViewById(R.id.msg_chat_card_voice)
        labelView = findViewById(R.id.msg_chat_card_label)
        labelView?.setOnClickListener(profileClickListener)
        feedContainer = findViewById(R.id.msg_chat_card_feed_container)
        feedSection = findViewById(R.id.msg_chat_card_feed_section)
        feedSection?.setOnClickListener(dynamicClickListener)
    }

    /**
     * When isDynamic is true, adds tabIndex=1 to the link; the feed section's click uses this, and
     * every other click uses the plain profile link.
     */
    fun openProfile(isDynamic: Boolean) {
        if (isDynamic) {
            JumpUtils.H5Inner.url("app://app.example/goto/profile?userid=$userId&tabIndex=1").startActivity(context)
        } else {
            JumpUtils.H5Inner.url("app://app.example/goto/profile?userid=$userId").startActivity(context)
        }
    }

    /**
     * Clears the tag row first, so rebinding a reused card replaces its chips instead of adding
     * more. Chips are added in this order: gender, location, sign, verify.
     */
    fun bind(anchor: AuchorBean, msgJson: MessageChatEntry) {

        userId = anchor.uid

        // 用户头像
        avatarView?.setAvatar(null, anchor.getAvatarM(), 0, null)

        // 昵称
        nameView?.text = anchor.getVerifiedName()

        // 标签
        tagContainer?.removeAllViews()

        // The gender and verify chips decide for themselves whether they have content. Location
        // and sign are added only when their strings are non-empty.
        MsgChatCardGenderItemView(context).also {
            if (it.bindAuthor(anchor)) {
                tagContainer?.addView(it)
            }
        }

        if (!TextUtils.isEmpty(anchor.ip_province)) {
            MsgChatCardLocationItemView(context).also {
                it.setLocation(anchor.ip_province)
                tagContainer?.addView(it)
            }
        }

        if(!TextUtils.isEmpty(anchor.astro)){
            MsgChatCardSignItemView(context).also {
                it.setSign(anchor.astro)
                tagContainer?.addView(it)
            }
        }

        MsgChatCardVerifyItemView(context).also {
            if (it.bind(anchor)) {
                tagContainer?.addView(it)
            }
        }

        //handle voiceSignature
        var hasVoice = false
        val signature = anchor.voiceSignature
        // A signature with zero duration is treated like no signature, so the voice view is
        // hidden.
        if (signature != null && signature.duration > 0) {
            voiceView?.apply {
                setSignature(signature)
                visibility = View.VISIBLE
            }
            hasVoice = true
        } else {
            voiceView?.apply {
                this.visibility = View.GONE
            }
        }

        //handle verify des
        var hasVerifiedDes = false
        // Voice takes priority over the description, and either one hides the labels. For example,
        // a voice signature of 5 seconds plus a description shows only the voice.
        if (!TextUtils.isEmpty(anchor.verifiedDes) && !hasVoice){
            verifiedDesView?.apply {
                visibility = View.VISIBLE
                text = anchor.verifiedDes
            }
            hasVerifiedDes = true
        }else{
            verifiedDesView?.apply {
                visibility = View.GONE
            }
            hasVerifiedDes = false
        }

        //handle making tags
        if (hasVerifiedDes || hasVoice) {
            labelView?.visibility = View.GONE
        } else {
            // Copies makings into a new list. Null tags or null makings give an empty list, and
            // the label view is hidden.
            val makings = arrayListOf<String>()
            anchor.tags?.makings?.let {
                makings.addAll(it)
            }

            if (makings.size > 0) {
                labelView?.apply {
                    visibility = View.VISIBLE
                    setLabels(makings)
                }
            } else {
                labelView?.visibility = View.GONE
            }
        }

        // 神秘在线
        if (anchor.isMysteryOnline) {
            // Mystery-online users never show the feed section, whatever feed data the message
            // carries.
            feedSection?.visibility = View.GONE
        }
        // 动态
        else {
            // A null or empty feed list hides the section. Otherwise the container is cleared and
            // one item is added for each feed, in list order. An empty list hides the section
            // without clearing the old items.
            msgJson.cardFeedInfos?.let {
                if(it.size > 0){
                    feedContainer?.removeAllViews()
                    it.forEach { feed ->
                        MsgChatCardDynamicItemView(context).also {
                            it.bind(anchor.uid, feed)
                            // The view that resize returns is the one added to the container.
                            feedContainer?.addView(it.resize())
                        }
                    }

                    feedSection?.visibility = View.VISIBLE
                } else {
                    feedSection?.visibility = View.GONE
                }
            } ?: run {
                feedSection?.visibility = View.GONE
            }
        }
    }

    /**
     * Stops the voice signature player.
     */
    fun stopVoice(){
        voiceView?.stopPlay()
    }

    /**
     * Kotlin runs property initializers before a secondary constructor's body, so the constructor
     * above can attach these listeners even though they are declared here.
     */
    private val profileClickListener = OnClickListener { _ -> openProfile(false) }
    private val dynamicClickListener = OnClickListener { _ -> openProfile(true) }
}
