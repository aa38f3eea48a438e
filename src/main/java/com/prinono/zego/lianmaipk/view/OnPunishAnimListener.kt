/*
 * Declares a single callback for being told that a punish animation has ended.
 */
package com.prinono.zego.lianmaipk.view

interface OnPunishAnimListener {
    fun onPunishAnimEnd()
}
