package com.bralefen.main.nearby.partyroom.bean

import com.bralefen.main.nearby.NearbyPermissionRequest

/** A row of the nearby party room list: a party room, or the location permission request. */
class PartyRoomLiveFeed private constructor(
    val partyRoom: NearbyPartyRoomBean?,
    val permissionRequest: NearbyPermissionRequest?
) {
    /** The room's id ("" for the permission row), by which the list drops rooms it already shows. */
    val relateid: String
        get() = partyRoom?.roomid.orEmpty()

    fun isPartyRoomBean(): Boolean = partyRoom != null

    fun isPermissionRequest(): Boolean = permissionRequest != null

    companion object {
        @JvmStatic
        fun fromPartyRoom(room: NearbyPartyRoomBean): PartyRoomLiveFeed = PartyRoomLiveFeed(room, null)

        @JvmStatic
        fun fromPermissionRequest(request: NearbyPermissionRequest): PartyRoomLiveFeed = PartyRoomLiveFeed(null, request)
    }
}
