package com.bralefen.me

import com.bralefen.user.UserUtilsLite

/** Edits the nickname (the "my info" page's nickname row, request 1004). */
class ModifyUserNickNameActivity : ModifyUserFieldActivity() {
    override val pageTitle = "修改昵称"
    override val field = "nickname"
    override fun currentValue(): String = UserUtilsLite.getUserNickname()
}
