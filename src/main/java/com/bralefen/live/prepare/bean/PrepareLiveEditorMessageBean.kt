/*
 * Mutable message with a uid and content, both nullable and starting empty.
 */
package com.bralefen.live.prepare.bean

import com.lidroid.xutils.BaseBean

class PrepareLiveEditorMessageBean : BaseBean() {
    var uid: String? = ""
    var content: String? = ""
}
