/*
 * Declares the suspending operations a song library screen needs: loading categories, loading
 * paged song lists by category, playlist, favorites or search, loading recommended singers and
 * search suggestions, and adding or removing songs from favorites and the orderable list. Every
 * paged loader takes an offset that defaults to zero and returns a SongLibraryContentResult, while
 * the four membership changes return a Boolean.
 */
package com.bralefen.musicplayer.outroom

interface SongLibraryDataSource {
    suspend fun loadLibraryCategories(): List<SongLibraryCategoryUiModel>

    /**
     * A null sceneId is allowed here and in the other paged loaders.
     */
    suspend fun loadLibrarySongs(sceneId: String?, category: String, offset: Int = 0): SongLibraryContentResult

    suspend fun loadPlaylistSongs(targetUid: String, sceneId: String?, offset: Int = 0): SongLibraryContentResult

    suspend fun loadFavoriteSongs(
        ownerType: String,
        ownerId: String,
        sceneId: String?,
        offset: Int = 0,
    ): SongLibraryContentResult

    suspend fun searchSongs(
        keyword: String,
        dimension: SongSearchDimension,
        sceneId: String?,
        offset: Int = 0,
    ): SongLibraryContentResult

    suspend fun loadRecommendedSingers(): List<SongLibrarySingerUiModel>

    suspend fun searchSuggest(
        keyword: String,
        dimension: SongSearchDimension,
    ): List<String>

    suspend fun addFavorite(
        ownerType: String,
        ownerId: String,
        songId: String,
    ): Boolean

    suspend fun removeFavorite(
        ownerType: String,
        ownerId: String,
        songId: String,
    ): Boolean

    suspend fun addToOrderableList(songId: String): Boolean

    suspend fun removeFromOrderableList(songId: String): Boolean
}
