/*
 * Holds one live session record that Gson fills from snake_case JSON keys; every field is a
 * nullable string defaulting to null.
 */
package com.bralefen.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LiveRecordBean(

    @SerializedName("live_id")
    val liveId: String? = null,


    @SerializedName("addtime")
    val addTime: String? = null,


    @SerializedName("new_add_follower")
    val newAddFollower: String? = null,

    @SerializedName("beans")
    val giftAmount: String? = null,

    @SerializedName("gift_senders")
    val giftSenders: String? = null,

    @SerializedName("watch_user")
    val watchUser: String? = null,


    @SerializedName("active_users")
    val activeUsers: String? = null
)
