/*
 * Turns each non-null praise count into the status text; null emissions return early and leave the
 * label as it was.
 */
package com.bralefen.detail.watch.dynamic

import com.bralefen.utils.NumberUtils
import kotlinx.coroutines.flow.FlowCollector

internal class FavoriteNumCollector(
    private val fragment: NewDynamicDetailFragment
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {

        // message is built but not logged
        StringBuilder().append("favoriteNumState: ").append(value)

        if (value == null) {
            return
        }

        // A count of zero or less shows the fixed label instead of a number, for example 0 gives
        // the label and 12 goes through NumberUtils.formatYi.
        fragment.statusText?.text = if (value <= 0) {
            "点赞"
        } else {
            NumberUtils.formatYi(value.toLong())
        }
    }
}
