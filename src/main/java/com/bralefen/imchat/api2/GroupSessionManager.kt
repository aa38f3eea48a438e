/*
 * Keeps the current message contacts for one user scope and exposes them two ways: type 7 entries
 * as a plain flow, and type 8 entries converted to ImSessionItem and shared. start initializes and
 * logs in to QChatProxy, then prepareGroup loads the list once, registers the conversation and
 * group-control listeners, and sets prepared. Listener callbacks, refresh and resortIfPresent all
 * reload the whole list through updateSession. When the scope's Job completes, release empties the
 * list and unregisters both listeners.
 */
package com.bralefen.imchat.api2

import android.app.Application
import com.engine.logfile.logMessage
import com.bralefen.base.BaseApplication
import com.bralefen.main.message.chatlist.MessageContactBean
import com.bralefen.qchatkit.QChatProxy
import com.bralefen.user.UserUtilsLite
import com.qihoo.qchat.conversation.ConversationChangedListener
import com.qihoo.qchatkit.agent.QChatKitAgent
import com.qihoo.qchatkit.manager.GroupManagerController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn

class GroupSessionManager(userScope: CoroutineScope) {

    companion object;

    private val scope = userScope

    private val prepared = MutableStateFlow(false)

    init {
        // If the scope has no Job, no completion hook is installed and release never runs.
        scope.coroutineContext[Job]?.invokeOnCompletion { throwable ->
            release(throwable)
        }
    }

    private val contacts = MutableStateFlow<List<MessageContactBean>>(emptyList())

    val contactsFlow: Flow<List<MessageContactBean>> = contacts.map {
        it.filter {
            it.type == 7
        }
    }

    /**
     * Eagerly with replay 1 starts collecting at once, so new subscribers first get the latest
     * list, beginning with the empty initial value.
     */
    val sessionItems: SharedFlow<SessionItemList> = contacts.map {
        it.filter {
            it.type == 8
        }
    }.mapList {
        it.toSessionItem()
    }.asSessionList().shareIn(scope, SharingStarted.Eagerly, 1)

    private val conversationListener =
        ConversationChangedListener { conversationId ->
            logMessage("GroupSessionManager", "conversationChange called")
            // Each change launches its own full reload, so with overlapping reloads the last one
            // to finish sets contacts.
            scope.launch {
                updateSession()
            }
        }

    private val controlListener = object : GroupManagerController.GroupControlListener {
        override fun onWelcome() {

        }

        override fun onBurst() {

        }

        // Of the four callbacks, only clearHistory triggers a reload.
        override fun clearHistory() {
            scope.launch {
                updateSession()
            }
        }

        override fun onAskQuestion(uid: String?, nickname: String?) {

        }
    }


    /**
     * Reads the current snapshot; entries without a conversationBean are skipped, so the result
     * can be shorter than the count of type 8 entries.
     */
    fun getGroupIds(): List<Long> {
        return contacts.value.filter {
            it.type == 8
        }.mapNotNull {
            it.conversationBean?.conversationId
        }.toList()
    }


    fun getChannelIds(): List<Long> {
        return contacts.value.filter {
            it.type == 7
        }.mapNotNull {
            it.conversationBean?.conversationId
        }.toList()
    }


    /**
     * Returns the mutable flow itself, so callers can also write to it.
     */
    fun getPreparedState(): MutableStateFlow<Boolean> {
        return prepared
    }

    private fun release(throwable: Throwable?) {
        contacts.value = emptyList()
        QChatKitAgent.unregistConversationChangedListener(conversationListener)
        GroupManagerController.InstanceHolder.groupManagerController.unRegisterListener(controlListener)
    }

    private fun MessageContactBean.toSessionItem(): ImSessionItem {
        return ImSessionItem(this)
    }


    private suspend fun updateSession() {
        val allSession = loadContactBeans()
        logMessage("GroupSessionManager", "update Session called,allSessionSize:" + allSession.size)
        contacts.value = allSession
    }


    fun start() {
        if (!QChatProxy.instance.isInitialized()) {
            (BaseApplication.getContext() as? Application)?.let {
                QChatProxy.instance.init(it)
            }
        }
        QChatProxy.instance.login(UserUtilsLite.getUid())
        prepareGroup()
    }


    /**
     * 加载会话列表并注册监听，完成后标记为已准备
     */
    fun prepareGroup() {
        // The listeners are registered only after the first load finishes, and prepared becomes
        // true only after both registrations.
        scope.launch {
            updateSession()
            QChatKitAgent.registConversationChangedListener(conversationListener)
            GroupManagerController.InstanceHolder.groupManagerController.registerListener(controlListener)
            prepared.value = true
        }
    }

    suspend fun refresh() {
        updateSession()
    }

    suspend fun resortIfPresent(sessionItem: ImSessionItem): Boolean {
        // Matches by MessageContactBean equality against the current list; if there is no match,
        // it returns false without reloading.
        if (!contacts.value.contains(sessionItem.messageContactBean)) {
            return false
        }
        // Returns true after the reload even if the reloaded list no longer contains the item.
        updateSession()
        return true
    }

}
