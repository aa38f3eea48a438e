package com.bralefen.user.net

/**
 * What a mobile login asked with, handed to LoginResponseListener: the number with its region code,
 * the login type (1: the login takes the place of the current account) and whether the stored login
 * is cleared first.
 */
data class UserRequestLoginParams(
    val mobile: String? = null,
    val mbcode: String? = null,
    val loginType: Int = 0,
    val isCleanLoginInfo: Boolean = false
)
