/*
 * Data holder for one shortcut entry with live, room and avatar strings.
 */
package com.bralefen.main.view.bean

import com.lidroid.xutils.BaseBean

class MainFloatProomShortcutBean : BaseBean() {
    var live_id:String? = ""
    var room_id:String? = ""
    var avatar:String? = ""
}
