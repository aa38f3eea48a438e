/*
 * Settings holder for a mini-card entry: a visibility flag, text with its color, a background
 * image URL and a target link.
 */
package com.bralefen.dialog.user.minicard.bean

import com.lidroid.xutils.BaseBean

class MiniCardConfessionWallBean:BaseBean() {

    // 是否展示入口
    var enable: Boolean = false

    // 文案
    var title: String? = ""

    // 文案color
    var titleColor: String? = ""

    // 图片url
    var bgImageUrl: String? = ""

    // 要跳转的链接
    var url: String? = ""
}
