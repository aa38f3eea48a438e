package com.bralefen.user.net

/**
 * What an activation asked with, handed to ActiveListener: the login source ("mobile" or a
 * platform), the mobile's rid with its region and region code, the login type (1: the account takes
 * the place of the current one) and whether the stored login is cleared first.
 */
data class UserRequestActiveParams(
    val source: String? = null,
    val rid: String? = null,
    val mbregion: String? = null,
    val mbcode: String? = null,
    val loginType: Int = 0,
    val isCleanLoginInfo: Boolean = false
)
