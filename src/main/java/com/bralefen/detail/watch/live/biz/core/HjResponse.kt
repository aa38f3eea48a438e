/*
 * Carries a request outcome: error, error number (default -1), message and payload.
 */
package com.bralefen.detail.watch.live.biz.core

import com.bralefen.network.HttpError

data class HjResponse<T>(
    val e: HttpError? = null,
    val errno: Int = -1,
    val msg: String? = null,
    private val data: T?
) {
    fun getData(): T? = data
}
