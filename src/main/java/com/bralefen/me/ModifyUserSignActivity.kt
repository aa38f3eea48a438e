package com.bralefen.me

import com.bralefen.user.UserUtils

/** Edits the signature (the "my info" page's signature row, request 1005). */
class ModifyUserSignActivity : ModifyUserFieldActivity() {
    override val pageTitle = "修改签名"
    override val field = "signature"
    override fun currentValue(): String = UserUtils.getSignature()
}
