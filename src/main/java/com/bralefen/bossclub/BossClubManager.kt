package com.bralefen.bossclub

import android.content.Intent
import com.bralefen.bossclub.main.entity.page.BossClubUserInfo
import com.bralefen.env.AppEnvLite
import com.bralefen.imchat.ui.ImChatActivity

/**
 * The boss club's helpers for its member rows: the nickname as shown and the private chat with a
 * member (the chat page that a private message opens, for the member's uid).
 */
object BossClubManager {

    /** The nickname as a row shows it; none shows as empty. */
    fun formatNickname(nickname: String?): String = nickname ?: ""

    /** Whom a chat is opened with: the member's uid, none without a member. */
    fun buildChatUser(userInfo: BossClubUserInfo?): String? = userInfo?.uid

    /** Opens the private chat with that uid; nothing without one. */
    fun startChat(uid: String?) {
        if (uid.isNullOrEmpty()) {
            return
        }
        val context = AppEnvLite.getContext()
        val intent = Intent(context, ImChatActivity::class.java)
        intent.putExtra("showType", 3)
        intent.putExtra("receiverUid", uid)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
