package com.bralefen.main.nearby.partyroom.bean

/** One party room of the nearby list, as NearbyPartyRoomResultBean.list carries it. */
class NearbyPartyRoomBean {
    var roomid: String? = null
    var liveid: String? = null
    var title: String? = null
    var cover: String? = null
    var nickname: String? = null
    var online: Int = 0
    var distance: String? = null
}
