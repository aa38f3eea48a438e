/*
 * Manages the main screen's side drawer by putting either a native MainDrawerFragment or a React
 * Native "DrawerScreen" fragment into the drawer container as the drawer starts to open. The
 * native fragment is removed again when the drawer closes. The drawerOpen flag is shared by all
 * listener callbacks so that a drag start and the later opened callback attach content only once.
 * drawerOpenFlow publishes the open state to the caller and, together with enableDrawerFlow,
 * drives the lock mode. startObserving must run to fill chatList and unreadCountFlow, which
 * buildNoticeJson serializes for the React Native screen.
 */
package com.bralefen.main

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.engine.utils.JSONUtils
import com.facebook.react.bridge.Arguments
import com.bralefen.R
import com.bralefen.base.rn.HjRNFragment
import com.bralefen.base.rn.config.RNConfig
import com.bralefen.customview.HjDrawerLayout
import com.bralefen.imchat.face.facehelper.EmojiHelper
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.imchat.bean.MessageExtJson
import com.bralefen.immerse.PaddingWindowInsets
import com.bralefen.main.drawer.DrawerControl
import com.bralefen.main.drawer.MainDrawerFragment
import com.bralefen.main.drawer.MainDrawerViewModel
import com.bralefen.main.message.chatlist.ChatType
import com.bralefen.main.message.chatlist.DynamicChat
import com.bralefen.main.message.chatlist.GroupNoticeChat
import com.bralefen.main.message.chatlist.OfficeChat
import com.bralefen.main.message.chatlist.SayHelloChat
import com.bralefen.main.message.chatlist.SealedChatList
import com.bralefen.main.message.chatlist.SecretChat
import com.bralefen.main.message.chatlist.SecretaryChat
import com.bralefen.main.message.chatlist.TrendMessageListAdapter
import com.bralefen.main.message.chatlist.UserChat
import com.bralefen.main.message.chatlist.repeatOnUidChanged
import com.bralefen.main.message.chatlist.toSealedChatList
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.bean.PushAreaControllerBean
import com.bralefen.push.bean.PushCommentBean
import com.bralefen.push.bean.PushDatePlayBean
import com.bralefen.push.bean.PushFollowerBean
import com.bralefen.push.bean.PushFollowingBean
import com.bralefen.push.bean.PushNotificationBean
import com.bralefen.push.bean.PushOfficialBean
import com.bralefen.push.bean.PushPrivilegeBean
import com.bralefen.user.UserRemarkUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ColorUtil
import com.bralefen.utils.NumberUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.TimeUtils
import com.bralefen.utils.Utils
import com.qihoo.qchatkit.utils.DateUtils
import com.qihoo.qchatkit.utils.SmileUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import com.bralefen.gift.R as GiftR
import com.bralefen.utils.R as UtilsR
import com.qihoo.qchatkit.R as QChatR

/**
 * contentView is shifted sideways by the drawer's width times the slide offset.
 * onDrawerStateChange receives every value collected from drawerOpenFlow, including its initial
 * false. Because it is a StateFlow, repeated equal values are not delivered again.
 */
class MainDrawerHelper(
    private val drawerLayout: HjDrawerLayout,
    val contentView: View,
    private val drawerView: View,
    private val enableDrawerFlow: Flow<Boolean>,
    val activity: MainActivity,
    val onDrawerStateChange: (Boolean) -> Unit
) : DrawerControl {
    
    /**
     * Every transaction below uses commitNowAllowingStateLoss, which runs synchronously, so a
     * findFragmentById right after it already sees the added or removed fragment.
     */
    private val fragmentManager = activity.supportFragmentManager

    
    /**
     * The drawer view's id serves as the fragment container id for every find, add and remove in
     * this class.
     */
    val drawerId = drawerView.id
    
    /** 抽屉打开状态流 */
    val drawerOpenFlow = MutableStateFlow(false)

    /**
     * Being lazy, RNConfig is read only once, so the choice between React Native and native
     * content stays fixed for the whole life of this helper.
     */
    private val rnEnabled by lazy {
        isRnDrawerEnabled()
    }

    fun isRnEnabled(): Boolean {
        return rnEnabled
    }

    /**
     * Set when content is attached and cleared on close; isDrawerVisible returns it. It can differ
     * from isOpen(), which asks the layout directly.
     */
    private var drawerOpen = false

    /**
     * Stays null until the first chat list emission from startObserving; getVisibleChatList treats
     * null as an empty list.
     */
    private var chatList : List<SealedChatList>? = null

    init {
        drawerLayout.addDrawerListener(object : HjDrawerLayout.DrawerListener {
            override fun onDrawerClosed(drawerView: View) {
                // A close is handled only when the flag is set, so the fragment is detached and
                // the close reported once per open cycle.
                if (!isDrawerVisible()) return
                // In React Native mode this does nothing, so the React Native fragment stays in
                // place and is refreshed through sendEvent on the next open.
                detachFragment(drawerId)
                setDrawerOpen(false)
                drawerOpenFlow.value = false
                FinderEventsManager.reportDrawerClose("关闭")
            }

            override fun onDrawerOpened(drawerView: View) {
                // Skips the attach when a drag start already attached the content and set the
                // flag; the open state is reported either way.
                if (!isDrawerVisible()) {
                    attachDrawerContent(drawerId)
                    setDrawerOpen(true)
                }
                drawerOpenFlow.value = true
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // 主体内容跟随抽屉平移
                contentView.translationX = drawerView.width * slideOffset
            }

            // Attaching here, before the drawer is fully open, means content is present during the
            // slide; the flag then makes onDrawerOpened skip its own attach.
            override fun onDrawerStateChanged(newState: Int) {
                // 状态 1：手指开始拖动抽屉
                if (newState == 1 && !isDrawerVisible()){
                    FinderEventsManager.reportDrawerOpen("滑动")
                    attachDrawerContent(drawerId)
                    setDrawerOpen(true)
                }
            }
        })
        // drawer背景蒙层颜色
        val color = drawerLayout.context.resources.getColor(GiftR.color.drawer_scrim)
        // The scrim colour is set once, at construction.
        drawerLayout.setScrimColor(color)
        // 监听抽屉状态变化
        activity.lifecycleScope.launch {
            // Runs in the activity's lifecycleScope, so collection stops when that scope is
            // cancelled.
            drawerOpenFlow.collect { isOpen ->
                onDrawerStateChange(isOpen)
            }
        }
    }

    /**
     * Written only by the chat list collector in startObserving and read by buildNoticeJson as
     * "num".
     */
    var unreadCountFlow: MutableStateFlow<Int> = MutableStateFlow(0)
        private set


    /**
     * Does not set the drawerOpen flag, so onDrawerOpened calls attachDrawerContent a second time.
     * In native mode that call returns at once because the fragment exists; in React Native mode
     * the existing fragment receives another "drawerScreen" event.
     */
    fun open() {
        attachDrawerContent(drawerId)
        drawerLayout.openDrawer(drawerView)
    }


    /**
     * Only native content is removed here; the React Native fragment is kept between openings.
     */
    private fun detachFragment(containerId: Int) {
        if (isRnEnabled()) return
        val existingFragment = fragmentManager.findFragmentById(containerId)
        if (existingFragment != null) {
            fragmentManager.beginTransaction()
                .remove(existingFragment)
                .commitNowAllowingStateLoss()
        }
    }

    /**
     * Native mode adds a MainDrawerFragment once, passing contentWidth (-1 by default), and
     * returns early if one is already present. React Native mode either creates the fragment with
     * initial arguments or pushes the same values as an event to the one already present.
     */
    private fun attachDrawerContent(containerId: Int, contentWidth: Int = -1) {
        if (!isRnEnabled()) {
            if (fragmentManager.findFragmentById(containerId) != null) return
            detachFragment(containerId)
            val fragment = MainDrawerFragment.newInstance(contentWidth)
            fragmentManager
                .beginTransaction()
                .add(containerId, fragment, "MainDrawerFragment")
                .commitNowAllowingStateLoss()
            return
        }
        // 最近观看的主播 uid，最多 20 个
        val watchIdsString = WatchHistoryManager.getInstance().findAllWatchHistory(0)
            .map { it.anchoruserid }
            .let { if (it.size > 20) it.subList(0, 20) else it }
            .joinToString(",")
        val existingFragment = fragmentManager.findFragmentById(containerId)
        if (existingFragment == null) {
            val args = Bundle().apply {
                putInt("myUid", getMyUid())
                putString("name", getMyName())
                putString("avatar", getMyAvatar())
                putString("memberPic", getMemberPic())
                putString("recentWatchUid", watchIdsString)
                // The JSON is built at call time, so it reflects the chat list and unread count
                // from the most recent emission.
                putString("noticeMsg", buildNoticeJson().toString())
            }
            val rnFragment = HjRNFragment.newInstance("DrawerScreen", args, null, true)
            fragmentManager
                .beginTransaction()
                .add(containerId, rnFragment, "hjrn_fragment_arg")
                .commitNowAllowingStateLoss()
            // The insets listener is installed only when the fragment is first created.
            ViewCompat.setOnApplyWindowInsetsListener(drawerView, PaddingWindowInsets())
        } else if (existingFragment is HjRNFragment) {
            val params = Arguments.createMap().apply {
                putInt("myUid", getMyUid())
                putString("name", getMyName())
                putString("avatar", getMyAvatar())
                putString("memberPic", getMemberPic())
                putString("recentWatchUid", watchIdsString)
                putString("noticeMsg", buildNoticeJson().toString())
            }
            // Uses the same keys as the creation Bundle, so the screen receives fresh user, watch
            // and notice data on every open.
            existingFragment.sendEvent("drawerScreen", params)
        }
    }

    /**
     * Unlike detachFragment, this also removes the React Native fragment. It leaves the drawerOpen
     * flag unchanged.
     */
    fun removeDrawerFragment() {
        val existingFragment = fragmentManager.findFragmentById(drawerId)
        if (existingFragment != null) {
            fragmentManager.beginTransaction()
                .remove(existingFragment)
                .commitNowAllowingStateLoss()
        }
    }

    fun setDrawerOpen(isOpen: Boolean) {
        drawerOpen = isOpen
    }

    fun isDrawerVisible(): Boolean {
        return drawerOpen
    }


    /**
     * The view model is scoped to the activity, so it is shared with other viewModels() lookups
     * there. The lock-mode collection restarts on each resume and is cancelled when the activity
     * drops below RESUMED.
     */
    fun startObserving() {
        val viewModel: MainDrawerViewModel by activity.viewModels()
        viewModel.load()
        activity.lifecycleScope.launch {
            activity.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Lock mode is 0 while the drawer is enabled or already open and 1 otherwise. For
                // example, enable=false with opened=true still gives 0.
                combine(enableDrawerFlow, drawerOpenFlow) { enable, opened -> enable || opened }.collect {
                    drawerLayout.setDrawerLockMode(if (it) 0 else 1)
                }
            }
        }
        // When the supplied flow is null, nothing is collected and chatList stays as it was.
        repeatOnUidChanged(activity.lifecycleScope, ChatType.defaultTypes()) { chatListFlow ->
            chatListFlow?.collect {
                val uns = it.unreadCount
                // The whole list is replaced on each emission, and the unread count is published
                // after it.
                chatList = it.items.map { item -> toSealedChatList(item) }
                unreadCountFlow.value = uns
            }
        }
    }



    /**
     * Produces {"num": n, "list": [...]} with at most two items. Each item is filled only when the
     * type code and the runtime class agree. Otherwise, as with an unknown type, an empty object
     * is still appended, so the list length always matches the visible chat count.
     */
    private fun buildNoticeJson(): JSONObject {
        val root = JSONObject()
        root.put("num", unreadCountFlow.value)
        val sealedList = getVisibleChatList()
        val list = JSONArray()
        sealedList.forEach {
            val item = JSONObject()
            when (it.type) {
                7 -> {
                    if (it is GroupNoticeChat) {
                        item.put("avatar", "https://cdn.example/img/0f4c6607c34f95e488152ce6895522e6.png")
                        item.put("name", StringUtils.getString(R.string.group_notice_name))
                        item.put("msg", StringUtils.getString(R.string.group_notice_msg))
                        // The time is added only when the conversation has a last message.
                        it.conversation.lastMessage?.let { last -> item.put("time", DateUtils.getConverstaionListTime(last.msgTime)) }
                    }

                }
                2 -> {
                    if (it is SecretaryChat) {
                        item.put("avatar", "https://cdn.example/img/d9705f4334b76d5215b2e3af9562c4d9.png")
                        item.put("name", StringUtils.getString(UtilsR.string.secretary_name))
                        // Reuses the companion's buildPushMessage with an empty prefix.
                        item.put("msg", buildPushMessage(activity, it.message, ""))
                        item.put("time", TimeUtils.formatChatTime(it.time))
                    }
                }
                11 -> {
                    if (it is DynamicChat) {
                        item.put("avatar", "https://cdn.example/img/993f8f1aa2a1e31fe76af77f0c464874.png")
                        item.put("name", StringUtils.getString(R.string.dynamic_name))
                        item.put("msg", getPushText(it.pushBean))
                        item.put("time", TimeUtils.formatChatTime(it.time))
                    }
                }
                10 -> {
                    if (it is SayHelloChat) {
                        item.put("avatar", "https://cdn.example/img/f5e8a4d37b006e0329d48bca5e8318e1.png")
                        val info = it.mSayHelloUIbean
                        // The avatar is always set, but name, msg and time are added only when the
                        // say-hello UI bean is present.
                        info?.let { si -> item.put("name", si.title); item.put("msg", si.content); item.put("time", TimeUtils.formatChatTime(it.time)) }
                    }
                }
                3 -> {
                    if (it is OfficeChat) {
                        item.put("avatar", "https://cdn.example/img/340a2cf0c59a79a223c07ba6e57b6971.png")
                        item.put("name", StringUtils.getString(UtilsR.string.official_name))
                        item.put("msg", getOfficialContent(it.message as PushOfficialBean))
                        item.put("time", TimeUtils.formatChatTime(it.time))
                    }
                }
                6 -> {
                    if (it is SecretChat) {
                        item.put("avatar", "https://cdn.example/img/afa9cec97ce33f86fe97bc9b0f0720bd.png")
                        item.put("name", StringUtils.getString(R.string.secret_chat_name))
                        item.put("msg", buildSecretSnippet(it.contact, it.unReadNum))
                        item.put("time", TimeUtils.formatChatTime(it.time))
                    }
                }
                1 -> {
                    if (it is UserChat) {
                        val contact = it.contactBean
                        val author = it.auchorBean
                        val authorAvatar = author?.avatar
                        // Falls back to the contact's avatar when the author avatar is null or
                        // empty.
                        item.put("avatar", if (authorAvatar.isNullOrEmpty()) contact.avatar else authorAvatar)

                        // With an author present, a mystery-online author uses verifiedName and
                        // any other author uses getVerifiedName(20). Without an author, a
                        // non-empty local remark wins over the contact's verifiedName.
                        val name = if (author != null) {
                            if (author.isMysteryOnline) author.verifiedName else author.getVerifiedName(20)
                        } else {
                            val remark = UserRemarkUtils.getRemark(contact.userid)
                            if (TextUtils.isEmpty(remark)) contact.verifiedName else remark
                        }

                        item.put("name", name)
                        item.put("msg", buildSnippet(contact, it.unReadNum))
                        item.put("time", TimeUtils.formatChatTime(it.time))
                    }
                }
            }
            list.put(item)
        }
        root.put("list", list)
        return root
    }




    /**
     * 获取官方消息内容
     */
    private fun getOfficialContent(pushOfficialBean: PushOfficialBean): String {
        // Empty contents give ""; otherwise the text goes through emoji conversion unless
        // shouldShowRawText says to keep it raw.
        var contents = ""
        if (!TextUtils.isEmpty(pushOfficialBean.contents)) {
            contents = pushOfficialBean.contents
            if (!TrendMessageListAdapter.shouldShowRawText(contents)) {
                contents = EmojiHelper.getInstance().buildEmojiText(contents)?.toString().orEmpty()
            }
        }
        return contents
    }

    // -------------------------
    // 缓存与工具
    // -------------------------
    private fun getVisibleChatList(): List<SealedChatList> {
        // Only the first two chats are exposed; a list of five yields items 0 and 1.
        val list = chatList ?: return emptyList()
        return if (list.size > 2) list.subList(0, 2) else list
    }
    // 构建会话消息摘要
    private fun buildSnippet(contact: ContactBean, unReadNum: Int): String {
        // For this fixed userid the snippet is replaced by a count, so unReadNum 3 gives
        // "你有3个新配对".
        if (TextUtils.equals(contact.userid, "62063933")) {
            return "你有${unReadNum}个新配对"
        }

        val spanMyInfo = activity
        // For status 4 the snippet is prefixed with snippet_status_prefix, parsed as HTML and
        // passed through smiley conversion. An empty snippet gives "".
        if (contact.latestStatus == 4) {
            val s = if (!TextUtils.isEmpty(contact.snippet)) {
                SmileUtils.getSmiledText(spanMyInfo, Html.fromHtml(StringUtils.getString(R.string.snippet_status_prefix) + contact.snippet))?.toString() ?: ""
            } else ""
            return s
        } else {
            return if (!TrendMessageListAdapter.shouldShowRawText(contact.snippet)) {
                val f = EmojiHelper.getInstance().buildEmojiText(contact.snippet)
                val oldExtJson = JSONUtils.fromJson(MessageExtJson::class.java, contact.extJson)
                val prefix = oldExtJson?.url1
                // When url1 carries both a prefix text and a colour, the result is the prefix text
                // followed by the raw snippet; for example, "[Tag]" and "hi" give "[Tag]hi". The
                // emoji-converted f is used only in the else branch.
                if (prefix != null && !TextUtils.isEmpty(prefix.prefix_content) && !TextUtils.isEmpty(prefix.prefix_content_colour)) {
                    SpannableStringBuilder().apply {
                        append(prefix.prefix_content)
                        append(contact.snippet)
                        setSpan(
                            ForegroundColorSpan(ColorUtil.parseColor(prefix.prefix_content_colour) ),
                            0,
                            prefix.prefix_content?.length ?: 0,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }.toString()
                } else {
                    f?.toString() ?: ""
                }
            } else {
                // Text that shouldShowRawText accepts is returned exactly as stored.
                contact.snippet
            }
        }
    }

    // 构建私密会话消息摘要
    private fun buildSecretSnippet(contact: ContactBean, unReadNum: Int): String {
        // Same fixed-userid count message as buildSnippet.
        if (TextUtils.equals(contact.userid, "62063933")) {
            return "你有${unReadNum}个新配对"
        }
        // Builds "name：snippet", so "Ann" and "hi" give "Ann：hi", with emoji conversion unless the
        // snippet should stay raw.
        return if (!TrendMessageListAdapter.shouldShowRawText(contact.snippet)) {
            val msg = contact.verifiedName + "：" + contact.snippet
            EmojiHelper.getInstance().buildEmojiText(msg)?.toString() ?: ""
        } else {
            contact.verifiedName + "：" + contact.snippet
        }
    }

    // 将 PushCommentBean 等推送摘要化
    private fun getPushText(base: BasePushMessage?): String {
        // Handles only comment and notification pushes, with no prefix; a null base or any other
        // push type gives "".
        val spanMyInfo = activity
        if (base == null) return ""
        return when (base) {
            is PushCommentBean -> {
                val receiveType = base.giftText
                when {
                    !TextUtils.isEmpty(receiveType) -> receiveType
                    // A quoted reply with a user uses the plain reply string; otherwise the
                    // operator's name is highlighted in the comment string.
                    base.quote != null && base.quote.user != null -> spanMyInfo.getString(R.string.push_comment_reply, base.operator.verifiedName)
                    else -> "" + Utils.getHighlightText(spanMyInfo, R.string.push_comment, QChatR.color.black, 0, base.operator.verifiedName)
                }
            }
            is PushNotificationBean -> {
                val receiveType = base.accumulateText
                when {
                    !TextUtils.isEmpty(receiveType) -> receiveType
                    base.mType == 22 -> "" + Utils.getHighlightText(spanMyInfo, R.string.push_notification_type22, QChatR.color.black, 0, base.author.verifiedName)
                    base.mType == 23 -> "" + Utils.getHighlightText(spanMyInfo, R.string.push_notification_type23, QChatR.color.black, 0, base.author.verifiedName)
                    else -> ""
                }
            }


            else -> ""
        }
    }

    private fun getMyUid(): Int {
        val user = UserUtilsLite.getUserId()
        // Passes 0 as the fallback to parseIntOr for a user id that cannot be parsed.
        return NumberUtils.parseIntOr(user, 0)
    }

    private fun getMyName(): String {
        val name = UserUtilsLite.getUserName()
        return name
    }

    private fun getMyAvatar(): String {
        val avatar = UserUtilsLite.getUserAvatar()
        return avatar
    }

    private fun getMemberPic(): String {
        return ""
    }

    private fun isRnDrawerEnabled(): Boolean {
        // Uses the same "DrawerScreen" name that attachDrawerContent passes to
        // HjRNFragment.newInstance.
        return RNConfig.useRN("DrawerScreen")
    }

    override fun close() {
        // Cleanup happens in the listener's onDrawerClosed, not here.
        drawerLayout.closeDrawer(drawerView)
    }

    fun isOpen(): Boolean {
        // Reads the layout's own state rather than the drawerOpen flag.
        return drawerLayout.isDrawerOpen(drawerView)
    }

    /**
     * buildPushMessage prepends the caller's prefix to a one-line push summary; a null base or an
     * unmatched type returns the prefix alone.
     */
    companion object {
        // 推送消息摘要，调用者提供前缀
        @JvmStatic
        fun buildPushMessage(myInfoActivity: Context?, base: BasePushMessage?, prefix: String): String {
            if (base == null) return prefix
            return when (base) {
                is PushCommentBean -> {
                    val receiveType = base.giftText
                    when {
                        !TextUtils.isEmpty(receiveType) -> prefix + receiveType
                        base.quote != null && base.quote.user != null -> prefix + StringUtils.getString(R.string.push_comment_reply, base.operator.verifiedName)
                        else -> prefix + Utils.getHighlightText(myInfoActivity, R.string.push_comment, QChatR.color.black, 0, base.operator.verifiedName)
                    }
                }
                is PushFollowerBean -> when {
                    // An empty fromin, "live" and any unmatched value all use push_follow. Only
                    // "video", "liaoliao" and "kaipa" insert a source string through
                    // push_follow_from.
                    TextUtils.isEmpty(base.fromin) -> prefix + Utils.getHighlightText(myInfoActivity, R.string.push_follow, QChatR.color.black, -1, base.user.verifiedName, StringUtils.getString(R.string.push_follow_suffix))
                    TextUtils.equals(base.fromin, "live") -> prefix + Utils.getHighlightText(myInfoActivity, R.string.push_follow, QChatR.color.black, -1, base.user.verifiedName, StringUtils.getString(R.string.push_follow_suffix))
                    TextUtils.equals(base.fromin, "video") -> prefix + Utils.getHighlightText(myInfoActivity, R.string.push_follow_from, QChatR.color.black, -1, base.user.verifiedName, StringUtils.getString(R.string.source_video), StringUtils.getString(R.string.push_follow_suffix))
                    TextUtils.equals(base.fromin, "liaoliao") -> prefix + Utils.getHighlightText(myInfoActivity, R.string.push_follow_from, QChatR.color.black, -1, base.user.verifiedName, StringUtils.getString(R.string.source_liaoliao), StringUtils.getString(R.string.push_follow_suffix))
                    TextUtils.equals(base.fromin, "kaipa") -> prefix + Utils.getHighlightText(myInfoActivity, R.string.push_follow_from, QChatR.color.black, -1, base.user.verifiedName, StringUtils.getString(R.string.source_kaipa), StringUtils.getString(R.string.push_follow_suffix))
                    else -> prefix + Utils.getHighlightText(myInfoActivity, R.string.push_follow, QChatR.color.black, -1, base.user.verifiedName, StringUtils.getString(R.string.push_follow_suffix))
                }
                is PushFollowingBean -> prefix + Utils.getHighlightText(myInfoActivity, R.string.push_follow, QChatR.color.black, -1, base.user.verifiedName, "@" + base.following.verifiedName)
                is PushNotificationBean -> {
                    val receiveType = base.accumulateText
                    when {
                        !TextUtils.isEmpty(receiveType) -> prefix + receiveType
                        base.mType == 22 -> prefix + Utils.getHighlightText(myInfoActivity, R.string.push_notification_type22, QChatR.color.black, 0, base.author.verifiedName)
                        base.mType == 23 -> prefix + Utils.getHighlightText(myInfoActivity, R.string.push_notification_type23, QChatR.color.black, 0, base.author.verifiedName)
                        // Type 233 appends the push's raw mText without highlighting.
                        base.mType == 233 -> prefix + base.mText
                        else -> prefix
                    }
                }
                is PushAreaControllerBean, is PushPrivilegeBean, is PushDatePlayBean -> {
                    // Date-play pushes read content_txt, treating an empty one as null; the other
                    // two types read mText. An empty or null text yields just the prefix.
                    val text = when (base) {
                        is PushDatePlayBean -> if (!TextUtils.isEmpty(base.content_txt)) base.content_txt else null
                        else -> base.mText
                    }
                    if (!text.isNullOrEmpty()) {
                        // The emoji-converted text is joined to the prefix through string
                        // concatenation.
                        if (!TrendMessageListAdapter.shouldShowRawText(text)) prefix + EmojiHelper.getInstance().buildEmojiText(text) else prefix + text
                    } else prefix
                }
                else -> prefix
            }
        }
    }

}
