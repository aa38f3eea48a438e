/*
 * Exposes the data source's category load as a callable, argument-free suspend function object.
 */
package com.bralefen.musicplayer.outroom

private class SongLibraryViewModelLoadLibraryCategories(
    private val dataSource: SongLibraryDataSource,
) : suspend () -> List<SongLibraryCategoryUiModel> {
    override suspend fun invoke(): List<SongLibraryCategoryUiModel> =
        dataSource.loadLibraryCategories()
}
