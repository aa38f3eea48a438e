package com.bralefen.fansgroup.tasks

import android.app.Dialog
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.bralefen.bean.AuchorBean

/** How the task list opens the group's chat: as a dialog over the page, or the chat itself. */
interface GroupChatInterface {
    fun showGroupChatDialog(
        activity: FragmentActivity, type: Int, groupName: String?, memberCount: Int, rightButton: AuchorBean?,
        club_name: String?, can_apply: Boolean, can_settings: Boolean, moneycost: Int, anchorId: Long,
        authorGroupCreate: Int
    ): Dialog?

    fun openGroupChat(context: Context, anchorId: Long)

    /** The group chat chatId itself (the fans group card's mode 1); the same opening as [openGroupChat]. */
    fun openChat(context: Context, chatId: Long) = openGroupChat(context, chatId)

    /**
     * The chat chatId of the group clubId as a dialog, opened from "from"; private groups take no
     * applications, auto-approving ones let the user in at once.
     */
    fun openGroupChatDialog(
        activity: FragmentActivity, from: Int, fragmentManager: FragmentManager?, publicity: Int, groupTag: String?,
        clubId: String?, private: Boolean, autoApprove: Boolean, chatType: Int, chatId: Long, dialogWidth: Int
    ): Dialog? = showGroupChatDialog(
        activity, from, groupTag, 0, null, clubId, !private, autoApprove, 0, chatId, chatType
    )
}
