package com.bralefen.main.nearby.people

import com.bralefen.kotlin.Failure

/**
 * 分页失败信息
 *
 * @param isRefresh 是否是刷新
 * @param failure 失败信息
 */
data class PageFailure(
        val isRefresh: Boolean,
        val failure: Failure
)
