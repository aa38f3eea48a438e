package com.bralefen.imchat.ui

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The official messages page that the chat list's official row opens: its title bar.
 */
class OfficalMsgActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "官方消息")
        setContentView(root)
    }
}
