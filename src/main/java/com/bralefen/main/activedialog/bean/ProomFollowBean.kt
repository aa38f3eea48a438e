/*
 * Holds one user's avatar, nickname, signature and uid; any may be null.
 */
package com.bralefen.main.activedialog.bean

import com.lidroid.xutils.BaseBean

data class ProomFollowBean(
    var avatar: String?,
    var nickname: String?,
    var signature: String?,
    var uid: String?
) : BaseBean()
