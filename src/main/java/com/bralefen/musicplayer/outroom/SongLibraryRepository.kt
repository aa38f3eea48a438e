package com.bralefen.musicplayer.outroom

import com.bralefen.bean.PlayerSongFavoriteListData
import com.bralefen.bean.PlayerSongOrderableListData
import com.bralefen.network.service.PlayerSongService

/**
 * Maps remote song, singer and search data into the UI models the song library shows; every paged
 * call asks for DEFAULT_PAGE_SIZE items.
 */
class SongLibraryRepository(
    private val service: PlayerSongService = PlayerSongService,
    private val remoteDataSource: SongLibraryRemoteDataSource = SongLibraryRemoteDataSource(),
) : SongLibraryDataSource {
    override suspend fun loadLibraryCategories(): List<SongLibraryCategoryUiModel> {
        return remoteDataSource.loadCategories().toCategoryUiModels()
    }

    override suspend fun loadRecommendedSingers(): List<SongLibrarySingerUiModel> {
        // Always requests the first page only, up to DEFAULT_SINGER_SIZE singers.
        return remoteDataSource.loadSingers(page = 0, size = DEFAULT_SINGER_SIZE).toSingerUiModels()
    }

    override suspend fun loadLibrarySongs(sceneId: String?, category: String, offset: Int): SongLibraryContentResult {
        return remoteDataSource.loadSongs(sceneId = sceneId, category = category, offset = offset, size = DEFAULT_PAGE_SIZE).toContentResult()
    }

    override suspend fun loadFavoriteSongs(
        ownerType: String,
        ownerId: String,
        sceneId: String?,
        offset: Int,
    ): SongLibraryContentResult {
        return service.favoriteList(
            ownerType = ownerType,
            ownerId = ownerId,
            sceneId = sceneId,
            offset = offset,
            size = DEFAULT_PAGE_SIZE,
        ).toContentResult()
    }

    /**
     * Returns the favorited flag reported after the call, not whether the call succeeded.
     */
    override suspend fun addFavorite(ownerType: String, ownerId: String, songId: String): Boolean {
        return service.addFavorite(
            ownerType = ownerType,
            ownerId = ownerId,
            songId = songId,
        ).favorited
    }

    /**
     * Also returns the resulting favorited flag, so true here means the song is still favorited.
     */
    override suspend fun removeFavorite(ownerType: String, ownerId: String, songId: String): Boolean {
        return service.removeFavorite(
            ownerType = ownerType,
            ownerId = ownerId,
            songId = songId,
        ).favorited
    }

    override suspend fun loadPlaylistSongs(targetUid: String, sceneId: String?, offset: Int): SongLibraryContentResult {
        return service.orderableList(
            targetUid,
            sceneId,
            null,
            offset,
            DEFAULT_PAGE_SIZE,
        ).toContentResult()
    }

    override suspend fun addToOrderableList(songId: String): Boolean {
        val result = service.addOrderable(songId)
        // Counts as added when either flag is set, so a song already in the orderable list also
        // returns true.
        return result.orderable || result.in_orderable_song_list
    }

    override suspend fun removeFromOrderableList(songId: String): Boolean {
        val result = service.removeOrderable(songId)
        // Counts as removed only when both flags are cleared; if either is still set, this returns
        // false.
        return !result.orderable && !result.in_orderable_song_list
    }

    override suspend fun searchSongs(
        keyword: String,
        dimension: SongSearchDimension,
        sceneId: String?,
        offset: Int,
    ): SongLibraryContentResult {
        return remoteDataSource.searchSongs(
            keyword = keyword,
            dimension = dimension,
            sceneId = sceneId,
            page = offset,
            size = DEFAULT_PAGE_SIZE,
        ).toContentResult()
    }

    override suspend fun searchSuggest(keyword: String, dimension: SongSearchDimension): List<String> {
        return remoteDataSource.searchSuggest(
            keyword = keyword,
            dimension = dimension,
            size = DEFAULT_SUGGEST_SIZE,
        ).toSuggestions(dimension = dimension)
    }

    /**
     * Offset, more and total are copied from the server response unchanged, so paging follows the
     * server's values.
     */
    private fun PlayerSongOrderableListData.toContentResult(): SongLibraryContentResult {
        return SongLibraryContentResult(
            items = list.toOrderableSongUiModels(),
            offset = offset,
            more = more,
            total = total,
        )
    }

    private fun PlayerSongFavoriteListData.toContentResult(): SongLibraryContentResult {
        return SongLibraryContentResult(
            items = list.toFavoriteSongUiModels(),
            offset = offset,
            more = more,
            total = total,
        )
    }

    companion object {
        private const val DEFAULT_PAGE_SIZE = 20
        private const val DEFAULT_SINGER_SIZE = 20
        private const val DEFAULT_SUGGEST_SIZE = 30
    }
}
