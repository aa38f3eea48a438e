package com.bralefen.main.message.secretary

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The secretary page that the chat list's secretary row opens: its title bar.
 */
class SecretaryActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "小秘书")
        setContentView(root)
    }
}
