package com.bralefen.main.message.dynamic

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The dynamics messages page that the chat list's dynamic row opens: its title bar.
 */
class DynamicActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "动态")
        setContentView(root)
    }
}
