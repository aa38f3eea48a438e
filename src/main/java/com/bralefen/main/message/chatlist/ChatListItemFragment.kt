/*
 * Hosts one chat session list: the view model starts observing sessions in onCreate, and each list
 * emitted while a view exists is passed through toSealedList, stored, used to toggle the empty
 * view and handed to the adapter. After every refresh, and whenever scrolling settles or the
 * fragment resumes, the user ids of the rows on screen go to ImSessionManager.removeUserSessions;
 * the main list also sends the first 20 sessions once. Taps are routed by the row's numeric type
 * to chat, group, notice or fold screens, and a long press opens a stick/delete menu whose delete
 * asks for confirmation before calling the view model. Subclasses can change the adapter, filter
 * the list, override the empty state or intercept clicks.
 */
package com.bralefen.main.message.chatlist

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.AuchorBean
import com.bralefen.dialog.CustomDialogNew
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.imchat.api2.ImSessionItem
import com.bralefen.imchat.api2.ImSessionManager
import com.bralefen.imchat.ui.OfficalMsgActivity
import com.bralefen.kotlin.fragment.application
import com.bralefen.main.message.AccostMessageActivity
import com.bralefen.main.message.ChatSettingManager
import com.bralefen.main.message.UnFollowedMessageActivity
import com.bralefen.main.message.dynamic.DynamicActivity
import com.bralefen.main.message.secretary.SecretaryActivity
import com.bralefen.main.message.sayhello.PushSayHelloManager
import com.bralefen.imchat.ui.ImChatActivity
import com.bralefen.priorityqueue.task.MsgUnCallbackTask
import com.bralefen.priorityqueue.use.PriorityQueueSource
import com.bralefen.sayhello.receive.SayHelloListActivity
import com.bralefen.user.UserRemarkUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.StringUtils
import com.bralefen.views.recyclerview.SpaceItemDecoration
import com.qihoo.qchatkit.activity.JoinGroupControlActivity
import com.qihoo.qchatkit.activity.PepperGroupChatActivity
import com.qihoo.qchatkit.agent.QChatKitAgent
import com.qihoo.qchatkit.dialog.BottomListOptDialog
import kotlinx.coroutines.launch

/**
 * 聊天会话列表 fragment
 *
 * **/
@StabilityInferred(parameters = 0)
open class ChatListItemFragment(private val type: Int, private val showOnLine: Boolean, private val forcePortrait: Boolean = true) :
    BaseFragment(), HasDefaultViewModelProviderFactory, ChatListItemAdapterListener {

    /**
     * A no-argument constructor lets the system re-create the fragment; that path always uses the
     * main type and the current online-display setting.
     */
    constructor() : this(ChatType.mainType, ChatSettingManager.isOnlineShow())

    private var recyclerView: RecyclerView? = null
    private var adapter: ChatListItemAdapter? = null
    private var emptyView: View? = null
    /**
     * Holds the last list after toSealedList, so it matches what the adapter shows; stays null
     * until the first emission.
     */
    protected var chatList: List<SealedChatList>? = null
    /**
     * viewModels() asks for the default factory, which is overridden below so the view model
     * receives this fragment's type.
     */
    private val viewModel by viewModels<ChatListItemViewModel>()

    /**
     * Set when the delete dialog opens and passed to deleteSession, so the time is the moment the
     * dialog appeared, not the moment OK was tapped.
     */
    private var lastActionTime = System.currentTimeMillis()

    // 标记是否已经上报过首屏前 20 条会话。
    private var hasReportedLeading: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called here and not in onCreateView, so observation starts once per fragment instance
        // even when the view is destroyed and rebuilt.
        viewModel.observeSessions()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // On by default; callers passing false keep the host activity's orientation.
        if (forcePortrait) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val root = inflater.inflate(R.layout.l6, container, false) as ViewGroup
        recyclerView = root.findViewById(R.id.qN)
        emptyView = root.findViewById(R.id.Sv)
        // Visible until the first emission decides otherwise, so an empty screen shows before any
        // data arrives.
        emptyView?.visibility = View.VISIBLE
        recyclerView?.layoutManager = LinearLayoutManager(context).apply {
            orientation = RecyclerView.VERTICAL
        }
        recyclerView?.addItemDecoration(SpaceItemDecoration(1, DisplayUtils.dp2px(0f)))
        // 监听滚动状态：滚动停下来后，上报可视区的会话
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleSessions()
                }
            }
        })
        adapter = createAdapter()
        recyclerView?.setAdapter(adapter)
        // Collecting in the view lifecycle scope stops the collection when the view is destroyed
        // and starts it again with each new view, so the adapter set below is never updated after
        // its view is gone.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.chatListFlow.collect { chatList ->
                val list = toSealedList(chatList)
                this@ChatListItemFragment.chatList = list
                updateEmptyState(list)
                adapter?.setChatList(list)
                // Runs after setChatList so the adapter already holds the new rows when the
                // visible range is read.
                loadMissingProfiles()
                // 在聊天列表刷新完成后，按需上报首 20 个聊天记录
                reportLeadingSessions(list)
            }
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        reportVisibleSessions()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * 更新空态/列表可见性，由列表刷新回调触发。
     */
    open fun updateEmptyState(chatList: List<SealedChatList>) {
        if (chatList.isNotEmpty()) {
            hideEmptyView()
        } else {
            showEmptyView()
        }
    }

    /**
     * 可由子类自定义 adapter 行为。
     */
    protected open fun createAdapter(): ChatListItemAdapter {
        return ChatListItemAdapter(this, showOnLine)
    }

    /**
     * With no override, no row reports itself as deletable to the adapter.
     */
    override fun isItemDeletable(position: Int): Boolean = false

    /**
     * Hook for subclasses: returning true in onItemClick skips all of the default routing,
     * including the null check.
     */
    protected open fun interceptItemClick(position: Int, sealedChatList: SealedChatList?): Boolean {
        return false
    }

    override fun onItemLongClick(position: Int, bean: SealedChatList?) {
        // 空数据和 JiaoerChat 不弹出长按菜单
        if (bean == null || bean is JiaoerChat) return
        viewModel.getItemAt(position)?.let { item ->
            showItemOptions(bean, item)
        }
    }

    fun hasAdapterItems(): Boolean {
        // Returns the adapter's selection-mode flag, or false before the adapter exists.
        return adapter?.isSelectionMode ?: false
    }

    fun getAdapter(): ChatListItemAdapter? {
        return adapter
    }

    fun isShowOnLine(): Boolean = showOnLine

    protected fun showEmptyView() {
        emptyView?.visibility = View.VISIBLE
    }

    protected fun hideEmptyView() {
        emptyView?.visibility = View.GONE
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, ChatListItemViewModel::class.java) {
            ChatListItemViewModel(application, type)
        }

    /**
     * Identity by default; subclasses can filter or reorder, and the result is what chatList, the
     * empty view and the adapter all see.
     */
    protected open fun toSealedList(chatList: List<SealedChatList>): List<SealedChatList> {
        return chatList
    }

    /** 点击聊天项并执行相应跳转或清理操作。 */
    private fun openChat(mBean: UserChat) {
        val intent = Intent(activity, ImChatActivity::class.java)
        val uid = mBean.contactBean.userid
        var receiverName = mBean.contactBean.verifiedName

        intent.putExtra("receiverUid", uid)
        if (!TextUtils.isEmpty(receiverName)) {
            intent.putExtra("receiverName", receiverName)
        } else if (mBean.contactBean != null) {
            intent.putExtra("receiverName", mBean.contactBean.verifiedName)
        }
        intent.putExtra("showType", 3)
        // Started for a result with REQUEST_FOLLOW, the same code the unfollowed and accost
        // screens use.
        startActivityForResult(intent, REQUEST_FOLLOW)
        // Unread is cleared and the click tracked only when the row had unread messages; a row
        // with zero unread just opens the chat.
        if (mBean.unReadNum > 0) {
            MessageUtils.clearUnread(uid)
            if (!uid.isNullOrEmpty()) {
                trackChatClick("im_chat", uid, mBean)
                FinderEventsManager.trackChat(uid)
            }
        }
    }

    /**
     * 上报官方聊天点击事件
     */
    private fun reportOfficialChat(bean: SealedChatList?) {
        // Fires only for official contacts in the unread-type list; taps on other lists are not
        // tracked here.
        if (bean is UserChat &&
            type == ChatType.unreadType &&
            bean.contactBean.isOfficial) {
            val displayName = getDisplayName(bean)
            FinderEventsManager.trackOfficialChat(displayName)
        }
    }

    /**
     * 获取聊天的显示名称
     */
    private fun getDisplayName(bean: UserChat): String {
        return when {
            // An anchor bean takes precedence: mystery-online anchors use verifiedName as is,
            // others use getVerifiedName(20). Without one, a non-empty remark wins over the
            // contact's verified name.
            bean.auchorBean != null -> {
                if (bean.auchorBean.isMysteryOnline) bean.auchorBean.verifiedName
                else bean.auchorBean.getVerifiedName(20)
            }
            else -> {
                val contactBean = bean.contactBean
                if (TextUtils.isEmpty(UserRemarkUtils.getRemark(contactBean.userid))) {
                    contactBean.verifiedName
                } else {
                    UserRemarkUtils.getRemark(contactBean.userid)
                }
            }
        }
    }

    /**
     * 根据点击的会话类型分发跳转/清理逻辑。
     */
    override fun onItemClick(position: Int, info: SealedChatList?) {
        if (interceptItemClick(position, info)) {
            return
        }
        if (info == null) return
        // Dispatch is by the numeric type field, and the safe casts inside each branch mean a row
        // whose class does not match its type does nothing.
        when (info.type) {
            1 -> {
                (info as? UserChat)?.let { chat ->
                    reportOfficialChat(chat)
                    openChat(chat)
                }
            }
            2 -> {
                startActivity(Intent(activity, SecretaryActivity::class.java))
            }
            3 -> {
                val intent = Intent(activity, OfficalMsgActivity::class.java)
                intent.putExtra("showType", 2)
                intent.putExtra("isZhubo", 1)
                intent.putExtra("horizonta", 0)
                startActivity(intent)
            }
            5 -> {
                startActivityForResult(Intent(activity, UnFollowedMessageActivity::class.java), REQUEST_FOLLOW)
            }
            6 -> MessageUtils.clearAll()
            7 -> {
                (info as? GroupNoticeChat)?.let { gnChat ->
                    val intent = Intent(activity, JoinGroupControlActivity::class.java)
                    intent.putExtra("chat_id", gnChat.conversation.conversationId)
                    startActivity(intent)
                    // Marked read after the join screen is launched, so the notice row clears even
                    // if the user backs out without acting.
                    gnChat.conversation.setRead()
                }
            }
            8 -> {
                (info as? GroupInfoChat)?.let { gi ->
                    val chatId = gi.conversation.conversationId
                    // This return leaves onItemClick itself, since let is inline, so a -1 id opens
                    // nothing.
                    if (chatId == -1L) return
                    // Stays -1 when QChatKitAgent has no group for the id; the group screen still
                    // opens with that value.
                    var groupType = -1
                    val qHGroup = QChatKitAgent.getQHGroup(chatId)
                    if (qHGroup != null) {
                        groupType = qHGroup.type
                        val map = HashMap<String, String>()
                        // Group type 0 maps to "guard", 1 to "knightage", 3 to "boss", and every
                        // other value, including 2, to "official".
                        val strType = when (qHGroup.type) {
                            0 -> "guard"
                            1 -> "knightage"
                            3 -> "boss"
                            else -> "official"
                        }
                        map["gid"] = qHGroup.id.toString()
                        map["type"] = strType
                        map["source"] = "chatfullpage"
                        // Goes through trackChatClick, which returns early unless the row has
                        // unread messages.
                        trackChatClick("group", qHGroup.id.toString(), info)
                    }
                    val intent = Intent(context, PepperGroupChatActivity::class.java)
                    intent.putExtra("chat_id", chatId)
                    intent.putExtra("group_type", groupType)
                    startActivityForResult(intent, REQUEST_SYSTEM)
                }
            }
            998 -> {
                (info as? JiaoerChat)?.let {
                    if (!TextUtils.isEmpty(it.scheme)) {
                        JumpUtils.H5Inner.setUrl(it.scheme).start(activity)
                    }
                }
            }
            10 -> {
                // The say-hello clear is queued as a background task while the list screen is
                // started right away, so the two are not ordered with each other.
                PriorityQueueSource.add(object : MsgUnCallbackTask(){
                    override fun asyncInvoke() {
                        PushSayHelloManager.getInstance().clear()
                    }
                })
                startActivity(Intent(activity, SayHelloListActivity::class.java))
            }
            11 -> {
                (info as? DynamicChat)?.let { chat ->
                    var tabP = 1
                    if (chat.pushBean != null){
                        when(chat.pushBean?.mType){
                            23 -> tabP = 2
                            24 -> tabP = 0
                        }
                    }
                    startActivity(Intent(activity, DynamicActivity::class.java).also {
                        it.putExtra("dynamicTypePosition", tabP)
                    })
                }
            }
            12 -> {
                startActivityForResult(Intent(activity, AccostMessageActivity::class.java), REQUEST_FOLLOW)
            }
            14, 15, 16 ->{
                val intent = Intent(activity, FoldSessionListActivity::class.java)
                // The row's own type (14, 15 or 16) tells the fold screen which folded group to
                // show.
                intent.putExtra("type", info.type)
                startActivityForResult(intent, REQUEST_FOLD)
            }
            else -> {}
        }


    }

    /**
     * 处理长按消息项，弹出操作菜单并确认删除。
     */
    private fun showItemOptions(mBean: SealedChatList, sessionItem: ImSessionItem) {
        val activity = activity ?: return
        if (activity.isFinishing) return
        val dialog = BottomListOptDialog(activity)
        // The first item flips with the row state: a stuck row offers to unstick, an unstuck row
        // offers to stick.
        dialog.setItemContent(
            if (mBean.isStick) StringUtils.getString(com.qihoo.qchatkit.R.string.item_cancel_stick_message) else StringUtils.getString(com.qihoo.qchatkit.R.string.item_stick_message),
            StringUtils.getString(com.qihoo.qchatkit.R.string.item_delete_message))
        dialog.setDialogDismissListener(object : BottomListOptDialog.DialogDismissListener() {
            override fun onClickItem1() {
                // 置顶设置
                viewModel.setStick(sessionItem, !mBean.isStick)
            }

            override fun onClickItem2() {
                showDeleteConfirm(mBean, sessionItem)
            }

            override fun onClickCancel() {

            }
        })
        // Gravity and full screen width are set on the window before show, so the menu appears as
        // a full-width bottom sheet.
        dialog.getWindow()?.setGravity(Gravity.BOTTOM)
        val lp = dialog.getWindow()?.getAttributes()
        lp?.width = DisplayUtils.getScreenWidth()
        dialog.getWindow()?.setAttributes(lp)
        dialog.show()
    }

    /**
     * 展示删除确认弹窗并执行删除逻辑。
     */
    fun showDeleteConfirm(bean: SealedChatList, sessionItem: ImSessionItem) {
        // Stamped before the activity checks, so the time updates even when no dialog is shown.
        lastActionTime = System.currentTimeMillis()
        val activity = activity ?: return
        if (activity.isFinishing) return
        val cdn = CustomDialogNew(activity).also {
            it.setMessage(StringUtils.getString(R.string.y0))
        }

        cdn.setDismissListener(object : CustomDialogNew.DismissListener() {
            override fun Trigger(bak: Any?) {
            }

            override fun onCLickOk() {
                // Deletion happens only on OK; cancel and the dismiss callback leave the session
                // in place.
                viewModel.deleteSession(
                    sessionItem,
                    lastActionTime
                )
            }

            override fun onClickCancel() {
            }
        })
        cdn.show()
    }

    /**
     * 首次刷新列表后的会话上报：
     * - 取当前列表中最前面的最多 20 个会话；
     * - 对其中带有 userId 的用户会话调用 removeUserSessions。
     */
    private fun reportLeadingSessions(list: List<SealedChatList>) {
        // The flag is set only after a non-empty main-type list is sent, so an empty first
        // emission leaves the report pending for the next one. The flag belongs to the fragment,
        // not the view, so a rebuilt view does not report again.
        if (hasReportedLeading) return
        if (type != ChatType.mainType) return
        if (list.isEmpty()) return
        // E.g. 35 rows give the first 20; if 12 of those are user chats with ids, 12 ids are sent.
        // System, group and notice rows are dropped by the filter.
        val leading = if (list.size > 20) list.take(20) else list
        val userChats = leading.filter { item ->
            item is UserChat && !item.contactBean.userid.isNullOrEmpty()
        }
        // The filter already guarantees UserChat, so the empty-string branch is never reached.
        val userIds = userChats.map { item -> if (item is UserChat) item.contactBean.userid else "" }
        ImSessionManager.removeUserSessions(userIds)

        hasReportedLeading = true
    }

    /**
     * 可见区内有会话缺少用户状态时，重新上报可见区会话。
     */
    private fun loadMissingProfiles() {
        // Only a LinearLayoutManager gives first/last visible positions; any other layout manager
        // skips the check.
        val lm: RecyclerView.LayoutManager = recyclerView?.layoutManager ?: return
        if (lm !is LinearLayoutManager) return
        val start = lm.findFirstVisibleItemPosition()
        val end = lm.findLastVisibleItemPosition()
        if (end < start) return
        val visibleChats = adapter?.getChatsInRange(start, end) ?: emptyList()
        // One visible row with a null userStatus is enough to resend the whole visible range.
        val needRefresh = visibleChats.any { it.userStatus == null }
        if (needRefresh) {
            reportVisibleSessions()
        }
    }

    /**
     * 上报“当前可视区域”内会话的 userId。
     */
    private fun reportVisibleSessions() {
        // Called when scrolling goes idle, on resume, and from loadMissingProfiles, so the server
        // hears about the rows the user is looking at.
        val lm: RecyclerView.LayoutManager = recyclerView?.layoutManager ?: return
        if (lm !is LinearLayoutManager) return
        val start: Int = lm.findFirstVisibleItemPosition()
        val end: Int = lm.findLastVisibleItemPosition()
        // Guards against an inverted range, e.g. while the layout has not placed rows yet.
        if (end < start) return
        // The adapter maps the inclusive position range to user ids; with no adapter nothing is
        // sent.
        val userIds = adapter?.getUserIdsInRange(start, end) ?: return
        ImSessionManager.removeUserSessions(userIds)
    }

    fun trackChatClick(type: String, to: String, mBean: SealedChatList?) {
        // A null row or one with zero unread returns before anything is built, so only rows with
        // unread messages are counted.
        if ((mBean?.unReadNum ?: 0) <= 0) {
            return
        }
        val map = HashMap<String, String>()
        map["type"] = type
        // "from" is the signed-in user's uid and "to" is the uid or group id passed in.
        map["from"] = UserUtilsLite.getUid()
        map["to"] = to
    }

    fun getChatType(): Int {
        return type
    }

    fun getListViewModel(): ChatListItemViewModel {
        return viewModel
    }

    /**
     * Always null here, so the adapter gets no anchor bean from this list.
     */
    override fun getAuchorBean(): AuchorBean? {
        return null
    }

    companion object {
        /**
         * Three distinct request codes: 291 for chat, unfollowed and accost screens, 292 for group
         * chat, 293 for fold lists.
         */
        private const val REQUEST_FOLLOW = 291
        private const val REQUEST_SYSTEM = 292
        private const val REQUEST_FOLD = 293
    }
}
