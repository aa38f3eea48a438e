package com.bralefen.utils.cache

import com.bralefen.bean.AuchorBean
import com.bralefen.proom.bean.ProomUser
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The shared pool of the current room's people: the audience list of the room (refresh) and the
 * party room's seated users (setUsers, saveSortList). Every change is told to the registered
 * listeners with the audience list as it is then.
 */
class AuchorPool private constructor() {

    /** Told when the pool's lists change. */
    interface IResultChange {
        fun onResultChange(mList: List<AuchorBean>)
    }

    private val audience = CopyOnWriteArrayList<AuchorBean>()
    private val users = CopyOnWriteArrayList<ProomUser>()
    private val listeners = CopyOnWriteArrayList<IResultChange>()

    /** The seated users in the server's order (by sort), or null before any arrived. */
    var sortedUsers: List<ProomUser>? = null
        private set

    /** The host of the party room among the seated users. */
    val mainUser: ProomUser?
        get() = users.firstOrNull { it.isHostRole() }

    /** Replaces the audience list. */
    fun refresh(list: List<AuchorBean>?) {
        audience.clear()
        list?.filterNotNullTo(audience)
        notifyChange()
    }

    /** The audience list, or null when it is empty. */
    fun getUserList(): List<AuchorBean>? = if (audience.isEmpty()) null else ArrayList(audience)

    /** How many people the pool holds: the audience and the seated users who are not in it. */
    fun getPersonNum(): Int {
        val uids = audience.mapNotNull { it.uid }.toHashSet()
        return audience.size + users.count { it.getUserId() !in uids }
    }

    /** Replaces the seated users. */
    fun setUsers(list: List<ProomUser?>?) {
        users.clear()
        list?.filterNotNullTo(users)
        notifyChange()
    }

    /** Stores the seated users sorted by their sort value (users without one go last). */
    fun saveSortList(list: List<ProomUser?>?) {
        sortedUsers = list?.filterNotNull()?.sortedBy { it.sort ?: Int.MAX_VALUE }
        notifyChange()
    }

    /** The seated users with these uids, in the order of the uids; null when none is seated. */
    fun getProomUsers(uids: List<String?>?): List<ProomUser>? {
        if (uids.isNullOrEmpty()) {
            return null
        }
        val result = uids.mapNotNull { uid -> users.firstOrNull { uid != null && it.sameUser(uid) } }
        return result.ifEmpty { null }
    }

    /**
     * The given users in the order of the stored sort list (matched by uid); users that are not
     * in it follow in their own order. Without a sort list the users are returned as given.
     */
    fun sortBySortList(list: List<ProomUser>?): List<ProomUser>? {
        val sorted = sortedUsers ?: return list
        list ?: return null
        val order = sorted.mapIndexedNotNull { i, u -> u.getUserId()?.let { it to i } }.toMap()
        return list.sortedBy { order[it.getUserId()] ?: Int.MAX_VALUE }
    }

    fun registerResultChange(listener: IResultChange) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun unregisterResultChange(listener: IResultChange) {
        listeners.remove(listener)
    }

    /** Makes the listener the only one. */
    fun setResultChangeListener(listener: IResultChange?) {
        listeners.clear()
        listener?.let { listeners.add(it) }
    }

    /** Drops all people and the sort list (listeners stay). */
    fun clear() {
        audience.clear()
        users.clear()
        sortedUsers = null
        notifyChange()
    }

    private fun notifyChange() {
        val snapshot: List<AuchorBean> = ArrayList(audience)
        listeners.forEach { it.onResultChange(snapshot) }
    }

    companion object {
        @get:JvmName("instance")
        val instance: AuchorPool by lazy { AuchorPool() }

        @JvmStatic
        fun getInstance(): AuchorPool = instance
    }
}
