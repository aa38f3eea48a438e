/*
 * Carries a song id, sent as the "music_id" request parameter.
 */
package com.bralefen.picturecreate.viewmodel

import com.bralefen.kotlin.Params

data class FavoriteIdParam(private val id: String) : Params() {
    init {
        map["music_id"] = id
    }
}
