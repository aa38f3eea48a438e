package com.bralefen.personparty.info

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The RTC part of [PersonalPartyCreateInfo]. PersonalPartyCreateInfoManager turns it into an
 * RtcJoinBean through its Gson JSON, so its fields are the top-level keys RtcJoinBean and
 * RtcRoleSetting read (the active provider's setting comes from the top level).
 */
@Parcelize
data class PersonalRtcInfo(
    val provider: String? = null,
    val channel_name: String? = null,
    val app_id: String? = null,
    val token: String? = null,
    val server_convert: Int = 0,
    val encode: String? = null,
    val private_map_key: String? = null
) : Parcelable
