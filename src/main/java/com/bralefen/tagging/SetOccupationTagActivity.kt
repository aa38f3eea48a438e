package com.bralefen.tagging

import android.content.Context
import android.content.Intent
import com.bralefen.me.ModifyUserFieldActivity
import com.bralefen.user.UserUtils

/** Edits the user's occupation (the "my info" page's occupation row). */
class SetOccupationTagActivity : ModifyUserFieldActivity() {
    override val pageTitle = "职业"
    override val field = "occupation"
    override fun currentValue(): String = UserUtils.getOccupation()
    override fun stored(value: String) = UserUtils.setOccupation(value)

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, SetOccupationTagActivity::class.java))
        }
    }
}
