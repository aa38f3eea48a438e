package com.bralefen.user.net

/**
 * What a mobile register asked with, handed to RegisterResponseListener: the number with its region
 * and region code, the register type (1: the new account takes the place of the current one) and
 * whether the stored login is cleared first.
 */
data class UserRequestRegisterParams(
    val mobile: String? = null,
    val mbregion: String? = null,
    val mbcode: String? = null,
    val registerType: Int = 0,
    val isCleanLoginInfo: Boolean = false
)
