/*
 * Renders one chat row for a fish-create card. The init block inflates a single layout and caches
 * its views, and each bind fills in the header, two avatars, a percentage line, gender, the
 * friend-verify badge, tags, the footer, and either a voice-signature player or a description
 * block. Tapping the card's buttons opens an H5 page, opens the personal page, or plays the voice
 * after posting a VoicePauseBean. The holder registers itself with the event bus and for activity
 * lifecycle callbacks during construction. Pausing a chat activity pauses playback, and destroying
 * the holder's own chat activity removes both registrations.
 */
package com.bralefen.newimchat.main.chatadapter.holder

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.R.string as appString
import com.bralefen.R.id as appId
import com.bralefen.baseui.R.drawable as baseDrawable
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.VoiceInfo
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.im.R.id as imId
import com.bralefen.imchat.bean.VoicePauseBean
import com.bralefen.imchat.bean.messagesub.MessageSubBean
import com.bralefen.imchat.bean.messagesub.QFishCreateSubBean
import com.bralefen.imchat.model.MessageChatEntry
import com.bralefen.manager.EventBusManager
import com.bralefen.imchat.ui.ImChatActivity
import com.bralefen.imchat.chatadapter.ChatAdapter
import com.bralefen.newimchat.main.chatadapter.holder.adapter.FishTagsAdapter
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.user.UserUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.views.GoldBorderRoundedView
import com.bralefen.voice.FishVoiceView
import com.qihoo.qchatkit.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Besides binding rows, the holder listens to activity lifecycle events so that voice playback and
 * event-bus registration follow the hosting chat screen.
 */
@StabilityInferred(parameters = 0)
class ChatFishCreateHolder(context: Context?, imShowType: Int, viewTag: Int) : ChatHolder(context, imShowType, viewTag), Application.ActivityLifecycleCallbacks {
    /**
     * The same object as this, used in every event-bus register and unregister call so that each
     * pair matches.
     */
    private val self = this
    /**
     * Set on every bind, even when the entry is null, before any of the early returns.
     */
    private var chatEntry: MessageChatEntry? = null

    /**
     * The adapter is created on first access. That happens in init when the recycler exists, and
     * otherwise on the first bind.
     */
    private val tagsAdapterLazy = lazy { createTagsAdapter() }
    private fun createTagsAdapter() = FishTagsAdapter()

    private var leftAvatar: GoldBorderRoundedView? = null
    private var rightAvatar: GoldBorderRoundedView? = null
    private var ppNumText: TextView? = null
    private var fishTitleText: TextView? = null
    private var genderIcon: ImageView? = null
    private var friendVerifyLayout: View? = null
    private var friendVerifyText: TextView? = null
    private var friendVerifyIcon: ImageView? = null
    private var descTipsText: TextView? = null
    private var footerText: TextView? = null
    private var relationshipBtn: ImageView? = null
    private var personalPageBtn: ImageView? = null
    private var musicGroup: View? = null
    private var descGroup: View? = null
    private var voiceView: FishVoiceView? = null
    private var tagsRecycler: RecyclerView? = null

    init {
        convertView = View.inflate(context, R.layout.item_msg_fishpond_create, null)
        headerTextViewId = imId.item_header_parent
        headerLayoutId = imId.ll_header
        headerLayout = convertView.findViewById<View>(headerLayoutId) as LinearLayout
        headerTextView = convertView.findViewById<View>(imId.item_header_parent) as TextView
        leftAvatar = convertView.findViewById(R.id.iv_head_view_1)
        rightAvatar = convertView.findViewById(R.id.iv_head_view_2)
        ppNumText = convertView.findViewById(R.id.tv_pp_num)
        fishTitleText = convertView.findViewById(R.id.tv_fish_title)
        genderIcon = convertView.findViewById(R.id.iv_fish_gender)
        friendVerifyLayout = convertView.findViewById(appId.v_make_friend_verify)
        friendVerifyText = convertView.findViewById(appId.tv_make_friend_verify_text)
        friendVerifyIcon = convertView.findViewById(appId.card_make_friend_verify_icon)
        // Registering here lets onEventMainThread receive VoicePauseBean from the moment the
        // holder exists. The registration is removed only in onActivityDestroyed.
        EventBusManager.getInstance().register(self)
        descTipsText = convertView.findViewById(R.id.tv_desc_tips)
        footerText = convertView.findViewById(R.id.tv_footer_text)
        relationshipBtn = convertView.findViewById(R.id.iv_relationshipUpdateBtn)
        personalPageBtn = convertView.findViewById(R.id.iv_goto_personal_page)
        musicGroup = convertView.findViewById(R.id.cl_music_group)
        descGroup = convertView.findViewById(R.id.cl_desc_group)
        voiceView = convertView.findViewById(R.id.dv_voice)
        // Tags scroll in a single horizontal row. The apply block runs only if the layout contains
        // the recycler.
        tagsRecycler = (convertView.findViewById<RecyclerView?>(R.id.rv_fish_tags))?.apply r@{
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            this.adapter = getTagsAdapter()
            this.layoutManager = layoutManager
        }
        // Activity.registerActivityLifecycleCallbacks exists only from API 29. Below that, the
        // callbacks are registered on the Application instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) registerLifecycle()
        else (mContext as? Activity)?.application?.registerActivityLifecycleCallbacks(this)
    }

    fun getTagsAdapter(): FishTagsAdapter? = tagsAdapterLazy.value

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun registerLifecycle() {
        (mContext as? Activity)?.registerActivityLifecycleCallbacks(this)
    }

    /**
     * The icon is made visible first and only UNKNOWN hides it. For a null gender, the icon stays
     * visible with whatever background the previous bind set.
     */
    private fun updateGender(genderTyle: AuchorBean.GENDER_TYPE?) {
        genderIcon?.visibility = View.VISIBLE
        when (genderTyle) {
            AuchorBean.GENDER_TYPE.MALE -> genderIcon?.setBackgroundResource(baseDrawable.male)
            AuchorBean.GENDER_TYPE.FEMALE -> genderIcon?.setBackgroundResource(baseDrawable.female)
            AuchorBean.GENDER_TYPE.UNKNOWN -> genderIcon?.visibility = View.GONE
            else -> {
            }
        }
    }

    /**
     * When the sub-bean is not a QFishCreateSubBean, nothing is touched, and a recycled row keeps
     * the previous card's content.
     */
    private fun bindFishCreate(bean: MessageSubBean?) {
        val sub = bean as? QFishCreateSubBean
        if (sub != null) {
            leftAvatar?.loadAvatar(sub.user, false)
            rightAvatar?.loadAvatar(UserUtils.getCurrentUser(), false)
            // The pair value is formatted into the string resource and a literal "%" is appended.
            // For example, pair 87 yields the resource filled with "87", followed by "%". A null
            // pair is passed to the formatter as null.
            ppNumText?.text = "${mContext.getString(appString.fish_pp_num, sub.pair?.toString())}%"
            fishTitleText?.text = sub.user?.verifiedName
            updateGender(sub.user?.genderTyle)
            bindFriendVerify(sub.user)
            footerText?.text = sub.footer_text
            // Listeners are replaced on each bind so that they capture the current card's sub-bean
            // rather than a recycled one.
            relationshipBtn?.setOnClickListener {
                onRelationshipClick(sub, this)
            }
            // Without a voice signature, the player keeps the durations from the previous bind.
            sub.user?.voiceSignature?.let {
                voiceView?.setMaxDuration(it.duration)
                voiceView?.setDuration(it.duration)
            }
            musicGroup?.setOnClickListener {
                onVoiceClick(sub, this)
            }
            personalPageBtn?.setOnClickListener {
                onAvatarClick(sub, this)
            }
            // A user without tags empties the list, so a recycled row shows no earlier card's tags.
            getTagsAdapter()?.setList(sub.user?.tags?.makings)
            val makeFriendVerify = sub.user?.voiceSignature
            descTipsText?.text = sub.audio_text
            // Only status 2 shows the voice player; any other status, or no signature, shows the
            // description. INVISIBLE rather than GONE keeps the hidden group's space in the
            // layout.
            if (makeFriendVerify != null && makeFriendVerify.status == 2) {
                musicGroup?.visibility = View.VISIBLE
                descGroup?.visibility = View.INVISIBLE
            } else {
                musicGroup?.visibility = View.INVISIBLE
                descGroup?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The click is always reported. The H5 page opens only when the button has a schema.
     */
    private fun onRelationshipClick(subBean: QFishCreateSubBean, holder: ChatFishCreateHolder) {
        FinderEventsManager.reportRelationshipButtonClick("card_relationship_button")
        subBean.relationshipUpdateBtn?.schema?.let {
            JumpUtils.H5Inner.create(it).start(holder.mContext)
        }
    }


    /**
     * The pause event is posted first. When posted on the main thread, it reaches main-thread
     * subscribers, this holder included, before play starts. The duration falls back to 0, and
     * nothing plays without a URL.
     */
    private fun onVoiceClick(subBean: QFishCreateSubBean, holder: ChatFishCreateHolder) {
        EventBusManager.getInstance().getBus().post(VoicePauseBean())
        val voice = VoiceInfo().apply {
            this.url = subBean.user?.voiceSignature?.url
            this.duration = subBean.user?.voiceSignature?.duration ?: 0L
        }
        if (voice.url != null) {
            holder.voiceView?.play(voice)
        }
    }

    private fun onAvatarClick(subBean: QFishCreateSubBean, holder: ChatFishCreateHolder) {
        FinderEventsManager.reportGotoPersonalPage()
        // The user id may be null here, and it is passed on as is.
        PersonalActivity.start(holder.mContext, subBean.user?.uid, "", 0)

    }

    /**
     * 生成消息头
     */
    private fun bindHeader(messageChat: MessageChatEntry?) {
        // A null entry leaves the header as it was. When showHeader is false, the header is
        // collapsed with GONE.
        messageChat ?: return
        if (messageChat.showHeader) {
            headerLayout?.visibility = View.VISIBLE
            headerTextView?.text = messageChat.headerText
        } else {
            headerLayout?.visibility = View.GONE
        }
    }

    private fun bindFriendVerify(user: AuchorBean?) {
        if (user != null) {
            // Visibility depends only on the text. An empty text or icon leaves the previous value
            // in its view, and a null user changes nothing.
            friendVerifyLayout?.visibility = if (user.make_friend_verify_text.isNullOrEmpty()) View.GONE else View.VISIBLE
            val verifyIcon = user.make_friend_verify_icon
            val verifyText = user.make_friend_verify_text
            if (!verifyText.isNullOrEmpty()) {
                friendVerifyText?.text = user.make_friend_verify_text
            }
            if (!verifyIcon.isNullOrEmpty()) {
                // The non-null assertion requires the layout to contain the icon view whenever an
                // icon URL is present.
                GlideImageLoader.getInstance().load(verifyIcon, friendVerifyIcon!!, R.drawable.transparentdrawable1)
            }
        }
    }

    override fun getView(showType: Int): View {
        return convertView
    }

    override fun setItemListeners(adapterOnclickListener: ChatAdapter.ChatAdapterOnclickListener,
                                  adapterOnLongclickListener: ChatAdapter.ChatAdapterOnLongclickListener) {
        // Only a tap on the whole row goes to the adapter; no long-click listener is set.
        convertView?.setOnClickListener(adapterOnclickListener)
    }

    /**
     * Binding requires both a non-null entry and a non-null owner. Otherwise only chatEntry is
     * updated.
     */
    override fun bind(messageChat: MessageChatEntry?, position: Int) {
        this.chatEntry = messageChat
        messageChat ?: return
        owner ?: return
        // 生成初始化头
        bindHeader(messageChat)
        bindFishCreate(chatEntry?.subBean)
    }

    /**
     * Pausing any ImChatActivity pauses this player, not only the holder's own context. Below API
     * 29, the Application reports every activity, so this type check filters them.
     */
    override fun onActivityPaused(activity: Activity) {
        if (activity is ImChatActivity) {
            voiceView?.pause()
        }
    }

    override fun onActivityStopped(activity: Activity) {

    }

    /**
     * Registers with the event bus whenever an ImChatActivity is created after this holder started
     * listening.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is ImChatActivity)
            EventBusManager.getInstance().register(self)
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    /**
     * Undoes the registrations made in init once this holder's chat screen is destroyed; below
     * API 29 the Application also reports other screens, which are passed over.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (activity is ImChatActivity && activity === mContext) {
            EventBusManager.getInstance().unregister(self)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                activity.unregisterActivityLifecycleCallbacks(this)
            else
                activity.application.unregisterActivityLifecycleCallbacks(this)
        }
    }

    /**
     * Delivered on the main thread because pausing touches the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: VoicePauseBean) {
        voiceView?.pause()
    }

}
