package com.bralefen.home.channels.hot

/**
 * The signed-in user as the hot channel asks for it: whether someone is signed in, the uid to show
 * (null when the user has none of its own) and the account uid.
 */
interface UserService {
    fun isLogin(): Boolean

    fun getDisplayUid(): String?

    fun getUid(): String
}
