package com.bralefen.imgift.manager.exp

import com.bralefen.user.UserUtilsLite

/**
 * The user's experience table for the gift panel's exp indicator and popup: [expConfig] holds the
 * exp at which each level starts (index 0 is level 1), [userExp] the user's exp once known. Both
 * stay null until set, and the exp views stay off while either is null.
 */
class ExpFacade private constructor() {

    companion object {
        @JvmStatic
        val instance = ExpFacade()
    }

    @JvmField
    var expConfig: List<Long>? = null

    @JvmField
    var userExp: Long? = null

    private fun levelStart(level: Int): Long {
        val config = expConfig ?: return 0
        return config.getOrElse(level - 1) { config.lastOrNull() ?: 0 }
    }

    /** The exp at which the user's level starts. */
    fun getLevelMinExp(): Long = levelStart(UserUtilsLite.getUserLevel())

    /** The exp at which the next level starts (the last level's start at the top level). */
    fun getLevelMaxExp(): Long = levelStart(UserUtilsLite.getUserLevel() + 1)

    fun isMaxLevel(): Boolean = UserUtilsLite.getUserLevel() >= (expConfig?.size ?: 0)

    fun getExpToNextLevel(): Long = (getLevelMaxExp() - UserUtilsLite.getUserExp()).coerceAtLeast(0)

    /** The highest level whose start the exp has reached (level 1 below every start). */
    fun getLevelForExp(exp: Long): Int {
        val config = expConfig ?: return UserUtilsLite.getUserLevel()
        return config.indexOfLast { exp >= it }.coerceAtLeast(0) + 1
    }

    fun getExpSuffix(exp: Int): String = "经验"
}
