package com.bralefen.main.message.kefu

import com.alibaba.android.arouter.launcher.ARouter

/**
 * The app's customer service ("kefu"): [openKefu] opens the service conversation, the chat screen's
 * service type (3) with the official service account that the chat view names as the app's
 * customer service.
 */
object KefuUtils {
    const val KEFU_UID = "26398756"

    @JvmStatic
    fun openKefu() {
        ARouter.getInstance().build("/activity/imchatactivity")
            .withInt("showType", 3)
            .withString("receiverUid", KEFU_UID)
            .navigation()
    }
}
