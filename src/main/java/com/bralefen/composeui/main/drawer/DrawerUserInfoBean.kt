package com.bralefen.composeui.main.drawer

/**
 * @param avatar 用户头像
 * @param name 用户昵称
 * @param memberPic 会员图标
 */
data class DrawerUserInfoBean(
    val avatar: String,
    val name: String,
    val memberPic: String,
)
