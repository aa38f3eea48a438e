/*
 * Writes a non-null title into the tag text; a null value leaves the current text unchanged.
 */
package com.bralefen.detail.watch.dynamic

class DynamicTitleCollector(private val fragment: NewDynamicDetailFragment) {
    suspend fun showTitle(value: String?) {
        if (value == null) return
        fragment.tagText?.text = value
    }
}
