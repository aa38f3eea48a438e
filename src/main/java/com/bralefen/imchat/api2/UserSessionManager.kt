/*
 * Keeps one user's chat sessions in memory, reloads them from ImApi2 on request and whenever
 * ImMsgChangeWatcher reports a message change, and publishes them in decorated form. combineAndRun
 * joins the raw list with watch-history uids, the online-status map and a change counter into
 * ImSessionItem lists on sessionFlow, and the friend, followed and stranger views filter that
 * stream. checkSessionAuthor runs a background loop that fetches author info, one uid at a time,
 * for sessions whose contact has no "other" data. Nothing is emitted until init2 starts these
 * collectors. Load timings go to ReportManager.
 */
package com.bralefen.imchat.api2

import androidx.tracing.Trace
import com.engine.logfile.logMessage
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.imchat.api.ContactManager
import com.bralefen.imchat.api.ImApi
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.main.message.chatlist.MessageContactBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Every coroutine runs in userScope, and completion of its Job clears the session list, callback
 * and tried-uid set.
 */
class UserSessionManager(
    private val userScope: CoroutineScope,
    private val historyHelper: WatchHistoryHelper,
    private val shouldCheckOnLine: () -> Boolean
) {
    /**
     * Raw sessions as loaded from ImApi2; every change goes through update, and the combine in
     * combineAndRun re-emits on each new value.
     */
    private val sessionList: MutableStateFlow<List<MessageContactBean>> =
        MutableStateFlow(emptyList())

    /**
     * Eagerly starts collecting watch history at construction, so the set is ready before the
     * first combine; it stays empty until the helper emits.
     */
    private val historyUids = historyHelper.getWatchHistoryFlow().stateIn(
        userScope, SharingStarted.Eagerly,
        emptySet()
    )
    /**
     * Only ever incremented, which gives combine a new value and forces a re-emission even when no
     * list content changed.
     */
    private val changeVersion = MutableStateFlow(0L)

    // 回话列表数据
    val sessionFlow =
        MutableSharedFlow<SessionItemList>(1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * All three views derive from the same sessionFlow emission; Lazily starts each on its first
     * subscriber, it then runs for the scope's lifetime, and the last result is replayed. Items
     * with a null contactBean are dropped.
     */
    val friendFlow = sessionFlow.map {
        val items = it.items.filter { item ->
            item.contactBean?.isFriend == true
        }
        it.withItems(items)
    }.shareIn(userScope, SharingStarted.Lazily, 1)

    val followedFlow = sessionFlow.map {
        val items = it.items.filter { item ->
            val contact = item.contactBean
            // Friends are excluded here, so a friend who is also followed appears only in
            // friendFlow.
            contact?.followed == true && !contact.isFriend
        }
        it.withItems(items)
    }.shareIn(userScope, SharingStarted.Lazily, 1)

    val strangerFlow = sessionFlow.map {
        val items = it.items.filter { item ->
            val contact = item.contactBean
            // Together the three filters split every item with a non-null contact into exactly one
            // view.
            contact != null && !contact.isFriend && !contact.followed
        }
        it.withItems(items)
    }.shareIn(userScope, SharingStarted.Lazily, 1)

    init {
        // If the scope carries no Job, no clearing hook is installed.
        userScope.coroutineContext[Job]?.invokeOnCompletion {
            sessionList.update { emptyList() }
        }
    }

    private var firstLoad = true
    val loadedFlow = MutableStateFlow(false)
    /**
     * The size is read when the coroutine runs, which may be after later list updates.
     */
    private fun reportFirstCost(cost: Long) = userScope.launch {
        val sessionCount = sessionList.value.size
        logMessage(TAG, "first load cost:$cost,sessionCount:$sessionCount")
        ReportManager.reportSessionFirstLoad(cost, sessionCount)
    }

    private fun reportLoadTooLong(timeCost: Long, firstLoad: Boolean) = userScope.launch {
        val sessionCount = sessionList.value.size
        logMessage(
            TAG,
            "loadSession cost too long timeCost:$timeCost,sessionCount:$sessionCount"
        )
        ReportManager.reportSessionLoadTooLong(timeCost, sessionCount, firstLoad)
    }

    private var loadStartTime = 0L
    private fun reportSessionLoadFreq() {
        val currentTime = System.currentTimeMillis()
        // Seconds since the first load finished, divided by all loads including the first: 120 s
        // over 20 loads gives freq 6.0.
        val time = (currentTime - loadStartTime) / 1000
        val freq = time.toDouble() / loadCount
        logMessage(TAG, "reportSessionLoadFreq time:$time,freq:$freq,loadTime:${loadCount}")
        ReportManager.reportSessionLoadFreq(loadCount, freq, time)
    }

    private var loadJob: Job? = null
    private var loadCount = 0L
    /**
     * Example: a first load taking 1500 ms sets loadedFlow, reports the first cost, and also
     * reports too-long with firstLoad true, because wasFirstLoad was captured before the reset.
     */
    private fun recordLoadTime(time: Long) {
        val current = System.currentTimeMillis()
        val cost = current - time
        loadCount++
        val wasFirstLoad = firstLoad
        if (firstLoad) {
            loadedFlow.update { true }
            firstLoad = false
            reportFirstCost(cost)
            loadStartTime = System.currentTimeMillis()
        }
        if (cost > 1000) {
            reportLoadTooLong(cost, wasFirstLoad)
        }
        // Runs on every tenth completed load.
        if (loadCount % 10L == 0L) {
            reportSessionLoadFreq()
        }
    }

    /**
     * A null result from fetchAnchorInfo leaves both storage and the in-memory list unchanged.
     */
    private suspend fun updateContactBean(uid: String) {
        fetchAnchorInfo(uid)?.let {
            ImApi.getInstance().updateContactFromAuthorFull(it)
            refreshSessionItem(uid)
        }
    }

    private fun refreshSessionItem(uid: String) {
        Trace.beginSection("Im-User-check")
        // An existing session for the uid is replaced by the fresh copy from ImApi2; otherwise the
        // contact is appended from ContactManager unless it belongs to system notices.
        val item = sessionList.value.firstOrNull { it.contactBean?.userid == uid }
        val id = item?.contactBean?.id
        if (id != null) {
            // If ImApi2 has no session for that id, the list is left unchanged.
            ImApi2.findSessionById(id)?.let { item ->
                sessionList.update { sessionList ->
                    sessionList.map {
                        if (it.contactBean?.id == id) {
                            item
                        } else {
                            it
                        }
                    }
                }
            }
        } else {
            ContactManager.getInstance().findContactByUserId(uid)?.let { contact ->
                if (!contact.showInSystemNotice()) {
                    sessionList.update {
                        // Appended at the end with no check for an existing entry.
                        it + contact.toMessageContactBean()
                    }
                }
            }
        }
        // Both branches reach this line, so the trace section is always closed.
        Trace.endSection()
    }

    // Fetches author info one uid at a time for sessions whose contact has no "other" data yet
    private fun checkSessionAuthor() {
        // The double negation keeps sessions whose contact "other" is null or empty.
        val uidRequesting = MutableStateFlow<Set<String>>(emptySet())
        userScope.launch {
            sessionList.collect {
                val uids = it
                    .filterNot { bean -> !bean.contactBean?.other.isNullOrEmpty() }
                    .mapNotNull { bean -> bean.contactBean?.userid }.toSet()
                uidRequesting.update { uids }
            }
        }
        // Pending uids are requested minus already tried; each pass fetches one, marks it tried,
        // and that change feeds combine again. The delay paces the loop to about one fetch per
        // second, or a 5 s pause once nothing is pending.
        userScope.launch {
            uidRequesting
                .combine(authorUids) { uidRequest, uidTried -> uidRequest - uidTried }
                .distinctUntilChanged().collect { wait ->
                    val setSize = authorUids.value.size
                    val requestSize = uidRequesting.value.size
                    val remainSize = wait.size
                    // Logs only when the tried count is a multiple of ten, including zero.
                    if (authorUids.value.size % 10 == 0) {
                        logMessage(TAG, "uidTried size:$setSize,requestSize:$requestSize,remainSize:$remainSize")
                    }
                    val uid = wait.firstOrNull()
                    uid?.let {
                        updateContactBean(uid)
                        // The uid is marked tried whether or not the fetch returned data, so it is
                        // not fetched again until the scope ends.
                        launch { authorUids.update { set -> set + uid } }
                    } ?: run {
                        logMessage(TAG, "complete author info")
                    }
                    delay(if (uid == null) 5000L else 1000L)
                }
        }
    }


    /**
     * The parameter shadows the userScope field; init2 passes that same field.
     */
    private fun combineAndRun(userScope: CoroutineScope) {
        userScope.launch {
            combine(
                sessionList,
                historyUids,
                statusMap,
                changeVersion
            ) { messageBeans, historyWatchSet, chatUserStatusMap, v ->
                buildString { append("sortVersion:$v") }
                messageBeans.map { messageBean ->
                    val uid = messageBean.contactBean?.userid
                    // Status comes from the online map and history membership from the
                    // watch-history set, both keyed by the contact's uid.
                    val status = chatUserStatusMap.getStatus(uid)
                    val extra = ImSessionExtra(
                        status,
                        historyWatchSet.contains(uid)
                    )
                    ImSessionItem(messageBean, extra)
                }
            }.asSessionList()
                .collect {
                    // With one replay slot and DROP_OLDEST, emit never suspends.
                    sessionFlow.emit(it)
                }
        }
    }

    /**
     * While a load is active, further requests return at once instead of queueing, so a change
     * arriving mid-load needs a later callback to be picked up.
     */
    fun loadAllUser() {
        val loadingNow = loadJob?.isActive ?: false
        if (loadingNow) {
            return
        }
        loadJob = userScope.launch {
            val start = System.currentTimeMillis()
            reloadSync()
            recordLoadTime(start)
        }
    }

    /**
     * Runs on the caller's thread; the local name shadows the field, hence the qualified this.
     */
    fun reloadSync() {
        val sessionList = ImApi2.findAllSessions()
        logMessage(TAG, "reloadSync size:${sessionList.size}")
        this@UserSessionManager.sessionList.update { sessionList }
    }


    /**
     * Only bumps changeVersion so the current data is re-emitted, and only when an equal bean is
     * already in the list.
     */
    fun incrementUnreadIfPresent(sessionItem: ImSessionItem): Boolean {
        if (sessionList.value.contains(sessionItem.messageContactBean)) {
            changeVersion.update {
                it + 1L
            }
            return true
        }
        return false
    }

    fun refreshSession(uid: String) {
        refreshSessionItem(uid)
    }

    fun updateContact(contactBean: ContactBean) {
        // Appends even if a session for the same uid exists.
        sessionList.update { it + contactBean.toMessageContactBean() }
    }

    fun containsUid(uid: String): Boolean {
        sessionList.value.forEach {
            val targetUid = it.contactBean?.userid
            if (targetUid == uid) {
                return true
            }
        }
        return false
    }

    /**
     * Blocks the calling thread until sessionFlow has a value; after the first emission the
     * replayed latest list returns at once.
     */
    fun currentAll(): SessionItemList {
        return runBlocking {
            sessionFlow.first()
        }
    }

    /**
     * Sessions with a null uid are never removed. The result compares sessions removed with
     * distinct uids: uids {a, b} against a list holding a twice and no b removes 2 and returns
     * true.
     */
    fun removeSessions(sessionItems: Collection<ImSessionItem>): Boolean {
        val set = sessionItems.mapNotNull { it.contactBean?.userid }.toSet()
        if (set.isEmpty()) return false
        val current = sessionList.value
        val removeList = current.filter {
            val uid = it.contactBean?.userid
            !set.contains(uid)
        }
        sessionList.update { removeList }
        return current.size - removeList.size == set.size
    }


    /**
     * These initializers run after the init block above, so earlier initializers must not read
     * them; they are only used from functions called after construction.
     */
    private val onLineHelper = OnLineHelper()
    private val statusMap = onLineHelper.statusFlow

    /**
     * Uids whose author info has already been requested.
     */
    private val authorUids = MutableStateFlow<Set<String>>(emptySet())

    private val msgChangeCallback = object : OnMsgChangeCallBack {
        override fun onMsgChanged() {
            loadAllUser()
        }
    }

    /**
     * Each call loads, registers the callback and launches new collectors, so it is meant to run
     * once per scope.
     */
    fun init2() {
        logMessage(TAG, "init() called")
        loadAllUser()
        ImMsgChangeWatcher.addCallback(msgChangeCallback)
        userScope.coroutineContext[Job]?.invokeOnCompletion {
            ImMsgChangeWatcher.removeCallback(msgChangeCallback)
            authorUids.update { emptySet() }
        }
        checkSessionAuthor()
        combineAndRun(userScope)
    }


    fun fetchOnlineStatus(uidList: List<String>) {
        // Results arrive through statusFlow, which combineAndRun already joins into sessionFlow.
        onLineHelper.refreshChatUserStatus(uidList, userScope, shouldCheckOnLine)
    }

    companion object {
        private const val TAG = "UserSessionManager"
    }
}
