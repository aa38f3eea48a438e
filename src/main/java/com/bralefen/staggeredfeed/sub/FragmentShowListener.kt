package com.bralefen.staggeredfeed.sub

/**
 * 列表Fragment 显示或隐藏后的回调监听
 */
interface FragmentShowListener {
    /**
     * 显示状态变化时触发
     * @param show 显示或者隐藏
     */
    fun onShowChanged(show: Boolean)
}
