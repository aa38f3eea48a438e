/*
 * Data-class H5Call event pairing the clicked View with its item bean, and either may be null.
 */
package com.bralefen.detail.watch.live.biz.h5.event

import android.view.View
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean

/**
 * 玩法条目点击事件
 * @param v 被点击的控件
 * @param bean 条目数据
 */
data class H5WanItemClickEvent(
    val v: View?,
    val bean: WebAppWatchLiveItemBean?
) : H5Call() {
    override fun toString(): String {
        return "H5WanItemClickEvent(v=$v, bean=$bean)"
    }
}
