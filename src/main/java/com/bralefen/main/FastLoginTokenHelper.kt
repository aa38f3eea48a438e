package com.bralefen.main

import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.user.UserUtilsLite

/**
 * The sign-in token that a link from outside the app hands over when it opens a live room
 * ("lahuoConnect"): kept in the preference of its own name until it is checked. A user who is
 * signed in keeps the account's own token, so the handed-over one is dropped; a guest's stays for
 * the sign-in screen.
 */
object FastLoginTokenHelper {
    const val KEY_FAST_LOGIN_TOKEN = "fast_login_token"

    @JvmStatic
    fun checkToken() {
        if (UserUtilsLite.isLogin()) {
            PreferenceManagerLite.putStringPref(KEY_FAST_LOGIN_TOKEN, "")
        }
    }
}
