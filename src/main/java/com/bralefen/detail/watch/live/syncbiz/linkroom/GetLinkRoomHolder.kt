/*
 * Lets an object expose its LinkRoomHolder, or null when it has none.
 */
package com.bralefen.detail.watch.live.syncbiz.linkroom

interface GetLinkRoomHolder {
    fun getLinkRoomHolder():LinkRoomHolder?
}
