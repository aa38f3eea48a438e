/*
 * Builds the session list shown to the user. It loads up to listThreshold contacts from
 * ContactManager, which is 1000 on Android Q and later and 500 below. When that load reaches the
 * threshold, it adds two extra queries keyed on the datetime of the last loaded entry. One fetches
 * stranger sessions, only if strangers are scarce. The other fetches up to 100 friend and followed
 * sessions. Everything is merged and converted with toMessageContactBean.
 */
package com.bralefen.imchat.api2

import android.os.Build
import androidx.tracing.Trace
import com.bralefen.imchat.api.ContactManager
import com.bralefen.imchat.bean.ContactBean
import com.bralefen.main.message.chatlist.MessageContactBean
import com.bralefen.user.UserUtilsLite

object ImApi2 {
    private val contactManager = ContactManager.getInstance()

    //会话列表threshold
    private val listThreshold = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        1000
    } else {
        500
    }

    //构造会话列表threshold对应的strange会话列表limit=listThreshold * 0.3
    private val strangeLimit = (listThreshold * 0.3).toInt()

    //determine if need to fetch strange session list  by current count list and thresholdCount
    private fun shouldFetchStrangeList(list: List<ContactBean>): Boolean {
        val strangeCount = list.count { it.isStrange }
        // debug message only, not logged
        "strangeCount count:$strangeCount"
        if (list.size >= listThreshold) {
            val strangeCount = list.count { it.isStrange }
            if (strangeCount < strangeLimit) {
                return true
            }
        }
        return false
    }

    /**
     * Runs up to three ContactManager queries on the calling thread. The traced section covers the
     * queries but not the merge and conversion at the end.
     */
    fun findAllSessions(): List<MessageContactBean> {
        Trace.beginSection("findAllUserSession")
        //find all users
        val startTime = System.currentTimeMillis()
        val allUserSession = contactManager.findAllUser(true, listThreshold)
        val allUserCount = allUserSession.size
        val cost = System.currentTimeMillis() - startTime
        // debug message only, not logged
        "allUserSession size $allUserCount,cost:$cost"
        val strangeList = if (shouldFetchStrangeList(allUserSession)) {
            // The list is non-empty here because its size reached the threshold, but the last
            // entry's datetime can still be null. In that case the stranger query is skipped.
            val earliestTs = allUserSession.lastOrNull()?.datetime
            if (earliestTs != null) {
                val startTime1 = System.currentTimeMillis()
                val findStrangers =
                    contactManager.findStranger(UserUtilsLite.getUserId(), earliestTs, strangeLimit)
                        ?: emptyList()
                    val cost1 = System.currentTimeMillis() - startTime1
                // debug message only, not logged
                "strangeList cost:$cost1"
                findStrangers
            } else {
                emptyList()
            }
        } else {
            emptyList()
        }

        // Depends only on the list being full, not on the stranger count. Its cap of 100 is fixed
        // and does not scale with listThreshold.
        val extraFind = if (allUserSession.size >= listThreshold) {
            val earliestTs = allUserSession.lastOrNull()?.datetime
            if (earliestTs != null) {
                val startTime1 = System.currentTimeMillis()
                val findFriendsAndFollowed =
                    contactManager.findFriendAndFollow(UserUtilsLite.getUserId(), earliestTs, 100)
                        ?: emptyList()
                    val cost1 = System.currentTimeMillis() - startTime1
                // debug message only, not logged
                "extraFind cost:$cost1"
                findFriendsAndFollowed
            } else {
                emptyList()
            }
        } else {
            emptyList()
        }
        Trace.endSection()
        // distinctBy covers only the extra and stranger lists. On a shared id the friend or
        // followed entry is kept because it comes first. The entries from allUserSession stay
        // unfiltered and come first in the result.
        val allContactMap = allUserSession + (extraFind + strangeList).distinctBy { it.id }
        return allContactMap.map { it.toMessageContactBean() }
    }

    /**
     * Returns null when ContactManager has no contact with this id.
     */
    fun findSessionById(id: Int): MessageContactBean? {
        return ContactManager.getInstance().findContactById(id)?.toMessageContactBean()
    }
}
