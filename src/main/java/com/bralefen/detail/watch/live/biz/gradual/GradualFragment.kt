/*
 * Hosts the live-room GradualLayout and connects its chat list, danmu link controls, 369
 * custom-chat banner and emperor-worship effect to a host, which is found on the nearest matching
 * ancestor fragment or else on the activity. onCreate registers with EventBus and initializes the
 * view model. onViewCreated builds the ChatManager, CustomChat369Manager and
 * EmperorWorshipManager, releasing any left from a previous view. It then starts coroutines on the
 * view lifecycle scope that turn follow-state changes into a thank-you comment, route emperor chat
 * messages by type, and apply synced emperor text. The 369 banner and the emperor effect compete
 * for the screen through a weight threshold of 10000, and most public methods are host-driven
 * setters that do nothing before the view exists.
 */
package com.bralefen.detail.watch.live.biz.gradual

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.chat.ChatCustomChat
import com.bralefen.bean.chat.ChatEmperorExit
import com.bralefen.bean.chat.ChatEmperorWorship
import com.bralefen.bean.chat.ChatUserWorship
import com.bralefen.detail.emperor.EmperorWorshipData
import com.bralefen.detail.emperor.EmperorWorshipManager
import com.bralefen.detail.emperor.EmperorWorshipSyncData
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.watch.live.biz.follow.FollowManager
import com.bralefen.detail.watch.live.biz.follow.FollowManagerHolder
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.h5plugin.utils.JSBridgeUtil
import com.bralefen.live.prepare.PrepareInfoManager
import com.bralefen.live.view.CustomChat369Event
import com.bralefen.live.view.CustomChat369Manager
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.personparty.dialog.PersonalRoomChangeDialog
import com.bralefen.push.chat.ChatManager
import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.Logger
import com.bralefen.views.gradual.GradualLayout
import com.bralefen.views.listener.IDanmuLinkControlListener
import com.bralefen.vip.VipMemberManager
import com.prinono.zego.uitl.PlayViewUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The managers and layout held here belong to the current view: onViewCreated replaces them and
 * onDestroy releases the last ones, so the fields are null until the first view is created.
 */
@StabilityInferred(parameters = 0)
class GradualFragment : Fragment() {


    /**
     * Debounce flag for addFocusComment. It is true while a delayed comment job is waiting, and
     * the job's finally block clears it.
     */
    @kotlin.jvm.Volatile
    private var focusCommentPending = false
    /**
     * Resolved on first access and cached for the fragment's lifetime. If it is first read before
     * the fragment is attached to a host, the cached result stays null.
     */
    private val listenerLazy = lazy { findListener() }
    /**
     * Same one-time lookup as listenerLazy, but it yields the followManager of the nearest
     * FollowManagerHolder.
     */
    private val followManagerLazy = lazy { findFollowManager() }


    private val viewModelLazy by viewModels<GradualViewModel>()

    private val viewModel: GradualViewModel
        get() = viewModelLazy
    private var customChat369Manager: CustomChat369Manager? = null
    private var emperorWorshipManager: EmperorWorshipManager? = null//皇帝特效
    private var gradualLayout: GradualLayout? = null
    private var chatManager: ChatManager? = null
    private var touchListener: PublicChatRoomSwitchTouchListener? = null
    /**
     * The isRegistered guard keeps a second onCreate on the same instance from registering it
     * twice with EventBus.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBusManager.getInstance().eventBus
                .isRegistered(this)
        ) {
            EventBusManager.getInstance().eventBus
                .register(this)
        }
        viewModel.initialize()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gradual, container, false)
    }

    /**
     * The managers are released here rather than in onDestroyView, because onViewCreated already
     * releases the previous ones before it builds new ones for a recreated view.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBusManager.getInstance().eventBus
                .isRegistered(this)
        ) {
            EventBusManager.getInstance().eventBus
                .unregister(this)
        }
        PrepareInfoManager.release()

        customChat369Manager?.release()
        chatManager?.release()
        emperorWorshipManager?.release()
    }

    /**
     * The touch listener is removed while the RecyclerView still exists, and the field is cleared
     * so the next onViewCreated installs a fresh one.
     */
    override fun onDestroyView() {
        touchListener?.let {
            gradualLayout?.recyclerView?.removeOnItemTouchListener(it)
        }
        touchListener = null
        super.onDestroyView()
    }


    /**
     * Delivered on the main thread. A null event or a null customChat is dropped, and any other
     * event passes through the same priority check against the emperor effect as direct calls.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CustomChat369Event?) {
        val customChat = event?.customChat
        if (customChat != null) {
            showCustomChat(customChat)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.gradual_layout)
        // Coroutines launched on this scope are cancelled in onDestroyView, so the follow, message
        // and sync collectors live only as long as this view.
        val scope = viewLifecycleOwner.lifecycleScope
        // 关注状态变化时在评论区显示提示
        scope.handleFollowMap()
        // 接收皇帝聊天消息
        scope.handleEmperorWorshipMsgFlow()

        val v: View? = view.findViewById(R.id.gradual_layout)
        // The cast fails at runtime if R.id.gradual_layout is absent or is not a GradualLayout, so
        // the layout file must keep that id on a GradualLayout.
        val layout = v as GradualLayout
        layout.setGradualEnabled(true)

        // 公聊切换手势：checker 通过 lambda 动态读取 host 状态
        val gestureHost = findPublicChatRoomSwitchGestureHost()
        // The host is resolved once per view, while the lambda is evaluated on each touch. A null
        // host therefore keeps the gesture disabled for this view's whole lifetime.
        touchListener = PublicChatRoomSwitchTouchListener { isPublicChatRoomSwitchGestureEnabled(gestureHost) }
            .also { layout.recyclerView.addOnItemTouchListener(it) }

        // Every callback forwards to the host Listener and does nothing when there is none. The
        // wheat-cutting and management clicks report a FinderEventsManager event first, and the
        // room-change click opens a dialog locally instead of going to the host.
        layout.setDanmuLinkControlListener(object : IDanmuLinkControlListener {
            override fun onMicClick() {
                listener?.onMicClick()
            }

            override fun onMuteChanged(mute: Boolean) {
                listener?.onMuteChanged(mute)
            }

            override fun onCuttingWheat() {
                FinderEventsManager.reportWheatCutting("management_wheat_cutting_button")
                listener?.onCuttingWheat()
            }

            override fun onDanmuClick() {
                listener?.onDanmuClick()
            }

            override fun onSwitchClick() {
                listener?.onSwitchClick()
            }

            override fun onSettingClick() {
                listener?.onSettingClick()
            }

            override fun onRoomChangeClick() {
                showRoomChangeDialog()
            }

            override fun onAddClick() {
                listener?.onAddClick()
            }

            override fun onManagementClick() {
                FinderEventsManager.reportManagement("management_button")
                listener?.onManagementClick()
            }
        })

        this.gradualLayout = layout
        // A tap on the optional bottom view only notifies the host, which decides whether to hide
        // it.
        layout.bottomView?.setOnClickListener { listener?.onPlayBottomHide() }

        //评论列表
        // The old manager is released before the new one is built: release clears the chat
        // intercept that the new manager's constructor installs.
        this.chatManager?.release()
        val chatManager = ChatManager(context, layout, false)
        // The proom flag is read once, when the manager is built, so a later change on the host is
        // not picked up until the view is recreated.
        chatManager.setProom(listener?.isProom() == true)
        this.chatManager = chatManager


        // The search starts at the parent fragment itself and climbs the chain. The activity is
        // used only when no ancestor implements ChatBeanListener, and a null result leaves the
        // manager without a bean listener.
        chatManager.setChatBeanListener(
            parentFragment.findChatBeanListener() ?: (activity as? ChatManager.ChatBeanListener)
        )


        // 369 自定义消息
        val customParentView = layout.customChat369View
        // Same release-then-rebuild order as the chat manager, so a recreated view never leaves an
        // old banner manager attached to a detached view.
        customChat369Manager?.release()
        this.customChat369Manager = CustomChat369Manager(customParentView)


        // 369 皇帝特效
        val emperorParentView = layout.emperorWorshipView
        emperorWorshipManager?.release()
        this.emperorWorshipManager = EmperorWorshipManager(emperorParentView)
        // Started after emperorWorshipManager is assigned, so the synced text that the StateFlow
        // delivers immediately reaches the new manager.
        scope.handleEmperorWorshipSync()
    }


    fun updateTxQuality(quality: Int) {
        gradualLayout?.danmuLinkControlView?.updateTxQuality(quality)
    }

    /**
     * Both permission and engine type are applied only when the control view exists; before
     * onViewCreated the call is ignored rather than queued.
     */
    fun updateProomPermission(pRoomPermission: PRoomPermission?, isZego: Boolean) {
        if (gradualLayout?.danmuLinkControlView != null) {
            gradualLayout?.danmuLinkControlView?.updatePermission(pRoomPermission)
            gradualLayout?.danmuLinkControlView?.setZego(isZego)
        }
    }

    /**
     * Besides hiding the control, this resets the link and apply buttons with (false, null), so
     * showDanmuLink later shows them in their reset state until the host updates them.
     */
    fun hideDanmuLink() {
        if (gradualLayout?.danmuLinkControlView != null) {
            gradualLayout?.danmuLinkControlView?.setVisibility(View.GONE)
            gradualLayout?.danmuLinkControlView?.updateLinkButton(false, null)
            gradualLayout?.danmuLinkControlView?.updateApplyButton(false, null)
        }

    }

    /**
     * 释放 369 消息及皇帝特效
     */
    fun releaseEmperorWorship() {
        customChat369Manager?.release()
        emperorWorshipManager?.release()
    }

    /**
     * Only the exact keys "music", "wan" and "barrageGame" are handled; any other config value is
     * ignored without error.
     */
    fun setGameConfig(config: String, params: JSONObject?) {
        if (TextUtils.equals(config, "music")) {
            gradualLayout?.setMusicConfig(params)
        } else if (TextUtils.equals(config, "wan")) {
            gradualLayout?.setWanConfig(params)
        } else if (TextUtils.equals(config, "barrageGame")) {
            gradualLayout?.setBarrageGameConfig(params)
        }
    }

    fun resetLayout() {
        gradualLayout?.reset()
    }

    /**
     * Applied only to the managers that exist at call time, so the host must call this after
     * onViewCreated. Managers built by a later onViewCreated do not receive the listener.
     */
    fun setOnItemCommentClickListener(listener: ChatManager.OnItemCommentClickListener) {
        chatManager?.setOnItemCommentClickListener(listener)

        customChat369Manager?.setOnItemCommentClickListener(listener)

    }

    fun setAnchorState(isAnchor: Boolean) {
        chatManager?.setAnchor(isAnchor)
    }

    /**
     * The custom chat shows when no emperor effect is visible, or when its weight is at least
     * 10000, in which case the emperor effect is hidden first. Example: with the emperor effect
     * showing, weight 9999 is dropped and weight 10000 replaces it; nothing here queues dropped
     * chats.
     */
    fun showCustomChat(customChat: ChatCustomChat?) {
        if (customChat == null) return
        val emperorWorshipShown = emperorWorshipManager?.emperorWorshipView?.isShown ?: false
        val canShow = !emperorWorshipShown || customChat.weight >= 10000
        if (canShow) {
            if (emperorWorshipShown) {
                emperorWorshipManager?.emperorWorshipView?.hide()
            }
            customChat369Manager?.show(customChat)
        }
    }

    fun setMicOpen(micOpen: Boolean) {
        // The view takes a muted flag, so the open state is inverted: setMicOpen(true) calls
        // setMicMuted(false).
        gradualLayout?.danmuLinkControlView?.setMicMuted(!micOpen)
    }

    fun showDanmuLink() {
        gradualLayout?.danmuLinkControlView?.setVisibility(View.VISIBLE)
    }

    fun updateXcsqTotal(count: Int) {
        // The badge is only toggled and no number is passed: any positive count shows it, and zero
        // or a negative count hides it.
        gradualLayout?.danmuLinkControlView?.showXcsqBadge(count > 0)
    }

    /**
     * 更新权限
     */
    fun updateRoomPermission(pRoomPermission: PRoomPermission?) {
        gradualLayout?.danmuLinkControlView?.updatePermission(pRoomPermission)
    }

    // 显示底部组件

    fun showBottomLayout() {
        gradualLayout?.showBottom()
        gradualLayout?.bottomView?.setVisibility(View.VISIBLE)
    }

    /**
     * bottom is given in dp and converted with dp2px. Only the bottom margin is replaced and the
     * other three are kept. The method returns silently without a layout or layout params, and a
     * non-margin params type fails the cast.
     */
    fun setWatchGroupBottom(method: String?, callback: String?, bottom: Int) {
        val layout = gradualLayout ?: return
        val lp = layout.layoutParams as ViewGroup.MarginLayoutParams? ?: return
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, PlayViewUtil.dp2px(bottom))
        layout.layoutParams = lp
        Logger.log("h5WatchGroupTom", layout)
        // Posted so the visible rect is measured after the new margin has been laid out, instead
        // of reporting the old position.
        layout.post { sendPlayBottomRect(layout, this@GradualFragment, method, callback) }
    }

    // 隐藏底部组件

    fun hideBottomLayout() {
        gradualLayout?.hideBottom()
        gradualLayout?.bottomView?.setVisibility(View.GONE)
    }

    val listener: Listener?
        get() = listenerLazy.value

    private val followManager: FollowManager?
        get() = followManagerLazy.value

    /**
     * Skipped entirely in a proom. The collector runs only while the fragment is RESUMED and
     * restarts on each resume, re-reading followTargetId and the flow. Any non-null emission
     * queues a focus comment, which addFocusComment debounces.
     */
    private fun LifecycleCoroutineScope.handleFollowMap(): Job = launch {
        if (listener?.isProom() == true) return@launch
        this@GradualFragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            val manager = followManager ?: return@repeatOnLifecycle
            val flow = manager.getFollowStateByUid(listener?.followTargetId) ?: return@repeatOnLifecycle
            flow.collect { followed ->
                if (followed != null) {
                    addFocusComment()
                }
            }
        }
    }

    /**
     * Null snapshots are skipped. Only the entry keyed by the current user's id is applied, so a
     * snapshot without that key leaves the current text untouched, while a key present with a null
     * value is still passed to setText.
     */
    private fun LifecycleCoroutineScope.handleEmperorWorshipSync(): Job = launch {
        val flow = listener?.emperorSyncFlow ?: return@launch
        flow.collect { data ->
            if (data == null) return@collect
            LogManager.getInstance().writeLog("emperorWorship", "SyncPull data:$data")
            if (!data.containsKey(UserUtilsLite.getUserId())) return@collect
            val text = data[UserUtilsLite.getUserId()]
            setEmperorWorshipText(text)
            LogManager.getInstance().writeLog("emperorWorship", "syncEmperorWorshipTxt:$text")
        }
    }

    /**
     * Messages are dispatched by their type code, and each case also checks the Kotlin class, so a
     * message whose type and class disagree is ignored. Without a listener or msgFlow the job ends
     * at once.
     */
    private fun LifecycleCoroutineScope.handleEmperorWorshipMsgFlow(): Job = launch {
        listener?.msgFlow?.collect { chat ->
            when (chat.type) {
                351, 352 -> if (chat is ChatEmperorWorship) updateEmperorWorship(chat)
                353 -> if (chat is ChatUserWorship) updateUserWorship(chat)
                354 -> if (chat is ChatEmperorExit) exitEmperorWorship(chat)
                else -> {}
            }
        }
    }

    /**
     * Returns early when the user's low-access mode is both available to their VIP tier and
     * switched on. Example: follow emissions at 0 s, 2 s and 4 s yield one comment at 5 s, and an
     * emission at 6 s opens a new window. The current user id must be non-null when the delay
     * ends.
     */
    private fun addFocusComment() {
        if (VipMemberManager.getInstance().isLowAccessOpen(UserUtils.getVipMember()) && UserUtils.isLowAccessOn()) {
            return
        }
        // Debounce: all follow emissions within the 5000 ms window produce a single comment. The
        // flag is cleared when the job ends, whether it completes or is cancelled.
        if (!focusCommentPending) {
            focusCommentPending = true
            viewLifecycleOwner.lifecycleScope.launch {
                try {
                    delay(5000)
                    addLiveFocusCommentData(UserUtilsLite.getUserId()!!)
                } finally {
                    focusCommentPending = false
                }
            }
        }
    }


    /**
     * Falls back to an empty string when there is no host or the host has no live id.
     */
    private fun getLiveId(): String = listener?.getLiveId() ?: ""

    /**
     * Proceeds only when roomUid is non-empty and equals the current user id. The tip is picked at
     * random from the JSON array stored under "text_response_concern". Example: with 3 entries and
     * Math.random() giving 0.7, the index is (0.7 × 3).toInt() = 2.
     */
    private fun addLiveFocusCommentData(roomUid: String) {
        if (!TextUtils.isEmpty(roomUid) && TextUtils.equals(roomUid, UserUtilsLite.getUserId())) {
            val chat: BaseChatText = object : BaseChatText() {
                override fun parse(jsonObject: JSONObject): Boolean {
                    return true
                }
            }
            var tips = ""
            // 主播配置的关注回复文案
            val contents = PreferenceManagerLite.getStringPrefWithDefault("text_response_concern", "")
            // Content that is missing or cannot be parsed as a JSON array is swallowed here, which
            // leaves tips empty so the default text below is used.
            try {
                val textList: JSONArray = JSONArray(contents)
                if (textList != null && textList.length() > 0) {
                    val ran = (Math.random() * (textList.length())).toInt()
                    if (textList.length() > ran) {
                        tips = textList.optString(ran)
                    }
                }
            } catch (e: Exception) {
                e.localizedMessage
            }

            if (TextUtils.isEmpty(tips)) {
                tips = "谢谢您关注我，记得要常来看我直播哦~"
            }
            var roomUserName = UserUtilsLite.getUserNickname()
            if (VipMemberManager.getInstance().isMysteryManOpen(UserUtils.getVipMember()) && UserUtils.isMysteryManOn()) {
                // 神秘人模式下隐藏昵称
                roomUserName = "神秘人"
            }
            // Without a nickname no comment is added at all; the mystery-man substitution above
            // guarantees a name whenever that mode is active.
            if (!TextUtils.isEmpty(roomUserName)) {
                chat.type = -104
                chat.text = "@$roomUserName 您被我点名啦,$tips"
                addComment(chat)
            }
        }
    }

    /**
     * Walks up the parent fragments to the nearest Listener, then tries the activity, and returns
     * null when neither implements it.
     */
    private fun findListener(): Listener? {
        var parent = parentFragment
        while (parent != null && parent !is Listener) parent = parent.parentFragment
        return (parent as? Listener) ?: (activity as? Listener)
    }

    private fun findFollowManager(): FollowManager? {
        var parent = parentFragment
        while (parent != null && parent !is FollowManagerHolder) parent = parent.parentFragment
        return ((parent as? FollowManagerHolder) ?: (activity as? FollowManagerHolder))
            ?.followManager
    }

    /**
     * Same ancestor-then-activity search as findListener, used once per view by onViewCreated.
     */
    private fun findPublicChatRoomSwitchGestureHost(): PublicChatRoomSwitchGestureHost? {
        var parent = parentFragment
        while (parent != null && parent !is PublicChatRoomSwitchGestureHost) parent = parent.parentFragment
        return (parent as? PublicChatRoomSwitchGestureHost) ?: (activity as? PublicChatRoomSwitchGestureHost)
    }

    /**
     * Removes the effect for the exiting emperor by uid; what happens when no effect exists for
     * that uid is up to EmperorWorshipManager.
     */
    private fun exitEmperorWorship(exit: ChatEmperorExit) {
        emperorWorshipManager?.remove(exit.uid)
    }

    /**
     * A null userInfo drops the message. When the emperor is the current user, contentEmperor is
     * shown only if showEmperor is set, with no extras. Other viewers are skipped if the
     * emperor-entrance VIP feature is open or needShowEmperorWorship refuses this live id;
     * otherwise they see contentUser with emperorUid and liveId as extras.
     */
    private fun updateEmperorWorship(data: ChatEmperorWorship) {
        val liveId = getLiveId()
        LogManager.getInstance().writeLog("emperorWorship", "play-updateEmperorWorship--type:" + data.type)
        val emperor = data.userInfo
        if (emperor != null) {
            LogManager.getInstance().writeLog("emperorWorship", "play-updateEmperorWorship--emperorUid:" + emperor.uid + ",showEmperor:" + data.showEmperor)
            //收到主播消息
            if (TextUtils.equals(emperor.uid, UserUtilsLite.getUserId())) {
                //主播是否显示消息
                if (data.showEmperor) {
                    LogManager.getInstance().writeLog("emperorWorship", "play-updateEmperorWorship--emperorClient--delay:" + data.delay + ",showTime:" + data.showTime)
                    val emperorData = EmperorWorshipData(
                        data.contentEmperor,
                        emperor,
                        data.showTime,
                        null
                    )

                    showEmperorWorship(emperorData)

                    LogManager.getInstance()
                        .writeLog("emperorWorship", "play-updateEmperorWorship--emperorClient:$emperorData")
                }
            } else {
                if (VipMemberManager.getInstance().isEmperorEntranceOpen(UserUtils.getVipMember())) {
                    LogManager.getInstance().writeLog("emperorWorship", "play-updateEmperorWorship--hasEmperorEntrance")
                    return
                }
                if (!UserUtilsLite.needShowEmperorWorship(liveId)) {
                    LogManager.getInstance().writeLog("emperorWorship", "play-updateEmperorWorship--not need show:$liveId")
                    return
                }
                val extraMap  = HashMap<String,String>()
                extraMap.put("emperorUid",emperor.uid)
                extraMap.put("liveId",liveId)
                val emperorData = EmperorWorshipData(
                    data.contentUser,
                    emperor,
                    data.showTime,
                    extraMap
                )
                showEmperorWorship(emperorData)
                LogManager.getInstance().writeLog("emperorWorship", "play-updateEmperorWorship--userClient:$emperorData")
            }
        }
    }

    /**
     * Acts only on emperorStatus 1. After waiting delay seconds (for example, 2 becomes 2000 ms)
     * it refreshes the mic list and scans at most its first 10 entries, showing the effect for the
     * first member flagged isEmperorWorship. A refusal from needShowEmperorWorship ends the whole
     * search.
     */
    private fun updateUserWorship(data: ChatUserWorship?) {
        val userWorship = data ?: return
        LogManager.getInstance()
            .writeLog(
                "emperorWorship",
                "play-updateUserWorship--userClient--emperorStatus:" + userWorship.emperorStatus + ",delay:" + userWorship.delay + ",showTime:" + userWorship.showTime + ",type:" + data.type
            )
        val emperorStatus = userWorship.emperorStatus
        if (emperorStatus != 1) {
            return
        }
        // Runs on the view scope, so the effect is abandoned if the view is destroyed during the
        // delay; exceptions thrown during the scan are caught and printed.
        viewLifecycleOwner.lifecycleScope.launch {
            delay((userWorship.delay * 1000).toLong())
            LogManager.getInstance().writeLog("emperorWorship", "play-updateUserWorship--userClient-- start find maixu emperor")
            try {
                listener?.refreshMaiXu()
                val maiXuList = listener?.maiXuList
                if (maiXuList == null) return@launch
                val liveId = getLiveId()
                // 只查找麦序前 10 位
                for (i in 0 until minOf(maiXuList.size, 10)) {
                    val maiXu = maiXuList.get(i)
                    val member = maiXu.member
                    if (member != null && member.isEmperorWorship) {
                        LogManager.getInstance().writeLog("emperorWorship", "play-updateUserWorship--userClient-- find maixu emperor uid:" + maiXu.uid)

                        if (!UserUtilsLite.needShowEmperorWorship(liveId)) {
                            LogManager.getInstance().writeLog("emperorWorship", "play-updateUserWorship--not need show:$liveId")
                            return@launch
                        }
                        val extraMap  = HashMap<String,String>()
                        extraMap.put("emperorUid",maiXu.uid)
                        extraMap.put("liveId",liveId)
                        val emperorData = EmperorWorshipData(
                            userWorship.contentUser, maiXu, userWorship.showTime, extraMap
                        )
                        showEmperorWorship(emperorData)
                        LogManager.getInstance().writeLog("emperorWorship", "play-updateUserWorship--userClient:$emperorData")
                        break
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Mirror of showCustomChat: the emperor effect yields only to a visible banner with weight
     * above 10000. Example: a banner of weight 10000 is hidden and the effect shows, while weight
     * 10001 keeps the banner and drops the effect. Together with showCustomChat, a weight of
     * exactly 10000 can displace, and be displaced by, the emperor effect.
     */
    private fun showEmperorWorship(emperorWorshipData: EmperorWorshipData) {
        val customChat369View = customChat369Manager?.customChat369View
        val customChat369Shown = customChat369View != null && customChat369View.isShown

        val weight = if (customChat369Shown) {
            customChat369Manager?.customChat369View?.chat?.weight ?: 0
        } else {
            0
        }

        // 正在显示的 369 消息权重高于 10000 时不打断
        val canShow = !customChat369Shown || weight <= 10000
        if (canShow) {
            if (customChat369Shown) {
                customChat369Manager?.customChat369View?.hide()
            }
            emperorWorshipManager?.show(emperorWorshipData)
        }
    }


    private fun setEmperorWorshipText(text: String?) {
        emperorWorshipManager?.setText(text)
    }


    /**
     * Goes through the current ChatManager and is a no-op before onViewCreated.
     */
    fun addComment(baseChatText: BaseChatText) {
        chatManager?.addChat(baseChatText)
    }

    fun addCommentIfNotNull(baseChatText: BaseChatText?) {
        baseChatText?.let {
            addComment(it)
        }
    }

    /**
     * 自己换房
     */
    private fun showRoomChangeDialog() {
        // Does nothing once the fragment is detached; without a host room name the dialog receives
        // an empty string.
        val activity = activity ?: return
        val dialog = PersonalRoomChangeDialog(
            activity,
            R.style.RoomChangeDialog
        )
        dialog.setRoomName(
            listener?.roomName ?: ""
        )
        dialog.show()
    }

    /**
     * Implemented by an ancestor fragment or the activity. It supplies the room data and flows
     * this fragment collects, and it receives the forwarded control clicks and H5 replies.
     */
    interface Listener {
        val followTargetId: String?
        val maiXuList: List<AuchorBean>?
        fun getLiveId(): String?
        val roomName: String?
        val emperorSyncFlow: StateFlow<EmperorWorshipSyncData?>
        val msgFlow: Flow<BaseChat>
        fun isLinkEnabled(): Boolean
        val roomType: Int
        fun isProom(): Boolean
        fun onClosed()
        fun onFinish()
        fun onManagementClick()
        fun onPlayBottomHide()
        fun onSettingClick()
        fun onMicClick()
        fun onSwitchClick()
        fun onMuteChanged(mute: Boolean)
        fun onCuttingWheat()
        fun onDanmuClick()
        fun onTextSent(text: String?)
        fun onAddClick()
        fun refreshMaiXu()
        fun callJs(method: String?, callback: String?, result: JSONObject?)
    }

    companion object {
        /**
         * The arguments bundle is empty; the fragment takes all its state from the host Listener
         * instead.
         */
        fun newInstance(): GradualFragment {
            val args = Bundle()
            val fragment = GradualFragment()
            fragment.arguments = args
            return fragment
        }


        /**
         * Starts from the receiver itself, not its parent, and returns null for a null receiver or
         * when no fragment up the chain implements ChatBeanListener.
         */
        private fun Fragment?.findChatBeanListener(): ChatManager.ChatBeanListener? {
            var parent = this
            while (parent != null && parent !is ChatManager.ChatBeanListener) {
                parent = parent.parentFragment
            }
            return parent as? ChatManager.ChatBeanListener
        }


        /**
         * 当前宿主是否允许通过手势切换公聊房间；host 为 null 时返回 false。
         */
        private fun isPublicChatRoomSwitchGestureEnabled(
            host: PublicChatRoomSwitchGestureHost?,
        ): Boolean = host?.isRoomSwipeEnabled() == true

        // 把布局在屏幕上的位置回传给 H5
        private fun sendPlayBottomRect(
            layout: GradualLayout,
            fragment: GradualFragment,
            method: String?,
            callback: String?
        ) {
            // When the layout is not visible on screen, getGlobalVisibleRect returns false and no
            // reply is sent, so the H5 callback is never invoked for that request.
            val rect = Rect()
            if (layout.getGlobalVisibleRect(rect)) {
                Logger.log("h5WatchGroupTom", "获取playBottomLayout坐标", rect)

                // The rect is sent in dip as {"msgs": {"x","y","w","h"}}, wrapped by
                // JSBridgeUtil.buildResult with code 0 and an empty message, and goes to the
                // host's callJs with the caller's method and callback names.
                val msgs = JSONObject()
                val msg = JSONObject()
                try {
                    msg.put("x", PlayViewUtil.px2dip(rect.left))
                    msg.put("y", PlayViewUtil.px2dip(rect.top))
                    msg.put("w", PlayViewUtil.px2dip(rect.width()))
                    msg.put("h", PlayViewUtil.px2dip(rect.height()))
                    msgs.put("msgs", msg)
                    fragment.listener?.callJs(method,
                        callback, JSBridgeUtil.buildResult(0, "", msgs))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

    }
}
