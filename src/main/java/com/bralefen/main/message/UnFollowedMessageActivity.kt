package com.bralefen.main.message

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The messages of people not followed, that the chat list opens (its type-5 row): its title bar.
 */
class UnFollowedMessageActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "未关注人消息")
        setContentView(root)
    }
}
