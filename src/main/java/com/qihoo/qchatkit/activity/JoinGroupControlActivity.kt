package com.qihoo.qchatkit.activity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The group join notices page that the chat list's group notice row opens: its title bar.
 */
class JoinGroupControlActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "群通知")
        setContentView(root)
    }
}
