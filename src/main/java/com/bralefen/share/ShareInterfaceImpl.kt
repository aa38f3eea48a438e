/*
 * Starts ShareFunctionActivity and passes the ShareInfo under the extra key share_info_extra,
 * which the activity must read back.
 */
package com.bralefen.share

import android.content.Context
import android.content.Intent

object ShareInterfaceImpl : ShareInterface {
    override fun startShare(context: Context, shareInfo: ShareInfo) {
        val intent = Intent(context, ShareFunctionActivity::class.java)
        intent.putExtra("share_info_extra", shareInfo)
        context.startActivity(intent)
    }
}
