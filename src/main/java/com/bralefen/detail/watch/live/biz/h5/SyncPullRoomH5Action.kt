/*
 * Hands the captured RoomH5Bean to the fragment's h5WatchGroup through onRoomH5Bean when invoked.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.prinono.zego.bean.RoomH5Bean

class SyncPullRoomH5Action(private val fragment: H5PluginFragment, private val bean: RoomH5Bean) : () -> Unit {
    override fun invoke() {
        fragment.h5WatchGroup.onRoomH5Bean(bean)
    }
}
