/*
 * Contract for a fragment that can be made primary and peek.
 */
package com.bralefen.detail.watch

interface PeekFragment {
    /**
     * 设置是否作为主要页面
     */
    fun setAsPrimary(asPrimary: Boolean)

    /**
     * 偷窥相关的处理
     */
    fun peek()
}
