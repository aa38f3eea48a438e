/*
 * Holds the four values of an auto-invite accept request and copies each into the inherited map
 * under its wire key, such as invite_id.
 */
package com.bralefen.autoinvite

import com.bralefen.kotlin.Params

data class AcceptParams(
    private val inviteId: String,
    private val from: String,
    private val author: String,
    private val live_id: String
) : Params() {
    init {
        map.put("invite_id", inviteId)
        map.put("from", from)
        map.put("author", author)
        map.put("live_id", live_id)
    }
}
