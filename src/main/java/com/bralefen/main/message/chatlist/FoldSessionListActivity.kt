package com.bralefen.main.message.chatlist

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The folded sessions page that the chat list's fold rows (types 14 to 16) open: its title bar.
 */
class FoldSessionListActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "折叠消息")
        setContentView(root)
    }
}
