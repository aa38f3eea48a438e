/*
 * Writes each non-null title to the fragment's subtitle text; null titles leave the current text
 * in place.
 */
package com.bralefen.detail.watch.dynamic

import kotlinx.coroutines.flow.FlowCollector

internal class TitleCollector(
    private val fragment: NewDynamicDetailFragment
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value == null) {
            return
        }
        fragment.subtitleText?.text = value
    }
}
