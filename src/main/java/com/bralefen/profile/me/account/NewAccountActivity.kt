package com.bralefen.profile.me.account

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The account page that the me page opens from its balance row: its title bar.
 */
class NewAccountActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "我的账户")
        setContentView(root)
    }
}
