package com.bralefen.main.message

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The accost messages page that the chat list's accost row opens: its title bar.
 */
class AccostMessageActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "搭讪消息")
        setContentView(root)
    }
}
