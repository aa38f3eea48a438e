/*
 * Declares a single callback for being told that a dice animation has ended.
 */
package com.prinono.zego.lianmaipk.view

interface OnDiceAnimListener {
    fun onDiceAnimEnd()
}
