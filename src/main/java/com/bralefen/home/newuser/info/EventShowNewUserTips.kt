/*
 * Event carrying a single flag, shown, that starts as false.
 */
package com.bralefen.home.newuser.info

/**
 * 是否显示新用户攻略小贴士
 */
class EventShowNewUserTips {
    var shown:Boolean = false
}
