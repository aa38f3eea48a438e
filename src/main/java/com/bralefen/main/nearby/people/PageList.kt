package com.bralefen.main.nearby.people

/**
 * 分页请求返回的实体
 *
 * @param list 返回的列表
 * @param more 是否还有更多数据
 * @param isRefresh 是否是刷新
 */
data class PageList<T>(
        val list:List<T>?,
        val more: Boolean,
        val isRefresh: Boolean
){
    /**
     * 是否有列表
     */
    val hasList:Boolean = list != null
}
