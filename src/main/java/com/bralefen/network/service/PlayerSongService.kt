/*
 * Wraps the song endpoints that list orderable and favorite songs and add or remove entries in
 * either list, all as suspend functions. Each function runs its PlayerSongApi call inside
 * CoreNetwork.executor.requireDataOrNull and returns that call's nullable result. All functions
 * share one api instance, built on first use.
 */
package com.bralefen.network.service

import com.bralefen.bean.PlayerSongFavoriteListData
import com.bralefen.bean.PlayerSongFavoriteOperateResult
import com.bralefen.bean.PlayerSongOrderableListData
import com.bralefen.bean.PlayerSongOrderableOperateResult
import com.bralefen.core.network.ApiBase
import com.bralefen.core.network.ApiDomain
import com.bralefen.core.network.ApiScheme
import com.bralefen.core.network.CoreNetwork

object PlayerSongService {

    /**
     * Built once on first access; the synchronized lazy mode keeps concurrent first calls from
     * creating two instances.
     */
    private val api: PlayerSongApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        createApi()
    }

    suspend fun orderableList(
        targetUid: String?,
        sceneId: String?,
        keyword: String?,
        offset: Int,
        num: Int,
    ): PlayerSongOrderableListData? = CoreNetwork.executor.requireDataOrNull {
        // The optional filters pass through cleanString, so a keyword of "  " is sent as null;
        // offset and num are sent unchanged.
        api.fetchOrderableList(targetUid.cleanString(), sceneId.cleanString(), keyword.cleanString(), offset, num)
    }

    suspend fun favoriteList(
        ownerType: String,
        ownerId: String,
        sceneId: String?,
        offset: Int,
        num: Int,
    ): PlayerSongFavoriteListData? = CoreNetwork.executor.requireDataOrNull {
        // Only sceneId is cleaned here; ownerType and ownerId are non-null and sent as given.
        api.fetchFavoriteList(ownerType, ownerId, sceneId.cleanString(), offset, num)
    }

    suspend fun addFavorite(
        ownerType: String,
        ownerId: String,
        songId: String,
    ): PlayerSongFavoriteOperateResult? = CoreNetwork.executor.requireDataOrNull {
        api.addFavorite(ownerType, ownerId, songId)
    }

    suspend fun addOrderable(songId: String): PlayerSongOrderableOperateResult? = CoreNetwork.executor.requireDataOrNull {
        api.addOrderableSong(songId)
    }

    suspend fun removeOrderable(songId: String): PlayerSongOrderableOperateResult? = CoreNetwork.executor.requireDataOrNull {
        api.removeOrderableSong(songId)
    }

    suspend fun removeFavorite(
        ownerType: String,
        ownerId: String,
        songId: String,
    ): PlayerSongFavoriteOperateResult? = CoreNetwork.executor.requireDataOrNull {
        api.removeFavorite(ownerType, ownerId, songId)
    }

    private fun createApi(): PlayerSongApi {
        // Targets the Live domain over HTTPS.
        return CoreNetwork.createService(ApiBase(ApiDomain.Live, ApiScheme.Https), PlayerSongApi::class.java)
    }

    // Null or blank values are sent as null.
    private fun String?.cleanString(): String? = this?.takeIf { it.isNotBlank() }
}
