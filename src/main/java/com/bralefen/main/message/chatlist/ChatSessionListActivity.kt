package com.bralefen.main.message.chatlist

import android.os.Bundle
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * The message sessions page that the me page opens: the title bar over the chat list (ChatListItemFragment, added by name).
 */
class ChatSessionListActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "消息")
        val content = FrameLayout(this)
        content.id = android.R.id.list
        root.addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        if (savedInstanceState == null) {
            try {
                val list = supportFragmentManager.fragmentFactory.instantiate(classLoader, CHAT_LIST)
                supportFragmentManager.beginTransaction().add(android.R.id.list, list).commit()
            } catch (e: Fragment.InstantiationException) {
                // the chat list is not in the build yet
            }
        }
        setContentView(root)
    }

    companion object {
        private const val CHAT_LIST = "com.bralefen.main.message.chatlist.ChatListItemFragment"
    }
}
