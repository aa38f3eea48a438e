package com.bralefen.main.nearby.partyroom.bean

import com.lidroid.xutils.BaseBean

/** A page of nearby party rooms: the rooms, the next offset and whether more follow. */
class NearbyPartyRoomResultBean : BaseBean() {
    var list: ArrayList<NearbyPartyRoomBean>? = null
    var offset: Int = 0
    var more: Boolean = false

    /** The rows the list shows, made from [list] by NearbyPartyRoomDataLoader. */
    @Transient
    var partyRoomFeeds: ArrayList<PartyRoomLiveFeed>? = null
}
