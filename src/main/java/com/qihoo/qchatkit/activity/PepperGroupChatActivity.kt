package com.qihoo.qchatkit.activity

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The group chat page that a group row opens (chat_id, group_type extras): its title bar.
 */
class PepperGroupChatActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "群聊")
        setContentView(root)
    }
}
