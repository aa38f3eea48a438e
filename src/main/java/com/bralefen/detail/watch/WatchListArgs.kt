/*
 * Parcelable arguments for opening a watch list: the list tag, the start position, and optional
 * loading and source settings.
 */
package com.bralefen.detail.watch

import android.os.Bundle
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WatchListArgs(
    /**
     * 区别哪个列表
     */
    val tag: String,
    val position: Int,
    val loadMoreBundle: Bundle? = null,
    val dragForRefresh: Boolean = false,
    val goBackPre: Boolean = false,
    val from: String = "",
    val subTag: String? = "",
    val playType: String? = "点击"
) : Parcelable
