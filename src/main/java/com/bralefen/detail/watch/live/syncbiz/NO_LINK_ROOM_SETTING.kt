/*
 * Data-free singleton case of SealedLinkRoomSetting, shared as one instance.
 */
package com.bralefen.detail.watch.live.syncbiz

object NO_LINK_ROOM_SETTING : SealedLinkRoomSetting()
