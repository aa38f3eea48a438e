/*
 * Handles a JavaScript bridge call that shares content. onCall reads the share fields from params
 * and hands them to doShare, which either shares straight to one named target or builds and shows
 * a share menu. Nothing happens when params is null. Missing string keys arrive as empty strings
 * through optString, and a missing wxType arrives as 0, so an empty payload still reaches doShare
 * and opens the menu.
 */
package com.bralefen.dispatch.h5method

import android.content.Context
import android.text.TextUtils
import com.bralefen.share.SharePopupMenu
import com.bralefen.webview.bridge.IJSBridgeMethod
import org.json.JSONObject

class CallShareJsMethod(private val context: Context) : IJSBridgeMethod {
    /**
     * Holds the most recently built menu; every menu-path share replaces it with a new instance.
     */
    private var sharePopupMenu: SharePopupMenu? = null

    private fun doShare(
        relateId: String,
        url: String,
        title: String,
        desc: String,
        imageUrl: String,
        shareTo: String,
        sharePage: String,
        wxUname: String,
        wxPath: String,
        wxType: Int,
        from: String
    ) {
        // Any non-empty shareTo other than "all" (in any case) shares directly, while an empty
        // value or "ALL" falls through to the menu.
        if (!TextUtils.isEmpty(shareTo) && !"all".equals(shareTo, ignoreCase = true)) {
            SharePopupMenu.directShare(
                context,
                relateId,
                url,
                title,
                desc,
                imageUrl,
                shareTo,
                sharePage,
                wxUname,
                wxPath,
                wxType,
                from
            )

        } else {
            // The menu path passes the share fields and the mini-program fields separately;
            // shareTo and from are not given to the menu.
            sharePopupMenu = SharePopupMenu(context).apply {
                this.setShareInfo(
                    relateId,
                    url,
                    title,
                    desc,
                    imageUrl,
                    sharePage
                )
                this.setMiniProgramInfo(wxUname, wxPath, wxType)
                this.show(true)
            }
        }
    }

    override fun onCall(method: String?, callback: String?, params: JSONObject?) {
        params?.let {
            // From is always the empty string for shares started through this bridge method.
            val from = ""
            val relateId = it.optString("relateId")
            val url = it.optString("url")
            val title = it.optString("title")
            val desc = it.optString("desc")
            val imageUrl = it.optString("imageUrl")
            // A missing shareTo becomes "", which doShare treats the same as "all".
            val shareTo = it.optString("shareTo")
            val sharePage = it.optString("sharePage")
            // 微信小程序开维度对话原始ID
            val wxUname = it.optString("wxUname")
            // 微信小程序页面路径
            val wxPath = it.optString("wxPath")
            // 0表示正式版 1表示测试版 2表示体验版；默认为0
            val wxType = it.optInt("wxType")
            doShare(
                relateId,
                url,
                title,
                desc,
                imageUrl,
                shareTo,
                sharePage,
                wxUname,
                wxPath,
                wxType,
                from
            )
        }
    }
}
