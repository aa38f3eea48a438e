/*
 * Groups a fight's round limit, which defaults to 15, its end result, its VirtualPKInfo data and
 * an optional toast message.
 */
package com.bralefen.guard.dialog.bean

import com.bralefen.bean.comment.VirtualPKInfo
import com.lidroid.xutils.BaseBean

class ArenaFightInfo : BaseBean() {
    var maxRound: Int = 15
    var endInfo: ArenaEndInfo? = null
    var virtualPKInfo: VirtualPKInfo? = null
    var toastMsg: String? = null
}
