package com.bralefen.me

import com.bralefen.user.UserUtils
import com.bralefen.user.UserUtilsLite

/** A verified user's editor of the verified description (the "my info" page's name and signature rows, request 1002). */
class ModifyVerifiedActivity : ModifyUserFieldActivity() {
    override val pageTitle = "修改认证信息"
    override val field = "verified_credentials"
    override fun currentValue(): String = UserUtilsLite.getVerifiedCredentials()
    override fun stored(value: String) = UserUtils.setVerifiedCredentials(value)
}
