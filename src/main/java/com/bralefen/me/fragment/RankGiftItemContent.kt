/*
 * Renders one lazy-list row by passing fixed texts and the current rank-gift data to CoinView.
 */
package com.bralefen.me.fragment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.bralefen.ranklist.bean.RankGiftDataBean

class RankGiftItemContent(
    private val show: Boolean,
    private val title: String?,
    private val subtitle: String?,
    private val extra: String?,
    private val rankGift: State<RankGiftDataBean>
) {

    @Composable
    fun RankGiftItem(item: LazyItemScope) {
        // title, subtitle and extra must be non-null when this row is composed, because each !!
        // throws otherwise. rankGift.value is read here, so the row recomposes when the gift data
        // changes.
        CoinView(
            show = show,
            title = title!!,
            subtitle = subtitle!!,
            iconDescription = extra!!,
            data = rankGift.value
        )
    }
}
