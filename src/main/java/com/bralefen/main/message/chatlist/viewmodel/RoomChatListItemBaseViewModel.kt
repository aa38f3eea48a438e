/*
 * Moves the session whose contact user id equals the uid of the listener's AuchorBean to the front
 * of the list. filterSessionItems asks findCurrentAuchorItem for that session and returns the
 * input unchanged when none is found. setListener must be called first, since without a listener
 * or a non-empty uid no session is moved.
 */
package com.bralefen.main.message.chatlist.viewmodel

import android.app.Application
import android.text.TextUtils
import com.bralefen.bean.AuchorBean
import com.bralefen.imchat.api2.ImSessionItem
import com.bralefen.main.message.chatlist.ChatListItemViewModel

/**
 * 将当前主播的会话置顶
 */
open class RoomChatListItemBaseViewModel(app: Application, type: Int) : ChatListItemViewModel(app, type) {

    private var listener: ChatListViewModelListener? = null

    fun setListener(l: ChatListViewModelListener?) {
        listener = l
    }

    override fun filterSessionItems(sessionItemList: List<ImSessionItem>): List<ImSessionItem> {
        val auchorItem = findCurrentAuchorItem(sessionItemList)
        val mutableList =
            auchorItem?.let { sessionItemList.toMutableList().apply { this.remove(it);this.add(0, it) } }
        return mutableList ?: sessionItemList
    }

    protected fun findCurrentAuchorItem(sessionItemList: List<ImSessionItem>): ImSessionItem? {
        val uid = listener?.getAuchorBean()?.uid
        // A null or empty uid means no session is moved.
        if (uid.isNullOrEmpty()) {
            return null
        }
        for (session in sessionItemList) {
            val userid = session.contactBean?.userid
            // Sessions with a null or empty user id never match, and the first match in list order
            // wins.
            if (!userid.isNullOrEmpty() && TextUtils.equals(uid, userid)) {
                return session
            }
        }
        return null
    }

    interface ChatListViewModelListener {
        fun getAuchorBean(): AuchorBean?
    }
}
