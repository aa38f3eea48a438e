package com.bralefen.me.realname

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.FragmentActivity
import com.bralefen.user.UserUtilsLite

/** The user's real-name verification, once passed (the "my info" page's real-name row): [RealNameDetailView]. */
class RealNameDetailActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = ComposeView(this)
        view.setContent {
            RealNameDetailView(
                nick = UserUtilsLite.getUserNickname(),
                avatar = UserUtilsLite.getUserAvatar(),
                realName = UserUtilsLite.getVerifiedRealName(),
                idCard = "",
                onBackClick = { finish() }
            )
        }
        setContentView(view)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, RealNameDetailActivity::class.java))
        }
    }
}
