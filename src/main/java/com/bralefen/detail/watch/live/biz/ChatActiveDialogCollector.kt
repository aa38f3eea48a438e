/*
 * Filters pushed active-dialog chats before the fragment shows them: the chat must target the
 * current room, the user must be logged in, and the client must meet the bean's version
 * requirement.
 */
package com.bralefen.detail.watch.live.biz

import android.text.TextUtils
import com.bralefen.bean.chat.ChatActiveDialog
import com.bralefen.env.AppEnv
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.Utils
import kotlinx.coroutines.flow.FlowCollector

/** `LiveBizFragment.initChatActiveDialogFlow` 内的监听器。 */
internal class ChatActiveDialogCollector(
    private val liveFragment: LiveBizFragment,
) : FlowCollector<ChatActiveDialog> {
    override suspend fun emit(value: ChatActiveDialog) {
        val dialog = value
        val roomId = dialog.roomId
        if (!liveFragment.isCurrentRoom(roomId)) return
        if (!UserUtilsLite.isLogin()) return

        val bean = dialog.pushActiveDialogBean

        val version = AppEnv.getVersionName()
        // An empty client_version skips the version check, so the dialog is passed on whatever
        // version the client runs.
        if (!TextUtils.isEmpty(bean.client_version) && Utils.compareVersion(
                version,
                bean.client_version
            ) < 0
        ) {
            // 客户端版本号低于业务进行提示的版本
            return
        }
        liveFragment.handlePushActiveDialog(dialog.pushActiveDialogBean)


    }
}
