package com.bralefen.main.nearby.partyroom.bean

import com.lidroid.xutils.BaseBean

/** The answer to a party room creation: whether it was made, and the room (its live id to open). */
class NearbyPartyRoomCreateResultBean : BaseBean() {
    var result: Boolean = false
    var room: NearbyPartyRoomBean? = null
}
