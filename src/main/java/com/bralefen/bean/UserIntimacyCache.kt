package com.bralefen.bean

import java.util.HashMap

class UserIntimacyCache {
    companion object {
        const val TAG = "UserPool"
        val INSTANCE: UserIntimacyCache by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UserIntimacyCache()
        }
    }

    var userIntimacyMap = HashMap<String, String>()
    var levelMap = HashMap<String, String>()
    /**
     * Each map is replaced only when its source is non-null; a null list or level_enum keeps the
     * previous entries.
     */
    fun setUserIntimacy(userIntimacy: UserIntimacy) {
        userIntimacy.list?.let {
            userIntimacyMap.clear()
            userIntimacyMap.putAll(it)
        }
        userIntimacy.extend?.apply {
            level_enum?.let {
                levelMap.clear()
                levelMap.putAll(it)
            }
        }
    }

    /** The icon of the intimacy level that the current user has with [bean]'s user, null when none. */
    fun getIntimacyIconUrl(bean: AuchorBean): String? = userIntimacyMap[bean.uid]?.let { levelMap[it] }
}
