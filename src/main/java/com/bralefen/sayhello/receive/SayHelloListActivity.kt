package com.bralefen.sayhello.receive

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The received say-hello list that the chat list's say-hello row opens: its title bar.
 */
class SayHelloListActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "打招呼")
        setContentView(root)
    }
}
