/*
 * Gson-mapped entry in the targets list; has_valid_orderable stays a raw JsonElement for callers
 * to interpret.
 */
package com.bralefen.detail.watch.live.proom

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

@Keep
data class PlaySongDisplayTargetSyncDto(
    @SerializedName("uid")
    val uid: String? = null,
    @SerializedName("has_valid_orderable")
    val hasValidOrderable: JsonElement? = null,
)
