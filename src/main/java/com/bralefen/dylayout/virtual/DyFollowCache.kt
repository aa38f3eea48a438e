package com.bralefen.dylayout.virtual

import java.util.concurrent.ConcurrentHashMap

/** The follow states a layout has learnt, by user id; null for a user it knows nothing of. */
class DyFollowCache {
    private val states = ConcurrentHashMap<String, Boolean>()

    fun getFollowState(uid: String): Boolean? = states[uid]

    fun setFollowState(uid: String, follow: Boolean) {
        states[uid] = follow
    }
}
