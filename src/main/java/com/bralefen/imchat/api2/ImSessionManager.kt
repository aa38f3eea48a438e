/*
 * Holds the IM session state for the logged-in user and rebuilds it on each login. onLogin creates
 * a coroutine scope on one dedicated thread, starts the group, system and user session managers,
 * and combines their flows into a notice flow and an all-sessions flow. Message changes from
 * ImMsgChangeWatcher are batched by uid and sent to whichever manager owns that uid. Deletes,
 * stick toggles and mark-read calls run on the login scope and then reload all three managers.
 * Before the first onLogin the managers are null, so these calls do nothing or return null.
 */
package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import com.google.common.util.concurrent.ThreadFactoryBuilder
import com.bralefen.R
import com.bralefen.imchat.api.ContactManager
import com.bralefen.imchat.bean.MessageBean
import com.bralefen.main.message.ChatSettingManager
import com.bralefen.main.message.chatlist.MessageContactBean
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.StringUtils
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object ImSessionManager {
    private const val Tag = "ImSessionManager"
    private const val MERGE_RECENT_PREF = "key_merge_recent"

    /**
     * Replaced on every onLogin, after the previous scope is cancelled; runOnUserScope launches
     * work only while it is active.
     */
    private var scope: CoroutineScope? = null

    private var groupManager: GroupSessionManager? = null

    private var systemManager: SystemSessionManager? = null

    private var userManager: UserSessionManager? = null

    /**
     * Null until the first onLogin; each later login assigns a new flow, so collectors of the old
     * one stop with the cancelled scope.
     */
    var noticeSessionFlow: SharedFlow<SessionItemList>? = null
        private set
    var allSessionFlow: SharedFlow<SessionItemList>? = null
        private set
    /**
     * Set only at the end of onLogin, after the managers and flows are assigned.
     */
    var isLoggedIn = false
        private set
    /**
     * Built once and shared by every login scope. Work launched on those scopes without its own
     * dispatcher therefore runs one task at a time on this thread.
     */
    private val dispatcherLazy = lazy {
        val executor =
            Executors.newSingleThreadExecutor(
                ThreadFactoryBuilder()
                    .setNameFormat("hj-im-%d")
                    .build()
            )
        executor.asCoroutineDispatcher()
    }
    /**
     * Starts as the empty string and is set to the user id during onLogin.
     */
    val currentUid = MutableStateFlow("")
    /**
     * Lazy, so the string resources are read only when a folded group entry is first built.
     */
    private val foldTitleLazy = lazy { StringUtils.getString(R.string.vc) }
    private val foldContentLazy = lazy { StringUtils.getString(R.string.Cc) }
    private val foldTitle: String
        get() = foldTitleLazy.value

    private val foldContent: String
        get() = foldContentLazy.value

    private val dispatcher: ExecutorCoroutineDispatcher
        get() = dispatcherLazy.value

    /**
     * Debug text: one description per stored session, each on a new tab-indented line.
     */
    fun getAllBeanSummary() =
        ImApi2.findAllSessions().joinToString("\n\t") { messageContactBean -> messageContactBean.desc }

    /**
     * Starts seven collectors, one per flow, that log a summary. Each summary is debounced for a
     * second and deduplicated, so a log line appears only after a flow settles on a changed
     * summary. Flows that are still null are skipped through the safe calls.
     */
    private fun logFlowState(scope: CoroutineScope) {
        scope.launch {
            allSessionFlow?.debounceListInfo()?.collect {
                logMessage("ImSessionManager", "allSessionFlow: $it")
            }
        }
        scope.launch {
            userManager?.sessionFlow?.debounceListInfo()?.collect {
                logMessage("ImSessionManager", "userFlow: $it")
            }
        }
        scope.launch {
            noticeSessionFlow?.debounceListInfo()?.collect {
                logMessage("ImSessionManager", "noticeFlow: $it")
            }
        }
        scope.launch {
            userManager?.followedFlow?.debounceListInfo()?.collect {
                logMessage("ImSessionManager", "Followed: $it")
            }
        }
        scope.launch {
            userManager?.friendFlow?.debounceListInfo()?.collect {
                logMessage("ImSessionManager", "Friend: $it")
            }
        }
        scope.launch {
            userManager?.strangerFlow?.debounceListInfo()?.collect {
                logMessage("ImSessionManager", "Stranger: $it")
            }
        }
        scope.launch {
            groupManager?.sessionItems?.debounceListInfo()?.collect {
                logMessage("ImSessionManager", "Group: $it")
            }
        }
    }

    /**
     * Runs the stick-from-recent sync at most once per preference store. The flag is written only
     * after the sync returns, so if the sync fails the next login runs it again.
     */
    private fun mergeRecentlyStickToContact(userScope: CoroutineScope): Job =
        userScope.launch {
            // one-off migration, guarded by the merge-recent preference
            if (!isMergeRecentEnabled) {
                ContactManager.getInstance().syncStickFromRecentlyContacts()
                enableMergeRecent()
            }
        }

    /**
     * combine emits only after all three sources have emitted, then again on every later emission
     * from any source. With Eagerly and replay 1, the list is computed even with no subscribers,
     * and a late subscriber gets the latest list at once.
     */
    private fun prepareAllWithFoldNotice(
        allSessionState: Flow<SessionItemList>,
        noticeFlow: Flow<SessionItemList>,
        groupChatSessionFlow: Flow<SessionItemList>,
        userScope: CoroutineScope
    ): SharedFlow<SessionItemList> =
        combine(allSessionState, noticeFlow, groupChatSessionFlow) { allSession, notice, groupChat ->
            // Each source folds into a single entry after the user sessions, carrying the sessions
            // it folds (a delete deletes each by its own type).
            SessionItemList(prepareAllWithFoldNotice(allSession, groupChat, notice))
        }
            .distinctByMessageBeans()
            .shareIn(userScope, SharingStarted.Eagerly, 1)

    /**
     * Group notice contacts come first and system contacts after them. Each one is wrapped as its
     * own session item.
     */
    private fun prepareNoticeFlow(
        groupNoticeSession: Flow<List<MessageContactBean>>,
        systemSessionState: Flow<List<MessageContactBean>>,
        userScope: CoroutineScope
    ): SharedFlow<SessionItemList> =
        combine(groupNoticeSession, systemSessionState) { g, c ->
            g + c
        }
            .toSessionItemList { ImSessionItem(it) }
            .distinctByMessageBeans()
            .shareIn(userScope, SharingStarted.Eagerly, 1)

    /**
     * Builds the folded system entry for the receiver. At 157 contactBean still means the
     * receiver's property, because the local val is declared two lines later. Title, content and
     * time come from that contact when it exists, and otherwise from the receiver's own system
     * fields.
     */
    internal fun MessageContactBean.buildFoldSystemMessageContact(foldUnreadNum: Int): MessageContactBean {
        val bean = MessageContactBean()
        bean.type = 14
        bean.pushBean = pushBean
        bean.systemMsg = true
        bean.unReadNum = foldUnreadNum
        bean.contactBean = contactBean
        updateFoldStick(bean, 14)
        val contactBean = this.contactBean
        if (contactBean == null) {
            bean.systemTitle = systemTitle
            bean.systemContent = systemContent
            val mTime = pushBean?.mTime ?: time
            bean.time = mTime
            // times below this bound are in seconds
            if (mTime < 9999999999L) {
                bean.time = mTime * 1000
            }
        } else {
            bean.systemTitle = contactBean.nickname
            bean.systemContent = contactBean.snippet
            bean.time = contactBean.datetime
        }
        return bean
    }

    /**
     * Builds the folded group entry with the fixed localized title and content. It copies time,
     * draft and conversation from the receiver and carries the given unread count.
     */
    internal fun MessageContactBean.buildFoldGroupMessageContact(foldUnreadNum: Int): MessageContactBean {
        val bean = MessageContactBean()
        bean.type = 15
        bean.conversationBean = conversationBean
        bean.systemTitle = foldTitle
        bean.systemContent = foldContent
        bean.time = time
        bean.draftmessage = draftmessage
        bean.systemMsg = true
        bean.unReadNum = foldUnreadNum
        updateFoldStick(bean, bean.type)
        return bean
    }

    /**
     * A stored fold stick time above zero marks the entry as stuck and becomes its stickTime. Zero
     * or a negative value unsticks it and leaves stickTime unchanged.
     */
    private fun updateFoldStick(messageContactBean: MessageContactBean, type: Int) {
        val foldMsgStick = MessageContactBean.isFoldMsgStick(type)
        if (foldMsgStick > 0L) {
            messageContactBean.isStick = true
            messageContactBean.stickTime = foldMsgStick
        } else {
            messageContactBean.isStick = false
        }
    }

    /**
     * Routing order matters: an existing user session wins, then an existing system session.
     * Otherwise the contact is looked up and placed by showInSystemNotice. If no contact is found,
     * nothing changes.
     */
    internal fun updateSessionByUid(uid: String) {
        if (userManager?.containsUid(uid) == true) {
            logMessage(Tag, "collectMsgBean update inUser:${uid}")
            userManager?.refreshSession(uid)
        } else if (systemManager?.hasSessionWithUid(uid) == true) {
            logMessage(Tag, "collectMsgBean update inSystem:${uid}")
            systemManager?.onContactChanged(uid)
        } else {
            ContactManager.getInstance().findContactByUserId(uid).let { bean ->
                logMessage(Tag, "collectMsgBean find $uid,result:${bean?.id}")
                bean?.let {
                    if (bean.showInSystemNotice()) {
                        logMessage(Tag, "collectMsgBean add in System:${uid}")
                        systemManager?.addOrUpdateContact(bean)
                    } else {
                        logMessage(Tag, "collectMsgBean add in User:${uid}")
                        userManager?.updateContact(bean)
                    }
                }

            }
        }
    }

    /**
     * The first coroutine adds each message's uid to a set. The second takes a snapshot of the
     * set, removes exactly those uids and then refreshes them, so uids added during the refresh
     * are kept for the next round. Example: messages for a, b, a arriving while a refresh runs
     * leave {a, b}, and each is refreshed once. Both coroutines run on Dispatchers.IO, not on the
     * IM thread.
     */
    private fun collectMsgBean(
        userScope: CoroutineScope,
        msgBeanFlow: Flow<MessageBean>
    ) {
        val changedUids = MutableStateFlow(emptySet<String>())
        userScope.launch(Dispatchers.IO) {
            msgBeanFlow.collect { msgBean ->
                changedUids.update { it + msgBean.uid }
            }
        }
        userScope.launch(Dispatchers.IO) {
            changedUids.collect { uids ->
                if (uids.isNotEmpty()) {
                    changedUids.update { it - uids }
                    uids.forEach { updateSessionByUid(it) }
                }
            }
        }
    }

    /**
     * Returns null when nobody has logged in or the scope has been cancelled, so callers must
     * handle a null Job.
     */
    private fun runOnUserScope(block: suspend () -> Unit): Job? =
        scope?.takeIf { it.isActive }?.launch { block() }

    /**
     * The start time is taken before launching, so the logged cost includes time spent waiting on
     * the IM thread. Items are deleted one by one, with a single reload at the end.
     */
    fun deleteSession(
        sessionItems: Collection<ImSessionItem>,
        deleteModeStartTimeMill: Long
    ) {
        logMessage(
            Tag,
            "delete sessionItems:${sessionItems.joinToString(",") { it.messageContactBean.desc }}"
        )
        val currentTimeMillis = System.currentTimeMillis()
        runOnUserScope {
            sessionItems.forEach { sessionItem ->
                doDeleteSession(sessionItem, deleteModeStartTimeMill)
            }
            reloadSessions()
            logMessage(Tag, "deleteSession timeCost:${System.currentTimeMillis() - currentTimeMillis}")
        }
    }

    /**
     * A folded entry first drops its stored stick flag. An item with related messages deletes each
     * of them by its own type; only an item without them deletes its own bean.
     */
    internal suspend fun doDeleteSession(
        sessionItem: ImSessionItem,
        deleteModeStartTimeMill: Long
    ) {
        if (sessionItem.messageContactBean.isFoldMsg) {
            MessageContactBean.setFoldMsgStick(sessionItem.messageContactBean.type, false)
        }
        if (sessionItem.relatedMessages.isEmpty()) {
            sessionItem.messageContactBean.deleteMsgByType(deleteModeStartTimeMill)
            logMessage(
                Tag,
                "deleteMsgByType() called with: bean = ${sessionItem.messageContactBean.desc}, deleteModelStartTimeMilli = $deleteModeStartTimeMill"
            )
        } else {
            sessionItem.relatedMessages.forEach { bean ->
                bean.deleteMsgByType(
                    deleteModeStartTimeMill
                )
                logMessage(
                    Tag,
                    "deleteWithRelated  bean = ${bean.desc}, deleteModelStartTimeMilli = $deleteModeStartTimeMill"
                )
            }
        }
    }

    /**
     * A folded entry keeps its stick state per type through MessageContactBean. Other entries
     * toggle it on their own bean. Either way, all sessions are reloaded afterwards.
     */
    fun toggleStickSession(
        sessionItem: ImSessionItem,
        stick: Boolean
    ): Job? = runOnUserScope {
        val messageContactBean = sessionItem.messageContactBean
        logMessage(
            Tag,
            "toggleStickSession ${messageContactBean.desc}:${messageContactBean.isStick}->$stick"
        )
        if (messageContactBean.isFoldMsg) {
            MessageContactBean.setFoldMsgStick(messageContactBean.type, stick)
        } else {
            messageContactBean.toggleStick(stick)
        }
        reloadSessions()
    }

    private fun doAndReload(block: suspend () -> Unit): Job? =
        runOnUserScope {
            block()
            reloadSessions()
        }

    val systemSessionList: List<MessageContactBean>?
        get() = systemManager?.getSystemNoticeContacts()

    /**
     * Does the same reload as doAndReload, but returns no Job and does nothing unless the scope is
     * active.
     */
    fun onContactBeanChanged() {
        scope?.run {
            if (isActive) {
                launch {
                    reloadSessions()
                }
            }
        }
    }

    internal val userSessionManager: UserSessionManager?
        get() = userManager
    internal val systemSessionManager: SystemSessionManager?
        get() = systemManager
    internal val groupSessionManager: GroupSessionManager?
        get() = groupManager

    val groupSessionFlow: SharedFlow<SessionItemList>?
        get() = groupManager?.sessionItems
    val userSessionFlow: SharedFlow<SessionItemList>?
        get() = userManager?.sessionFlow
    val userSecondaryFlow: SharedFlow<SessionItemList>?
        get() = userManager?.followedFlow
    val userTertiaryFlow: SharedFlow<SessionItemList>?
        get() = userManager?.friendFlow
    val userQuaternaryFlow: SharedFlow<SessionItemList>?
        get() = userManager?.strangerFlow

    val groupSessionIds: List<Long>?
        get() = groupManager?.getGroupIds()
    val groupPendingIds: List<Long>?
        get() = groupManager?.getChannelIds()
    /**
     * May block while reading the user manager's current list, hence the declared
     * InterruptedException.
     */
    val userSessionSummary: String?
        @Throws(InterruptedException::class)
        get() = userManager?.currentAll()?.items?.joinToString("\n\t") { imSessionItem ->
            imSessionItem.messageContactBean.desc
        }

    /**
     * The system manager starts the job itself, and no reload follows here.
     */
    fun readDynamicSessions(dynamicType: Int): Job? = systemManager?.setReadDynamicMessage(dynamicType)

    /**
     * The fully qualified name calls the package-level function; an unqualified call would resolve
     * to this member. userManager is checked only to confirm that someone is logged in.
     */
    fun markFriendRead(): Job? {
        return doAndReload { userManager?.let { com.bralefen.imchat.api2.markFriendRead() } }
    }

    fun markPushAndUserRead(): Job? {
        return doAndReload { userManager?.let { com.bralefen.imchat.api2.markPushAndUserRead() } }
    }

    fun markAllUserRead(): Job? =
        doAndReload {
            userManager?.let { com.bralefen.imchat.api2.markAllUserRead() }
        }

    fun markStrangerRead(): Job? {
        return doAndReload { userManager?.let { com.bralefen.imchat.api2.markStrangerRead() } }
    }

    fun markFocusRead(): Job? {
        return doAndReload { userManager?.let { com.bralefen.imchat.api2.markFocusRead() } }
    }

    /**
     * These system reads return the manager's own job and do not call reloadSessions.
     */
    fun markSystemRead(): Job? {
        return systemManager?.setReadOfficeMessage()
    }

    fun markSystemNoticeRead(): Job? {
        return systemManager?.setReadSecretaryMessage()
    }

    /**
     * Suspends until the user, group and system managers have each reloaded, in that order, and
     * logs the total time.
     */
    internal suspend fun reloadSessions() {
        var timeOne = System.currentTimeMillis()
        userManager?.reloadSync()
        groupManager?.refresh()
        systemManager?.refreshSessions()
        logMessage("ImSessionManager", "reloadSessions timeCost:${System.currentTimeMillis() - timeOne}")
    }

    /**
     * Synchronized, so two logins cannot interleave. The new scope uses SupervisorJob, so one
     * failing child does not cancel the others. Fields are assigned only after all flows and
     * collectors are set up. Until then, runOnUserScope still sees the old, cancelled scope and
     * returns null.
     */
    @JvmOverloads
    @Synchronized
    fun onLogin(
        historyHelper: WatchHistoryHelper,
        firstCompleteCallback: () -> Unit = {}
    ) {
        ChatSettingManager.onlineStatusFreq
        logMessage("ImSessionManager", "onLogin Called with:${UserUtilsLite.getUserId()}")
        scope?.run {
            if (isActive) {
                cancel()
            }
        }
        val userScope = CoroutineScope(dispatcher + SupervisorJob())

        mergeRecentlyStickToContact(userScope)

        val watcher = ImMsgChangeWatcher
        watcher.startWatch(userScope)
        val groupSessionManager = GroupSessionManager(userScope)
        groupSessionManager.start()
        val systemSessionManager = SystemSessionManager(userScope)
        systemSessionManager.reloadSessions()
        val userSessionManager =
            UserSessionManager(userScope, historyHelper) { ChatSettingManager.isOnlineShow() }
        userSessionManager.init2()
        val noticeSessionFlow =
            prepareNoticeFlow(
                groupSessionManager.contactsFlow,
                systemSessionManager.sessionsFlow,
                userScope
            )
        this.noticeSessionFlow = noticeSessionFlow
        this.allSessionFlow =
            prepareAllWithFoldNotice(
                userSessionManager.sessionFlow,
                noticeSessionFlow,
                groupSessionManager.sessionItems,
                userScope
            )
        // Calls the callback once, on the IM thread, after the user, group and system flows have
        // each emitted at least once.
        userScope.launch {
            userSessionManager.sessionFlow.first()
            groupSessionManager.sessionItems.first()
            systemSessionManager.sessionsFlow.first()
            firstCompleteCallback()
        }
        collectMsgBean(userScope, watcher.messageFlow)

        groupManager = groupSessionManager
        systemManager = systemSessionManager
        userManager = userSessionManager
        currentUid.update { UserUtilsLite.getUserId() }
        scope = userScope

        isLoggedIn = true
        logMessage(Tag, "onLoginCalled finish with:${UserUtilsLite.getUserId()}")
        logFlowState(userScope)
    }

    /**
     * Marks the stick-from-recent sync as done.
     */
    fun enableMergeRecent() {
        PreferenceManagerLite.putBooleanPref(MERGE_RECENT_PREF, true)
    }

    fun removeUserSessions(uidList: List<String>) {
        userManager?.fetchOnlineStatus(uidList)
    }

    val isMergeRecentEnabled: Boolean
        get() = PreferenceManagerLite.getBooleanPref(MERGE_RECENT_PREF, false)

    /**
     * Takes a snapshot: first, second, first non-stuck, second-to-last and last descriptions, plus
     * the size. Missing positions become empty strings. Example: with one item, index 1 and index
     * size - 2 = -1 both give null, so those fields are empty.
     */
    fun SessionItemList.getAllSessionListInfo(): SessionListInfo {
        return run {
            SessionListInfo(
                items.getOrNull(0)?.messageContactBean?.desc.orEmpty(),
                items.getOrNull(1)?.messageContactBean?.desc.orEmpty(),
                items.firstOrNull { !it.messageContactBean.isStick }?.messageContactBean?.desc.orEmpty(),
                items.getOrNull(items.size - 2)?.messageContactBean?.desc.orEmpty(),
                items.lastOrNull()?.messageContactBean?.desc.orEmpty(),
                items.size
            )
        }
    }

    /**
     * Emits only after the source has been quiet for timeoutMillis, and repeats nothing until the
     * summary changes.
     */
    fun Flow<SessionItemList>.debounceListInfo(timeoutMillis: Long = 1000L): Flow<SessionListInfo> =
        debounce(timeoutMillis)
            .map { it.getAllSessionListInfo() }
            .distinctUntilChanged()

    /**
     * msgId is private but still counts in equals and hashCode.
     */
    data class UserMessageId(val uid: String, private val msgId: Int)

    /**
     * A data class, so distinctUntilChanged compares every field, and the generated toString
     * supplies the logged text.
     */
    data class SessionListInfo(
        private val firstDesc: String,
        private val secondDesc: String,
        private val firstNotStick: String,
        private val last2Desc: String,
        private val lastDesc: String,
        private val size: Int
    )
}
