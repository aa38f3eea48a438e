package com.bralefen.pk

/**
 * Steps of one multi-link (link-mic) event as the link model walks it: the server is told,
 * the link sn is fetched, the RTC room is joined and published to, then the normal stream is
 * prepared and published again when the link ends.
 */
enum class LinkState {
    SERVER_NOTIFYING,
    LINKSN_GETING,
    ROOM_JOINING,
    LINK_PUBLISHING,
    NORMAL_STOPING,
    NORMAL_PREPAREING,
    NORMAL_PUBLISHING,
    ROOM_LEAVING,
    ROOM_LEAVING_BY_FAILED
}
