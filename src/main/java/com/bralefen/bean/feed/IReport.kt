package com.bralefen.bean.feed

/**
 * 上报
 */
interface IReport {
    /**
     * 是否允许上报
     */
    fun isAllowReport(): Boolean

    /**
     * 曝光上报
     */
    fun reportExposure()
}
