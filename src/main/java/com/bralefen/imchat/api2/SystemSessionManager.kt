/*
 * Holds one user's system sessions in sessionsFlow: up to four built-in entries built by ImApi,
 * then system and official contacts. reloadSessions loads the list in userScope, sets loadingFlow
 * to true when done, and registers with ImMsgChangeWatcher so each later message change reloads it
 * again. The read-marking methods, contact changes and refreshIfContained rebuild or patch the
 * same list. When the Job of userScope completes, the watcher callback is removed and the list is
 * emptied.
 */
package com.bralefen.imchat.api2

import com.engine.logfile.LogManagerLite
import com.bralefen.imchat.api.ContactManager
import com.bralefen.imchat.api.ImApi
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.main.message.chatlist.MessageContactBean
import com.bralefen.main.message.chatlist.MessageUnReadDotBean
import com.bralefen.main.message.data.PushDataManager
import com.bralefen.manager.EventBusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Every load and update coroutine is launched in userScope, so its lifetime bounds this manager's
 * work.
 */
class SystemSessionManager(
    private val userScope: CoroutineScope /* 用户会话协程作用域 */
) {

    /* 获取imapi */
    private val imApi = ImApi.getInstance()

    /* 系统会话是否已加载 */
    val loadingFlow = MutableStateFlow(false)
    /* 系统会话 */
    val sessionsFlow = MutableStateFlow<List<MessageContactBean>>(emptyList())

    /**
     * Reloads after each message change without touching loadingFlow.
     */
    private val msgChangeCallback = object : OnMsgChangeCallBack {
        override fun onMsgChanged() {
            loadSystemSession()
        }
    }

    init {
        // Runs on both normal completion and cancellation; if the scope has no Job, no cleanup is
        // ever registered.
        userScope.coroutineContext[Job]?.invokeOnCompletion {
            onScopeCancelled()
        }
    }

    private fun onScopeCancelled() {
        // Removing the callback stops further reloads from being launched into the finished scope,
        // and clearing the list keeps collectors from showing the previous user's sessions.
        ImMsgChangeWatcher.removeCallback(msgChangeCallback)
        sessionsFlow.value = emptyList()
    }

    /**
     * Looks up the session by userid. A match with a contact id is replaced by the result of
     * ImApi2.findSessionById. With no match, the contact is appended only if showInSystemNotice is
     * true.
     */
    private fun checkContactChanged(uid: String): Job {
        return userScope.launch {
            val item = sessionsFlow.value.find { it.contactBean?.userid == uid }
            val id = item?.contactBean?.id
            // A null id covers both "no entry for this uid" and "entry whose contact has no id",
            // and both take the append path.
            if (id != null) {
                val session = ImApi2.findSessionById(id)
                // A null lookup result leaves the list unchanged.
                if (session != null) {
                    sessionsFlow.update { items ->
                        items.map { cur ->
                            if (cur.contactBean?.id == id) {
                                session
                            } else {
                                cur
                            }
                        }
                    }
                }
            } else {
                val contact = ContactManager.getInstance().findContactByUserId(uid)
                if (contact != null && contact.showInSystemNotice()) {
                    val session = contact.toMessageContactBean()
                    sessionsFlow.update { items -> items + session }
                }
            }
        }
    }

    /**
     * Each getter builds a fresh bean on every access. When a stick object exists, missing keys
     * fall back to false and 0 through optBoolean and optLong.
     */
    private val lastChatBean: MessageContactBean?
        /* 最新动态会话 */
        get() {
            val bean = imApi.buildDynamicContact()
            if (bean != null) {
                val array = imApi.dynamicStick
                if (array != null) {
                    bean.isStick = array.optBoolean("stick")
                    bean.stickTime = array.optLong("stickTime")
                }
            }
            return bean
        }

    private val lastOfficeBean: MessageContactBean?
        /* 官方动态会话 */
        get() {
            val bean = imApi.buildOfficialContact()
            if (bean != null) {
                val array = imApi.officeStick
                if (array != null) {
                    bean.isStick = array.optBoolean("stick")
                    bean.stickTime = array.optLong("stickTime")
                }
                LogManagerLite.getInstance()
                    .d("findlastbean--lastOfficialtype: " + bean.type + " lastOfficialtime: " + bean.time)
            }
            return bean
        }

    private val lastSecretaryBean: MessageContactBean?
        /* 打招呼小秘书会话 */
        get() {
            val bean = imApi.buildSayHelloContact();
            if (bean != null) {
                val array = imApi.sayHelloStick
                if (array != null) {
                    bean.isStick = array.optBoolean("stick")
                    bean.stickTime = array.optLong("stickTime")
                }
            }
            return bean
        }

    /**
     * Built from buildSecretaryContact, with stick values read from the static
     * ImApi.getSecretaryStick.
     */
    private val lastDynamicBean: MessageContactBean?
        /* 直播动态小秘书会话 */
        get() {
            val bean = imApi.buildSecretaryContact();
            if (bean != null) {
                val array = ImApi.getSecretaryStick();
                if (array != null) {
                    bean.isStick = array.optBoolean("stick")
                    bean.stickTime = array.optLong("stickTime")
                }
            }
            return bean;
        }

    /* 获取显示系统会话的系统会话 */
    fun getSystemNoticeContacts(): List<MessageContactBean> {
        // Entries with a null contactBean are dropped along with those that fail
        // showInSystemNotice.
        return sessionsFlow.value
            .filter { it.contactBean?.showInSystemNotice() == true }
    }

    /* 重新载入系统会话数据 */
    private fun loadSystemSession(markLoaded: Boolean = false): Job {
        // loadingFlow becomes true only after the refresh has finished, and nothing here sets it
        // back to false.
        return userScope.launch {
            /* 重新载入系统会话 */
            refreshSessions(true/*重载系统会话数据*/)
            if (markLoaded) {
                /* 同步系统会话加载状态 */
                loadingFlow.value = true
            }
        }
    }

    /* 获取所有系统会话联系人 */
    private fun loadAllContacts(): List<MessageContactBean> {
        // A null result yields an empty list, and null elements are skipped.
        return ContactManager
            .getInstance()
            .findSystemAndOfficialContacts()?.filterNotNull()?.map { it.toMessageContactBean() } ?: emptyList()
    }

    /* 在用户会话协程中运行 */
    private fun runOnUserScope(block: suspend () -> Unit): Job? {
        // Returns null without running the block once the scope is no longer active.
        return if (userScope.isActive) {
            userScope.launch(block = { block.invoke() })
        } else {
            null
        }
    }

    fun addOrUpdateContact(contactBean: ContactBean) {
        // Replaces the entry with the same contact id, or appends when there is none.
        val session = contactBean.toMessageContactBean()
        val id = contactBean.id
        // update retries the block if another writer changes the list in between, so the
        // replace-or-append decision is made against the latest value.
        sessionsFlow.update { items ->
            if (items.any { it.contactBean?.id == id }) {
                items.map { if (it.contactBean?.id == id) session else it }
            } else {
                items + session
            }
        }
    }

    fun hasSessionWithUid(uid: String): Boolean {
        return sessionsFlow.value.any { it.contactBean?.userid == uid }
    }

    /**
     * Drops entries whose contact is null or whose userid is null or empty.
     */
    fun getValidSessions(): List<MessageContactBean> {
        return sessionsFlow.value
            .filter { !it.contactBean?.userid.isNullOrEmpty() }
    }

    fun reloadSessions() {
        loadSystemSession(true)
        /* 监听消息变化 */
        ImMsgChangeWatcher.addCallback(msgChangeCallback)
    }

    fun refreshSessions(reloadContact: Boolean = true) {
        // The order is fixed: dynamic, chat, say-hello, then official, with null beans skipped.
        val sessions = listOfNotNull(
            lastDynamicBean,
            lastChatBean,
            lastSecretaryBean,
            lastOfficeBean,
        )
        // With reloadContact false, the current notice contacts are reused. For example, if 2
        // contacts follow the built-ins and only 1 passes showInSystemNotice, the result is the
        // fresh built-ins plus that 1.
        sessionsFlow.value = sessions + if (reloadContact) {
            loadAllContacts()
        } else {
            getSystemNoticeContacts()
        }
    }

    fun refreshIfContained(sessionItem: ImSessionItem): Boolean {
        // The check relies on MessageContactBean equality against the current list.
        val contains = sessionsFlow.value
            .contains(sessionItem.messageContactBean);
        if (contains) {
           // Contacts are reloaded from ContactManager only when the item carries a contactBean.
           refreshSessions(sessionItem.messageContactBean.contactBean != null)
        }
        return contains
    }

    fun setReadDynamicMessage(dynamicType: Int): Job? {
        // Marks the item read, posts an unread-dot event with false, then rebuilds the built-in
        // entries so they reflect the new state.
        return runOnUserScope {
            PushDataManager.getInstance().markDynamicMessageRead(dynamicType)
            EventBusManager.getInstance().getEventBus().post(MessageUnReadDotBean(false))
            refreshSessions(reloadContact = false)
        }
    }

    fun setReadOfficeMessage(): Job? {
        return runOnUserScope {
            PushDataManager.getInstance().markOfficeMessageRead()
            EventBusManager.getInstance().getEventBus().post(MessageUnReadDotBean(false))
            refreshSessions(reloadContact = false)
        }
    }

    fun setReadSecretaryMessage(): Job? {
        return runOnUserScope {
            PushDataManager.getInstance().markSecretaryMessageRead()
            EventBusManager.getInstance().getEventBus().post(MessageUnReadDotBean(false))
            refreshSessions(reloadContact = false)
        }
    }

    fun onContactChanged(uid: String) {
        checkContactChanged(uid)
    }
}
