/*
 * Turns each emitted tab index into its tab and calls onTabClick; an index outside tabs throws.
 */
package com.bralefen.musicplayer.outroom

import kotlinx.coroutines.flow.FlowCollector

private class SongTabClickCollector(
    private val tabs: Array<SongLibraryMainTab>,
    private val onTabClick: (SongLibraryMainTab) -> Unit
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        onTabClick(tabs[value])
    }
}
