package com.bralefen.fansgroup.tasks

import android.app.Dialog
import androidx.fragment.app.FragmentActivity

/**
 * The group chat chatId of the anchor anchorID as a dialog of width x height over activity (the fans
 * group card's mode 2). The last dialog, if still there, is handed back in; null where none is shown.
 */
interface GroupChatDialogInterface {
    fun showChatDialog(
        last: Dialog?, activity: FragmentActivity, chatId: Long, anchorID: String, width: Int, height: Int,
        isSelf: Boolean
    ): Dialog?
}
