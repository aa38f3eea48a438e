package com.bralefen.utils.cache

import com.bralefen.bean.UserIntimacyCache
import com.bralefen.proom.bean.ProomUser
import org.json.JSONObject

/**
 * The party room's users as the room page hands them on: their names, and their intimacy with
 * the viewer (UserIntimacyCache, which the app loads at start) for the room's H5 plugin.
 */
class UserPool private constructor() {

    companion object {
        private val INSTANCE = UserPool()

        @JvmStatic
        fun getInstance(): UserPool = INSTANCE
    }

    /**
     * The intimacy of the given users in the shape the app received it: "list" holds uid to
     * intimacy level for the users that have one, "level_enum" the level names.
     */
    fun buildIntimacyJson(users: List<ProomUser>): String {
        val cache = UserIntimacyCache.INSTANCE
        val list = JSONObject()
        users.forEach { user ->
            val uid = user.uid ?: return@forEach
            cache.userIntimacyMap[uid]?.let { list.put(uid, it) }
        }
        return JSONObject()
            .put("list", list)
            .put("level_enum", JSONObject(cache.levelMap as Map<*, *>))
            .toString()
    }

    /** The users' nicknames in seat order, comma separated; users without one are left out. */
    fun getUserNames(users: List<ProomUser>): String {
        return users.mapNotNull { it.user?.nickname?.takeIf { name -> name.isNotEmpty() } }.joinToString(",")
    }
}
