/*
 * An in-memory, process-wide store of member lists keyed by group id. putMembers replaces any
 * earlier list, and clearMembers removes and returns it.
 */
package com.qihoo.qchatkit.activity

import com.qihoo.qchat.model.QHGroupMember

object GroupMemberContainer {

    private val map = HashMap<Long, List<QHGroupMember>>()

    fun getMembers(groupId: Long): List<QHGroupMember>? = map[groupId]

    fun clearMembers(groupId: Long): List<QHGroupMember>? = map.remove(groupId)

    fun putMembers(groupId: Long, members: List<QHGroupMember>) {
        map[groupId] = members
    }
}
