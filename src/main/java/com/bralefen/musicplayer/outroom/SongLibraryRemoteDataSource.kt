package com.bralefen.musicplayer.outroom

import com.bralefen.core.network.ApiBase
import com.bralefen.core.network.ApiDomain
import com.bralefen.core.network.ApiExecutor
import com.bralefen.core.network.ApiScheme
import com.bralefen.core.network.CoreNetwork

/**
 * Both dependencies have defaults, so it can be built with no arguments or given its own API and
 * executor.
 */
class SongLibraryRemoteDataSource(
    private val api: SongLibraryApi = createSongLibraryApi(),
    private val apiExecutor: ApiExecutor = CoreNetwork.getExecutor()
) {
    suspend fun loadCategories(): SongLibraryTabsDto {
        return apiExecutor.requireData {
            api.recommendTabs(sortVersion = SORT_VERSION)
        }
    }

    suspend fun loadSingers(offset: Int, num: Int): SongLibrarySingerListDto {
        return apiExecutor.requireData {
            api.recommendSingerList(offset = offset, num = num)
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
                scene_id = sceneId.takeIfNotBlank(),
                tab = category,
                offset = offset,
                num = num,
                sortVersion = SORT_VERSION
            )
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
            api.searchList(
                keyword = keyword,
                type = dimension.apiValue,
                scene_id = sceneId.takeIfNotBlank(),
                offset = offset,
                num = num,
                sortVersion = SORT_VERSION
            )
        }
    }

    suspend fun searchSuggest(
        keyword: String,
        dimension: SongSearchDimension,
        num: Int
    ): SongLibrarySuggestListDto {
        return apiExecutor.requireData {
            api.searchSuggest(
                keyword = keyword,
                num = num,
                type = dimension.apiValue
            )
        }
    }

    private companion object {
        /**
         * Sent with the tabs, list and search calls; the singer and suggest calls omit it.
         */
        const val SORT_VERSION = 2
    }
}

/**
 * The service targets the Live domain over HTTPS.
 */
private fun createSongLibraryApi(): SongLibraryApi {
    return CoreNetwork.createService(
        apiBase = ApiBase(domain = ApiDomain.Live, scheme = ApiScheme.Https),
        serviceClass = SongLibraryApi::class.java
    )
}

/**
 * Returns null for null, empty or whitespace-only input, and otherwise returns the same string
 * unchanged.
 */
private fun String?.takeIfNotBlank(): String? {
    return this?.takeIf { it.isNotBlank() }
}
