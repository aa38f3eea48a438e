package com.bralefen.main.message.chatlist

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.views.titleBarPage

/**
 * The folded sessions page that the chat list's fold rows (types 14 to 16) open: its title bar,
 * and for the folded notices (type 14, the row ImSessionManager folds the notice sessions into)
 * the fold list over those sessions (RoomFoldChatListItemFragment, ChatType.noticeType), for the
 * folded group chats (type 15) the list over the group sessions (ChatType.groupChatType). No
 * first-commit line builds a type 16 row, so it keeps the title bar alone.
 */
class FoldSessionListActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = titleBarPage(this, "折叠消息")
        val content = FrameLayout(this)
        content.id = android.R.id.list
        root.addView(content, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val list = when (intent.getIntExtra("type", 0)) {
            14 -> RoomFoldChatListItemFragment()
            15 -> RoomFoldChatListItemFragment(ChatType.groupChatType)
            else -> null
        }
        if (savedInstanceState == null && list != null) {
            supportFragmentManager.beginTransaction().add(android.R.id.list, list).commit()
        }
        setContentView(root)
    }
}
