/*
 * Runs each song library request inside apiExecutor.requireData and turns a null api response into
 * ApiException.EmptyData, so every method returns a non-null DTO or throws. The api defaults to a
 * service built by createSongLibraryApi and the executor to CoreNetwork.executor, and either can
 * be replaced through the constructor. Categories, song lists and song search send the shared
 * SORT_VERSION; singer and suggestion requests do not.
 */
package com.bralefen.musicplayer.outroom

import com.bralefen.core.network.ApiBase
import com.bralefen.core.network.ApiDomain
import com.bralefen.core.network.ApiException
import com.bralefen.core.network.ApiExecutor
import com.bralefen.core.network.ApiScheme
import com.bralefen.core.network.CoreNetwork

/**
 * Both dependencies have defaults, so a no-argument construction creates its own service through
 * createSongLibraryApi.
 */
class SongLibraryRemoteDataSource(
    private val api: SongLibraryApi = createSongLibraryApi(),
    private val apiExecutor: ApiExecutor = CoreNetwork.executor
) {
    suspend fun loadCategories(): SongLibraryTabsDto {
        return apiExecutor.requireData {
            // The null check runs inside the requireData block, so the EmptyData exception passes
            // through the executor like any other request failure.
            api.recommendTabs(sortVersion = SORT_VERSION) ?: throw ApiException.EmptyData(null)
        }
    }

    /**
     * Singer paging sends only offset and num, without SORT_VERSION.
     */
    suspend fun loadSingers(offset: Int, num: Int): SongLibrarySingerListDto {
        return apiExecutor.requireData {
            api.recommendSingerList(offset = offset, num = num) ?: throw ApiException.EmptyData(null)
        }
    }

    suspend fun loadSongs(
        sceneId: String?,
        category: String,
        offset: Int,
        num: Int
    ): SongLibrarySongListDto {
        return apiExecutor.requireData {
            api.recommendList(
                sceneId = sceneId.takeIfNotBlank(),
                category = category,
                offset = offset,
                num = num,
                sortVersion = SORT_VERSION
            ) ?: throw ApiException.EmptyData(null)
        }
    }

    suspend fun searchSongs(
        keyword: String,
        dimension: SongSearchDimension,
        sceneId: String?,
        offset: Int,
        num: Int
    ): SongLibrarySongListDto {
        return apiExecutor.requireData {
            // The dimension is sent as its apiValue, the same mapping searchSuggest uses.
            api.searchList(
                keyword = keyword,
                searchType = dimension.apiValue,
                sceneId = sceneId.takeIfNotBlank(),
                offset = offset,
                num = num,
                sortVersion = SORT_VERSION
            ) ?: throw ApiException.EmptyData(null)
        }
    }

    suspend fun searchSuggest(
        keyword: String,
        dimension: SongSearchDimension,
        num: Int
    ): SongLibrarySuggestListDto {
        return apiExecutor.requireData {
            // Suggestions take no sceneId, offset or sort version: only keyword, count and search
            // type.
            api.searchSuggest(
                keyword = keyword,
                num = num,
                searchType = dimension.apiValue
            ) ?: throw ApiException.EmptyData(null)
        }
    }

    private companion object {
        /**
         * Shared by categories, song lists and song search, so all three send the value 2.
         */
        const val SORT_VERSION = 2
    }
}

private fun createSongLibraryApi(): SongLibraryApi {
    // Points at the Live domain over HTTPS. It is called once for each data source built with the
    // default api.
    return CoreNetwork.createService(
        base = ApiBase(domain = ApiDomain.Live, scheme = ApiScheme.Https),
        serviceClass = SongLibraryApi::class.java
    )
}

