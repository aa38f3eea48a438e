/*
 * Renders one day entry of a lazy list by picking its label by position and passing that same
 * position back through the selection callback.
 */
package com.bralefen.me.fragment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.bralefen.me.fragment.anchorcenter.DaySelectItemView

class DaySelectItemContent(
    private val days: List<String>,
    private val index: Int,
    private val onSelect: (Int) -> Unit
) {
    @Composable
    fun DaySelectItem(item: LazyItemScope) {
        // index must lie within days, or this lookup throws.
        val day = days[index]
        // The lambda captures index, so the callback receives this row's position rather than the
        // label text.
        DaySelectItemView(day) { onSelect.invokeDaySelect(index) }
    }

    private fun ((Int) -> Unit).invokeDaySelect(index: Int) {
        invoke(index)
    }
}
