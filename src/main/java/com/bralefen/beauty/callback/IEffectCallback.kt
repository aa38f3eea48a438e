/*
 * Declares the events a beauty-effect panel reports to its host: filter and intensity changes,
 * item selection, reset, back, tips, and adding, downloading or removing EffectButtonItem entries.
 * An implementer handles each event separately, and the interface sets no order of calls.
 */
package com.bralefen.beauty.callback

import com.bralefen.beauty.model.EffectButtonItem

interface IEffectCallback {

    /**
     * 美颜滤镜选中回调
     */
    fun onFilterChanged(filter: String)

    /**
     * 美颜强度调节回调
     */
    fun onIntensityChanged(cur: Float)

    /**
     * 美颜选中回调
     */
    fun onItemSelected(effectButtonItem: EffectButtonItem)

    /**
     * 恢复出厂设置
     */
    fun onReset()

    /**
     * 返回
     */
    fun onBack()

    /**
     * 显示提示
     */
    fun showTip(title: String?, desc: String?)

    /**
     * 增加特效素材 （即美颜特效一级标签）
     */
    fun onItemsUpdated(effectButtonItems: Set<EffectButtonItem>)

    /**
     * 下载美颜贴纸
     */
    fun onItemDownloadRequested(effectButtonItem: EffectButtonItem)

    /**
     * 删除美颜贴纸
     */
    fun onItemRemoved(effectButtonItem: EffectButtonItem)
}
