/*
 * Serves the song library screens by fetching categories, singers, songs, favorites, orderable
 * playlists, search results and suggestions over the network, then mapping them to UI models.
 * Category, singer, song and search reads go through SongLibraryRemoteDataSource. Favorite,
 * playlist and orderable-list calls go directly to PlayerSongService and throw
 * ApiException.EmptyData when it returns null. Paged calls ask for DEFAULT_PAGE_SIZE items from
 * the caller's offset and pass back the server's offset, more flag and total, so callers can
 * request the next page.
 */
package com.bralefen.musicplayer.outroom

import com.bralefen.bean.PlayerSongFavoriteListData
import com.bralefen.bean.PlayerSongOrderableListData
import com.bralefen.core.network.ApiException
import com.bralefen.network.service.PlayerSongService

/**
 * Both collaborators have defaults, and either can be replaced through the constructor.
 */
class SongLibraryRepository(
    private val service: PlayerSongService = PlayerSongService,
    private val remoteDataSource: SongLibraryRemoteDataSource = SongLibraryRemoteDataSource(),
) : SongLibraryDataSource {
    override suspend fun loadLibraryCategories(): List<SongLibraryCategoryUiModel> {
        return remoteDataSource.loadCategories().toCategoryUiModels()
    }

    override suspend fun loadRecommendedSingers(): List<SongLibrarySingerUiModel> {
        // Always reads the first page, from offset 0 with up to 20 entries, with no paging.
        return remoteDataSource.loadSingers(offset = 0, num = DEFAULT_SINGER_SIZE).toSingerUiModels()
    }

    override suspend fun loadLibrarySongs(sceneId: String?, category: String, offset: Int): SongLibraryContentResult {
        return remoteDataSource.loadSongs(sceneId = sceneId, category = category, offset = offset, num = DEFAULT_PAGE_SIZE).toContentResult()
    }

    override suspend fun loadFavoriteSongs(
        ownerType: String,
        ownerId: String,
        sceneId: String?,
        offset: Int,
    ): SongLibraryContentResult {
        // A null response throws instead of producing an empty page, so callers must handle the
        // exception to show an empty list.
        return service.favoriteList(
            ownerType = ownerType,
            ownerId = ownerId,
            sceneId = sceneId,
            offset = offset,
            num = DEFAULT_PAGE_SIZE,
        )?.toContentResult() ?: throw ApiException.EmptyData(null)
    }

    override suspend fun addFavorite(ownerType: String, ownerId: String, songId: String): Boolean {
        // Returns the server's favorited flag after the call, so true means the song is now a
        // favorite.
        return service.addFavorite(
            ownerType = ownerType,
            ownerId = ownerId,
            songId = songId,
        )?.favorited ?: throw ApiException.EmptyData(null)
    }

    override suspend fun removeFavorite(ownerType: String, ownerId: String, songId: String): Boolean {
        // This also returns the favorited flag, so here true means the song is still a favorite
        // and the removal did not take effect.
        return service.removeFavorite(
            ownerType = ownerType,
            ownerId = ownerId,
            songId = songId,
        )?.favorited ?: throw ApiException.EmptyData(null)
    }

    override suspend fun loadPlaylistSongs(targetUid: String, sceneId: String?, offset: Int): SongLibraryContentResult {
        // The arguments are positional, so their order must match the service method's parameter
        // order.
        return service.orderableList(
            targetUid,
            sceneId,
            null,
            offset,
            DEFAULT_PAGE_SIZE,
        )?.toContentResult() ?: throw ApiException.EmptyData(null)
    }

    override suspend fun addToOrderableList(songId: String): Boolean {
        val result = service.addOrderable(songId) ?: throw ApiException.EmptyData(null)
        // Counts as success if either flag reports the song as orderable or listed.
        return result.orderable || result.in_orderable_song_list
    }

    override suspend fun removeFromOrderableList(songId: String): Boolean {
        val result = service.removeOrderable(songId) ?: throw ApiException.EmptyData(null)
        // Counts as success only when both flags are cleared.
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
            offset = offset,
            num = DEFAULT_PAGE_SIZE,
        ).toContentResult()
    }

    override suspend fun searchSuggest(keyword: String, dimension: SongSearchDimension): List<String> {
        // Suggestions are capped at DEFAULT_SUGGEST_SIZE (30), and the dimension is passed again
        // so the mapping can choose which values to return.
        return remoteDataSource.searchSuggest(
            keyword = keyword,
            dimension = dimension,
            num = DEFAULT_SUGGEST_SIZE,
        ).toSuggestions(dimension = dimension)
    }

    /**
     * The two toContentResult overloads differ only in how the song list is mapped to UI models.
     */
    private fun PlayerSongOrderableListData.toContentResult(): SongLibraryContentResult {
        return SongLibraryContentResult(
            songs = list.toOrderableSongUiModels(),
            offset = offset,
            hasMore = more,
            total = total,
        )
    }

    private fun PlayerSongFavoriteListData.toContentResult(): SongLibraryContentResult {
        return SongLibraryContentResult(
            songs = list.toFavoriteSongUiModels(),
            offset = offset,
            hasMore = more,
            total = total,
        )
    }

    companion object {
        private const val DEFAULT_PAGE_SIZE = 20
        private const val DEFAULT_SINGER_SIZE = 20
        private const val DEFAULT_SUGGEST_SIZE = 30
    }
}
