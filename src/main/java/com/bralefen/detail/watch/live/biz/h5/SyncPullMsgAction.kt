/*
 * Hands the captured H5WanBean to the fragment's h5WatchGroup through onLinkSyncPull when invoked.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.prinono.zego.bean.H5WanBean

class SyncPullMsgAction(private val fragment: H5PluginFragment, private val bean: H5WanBean) : () -> Unit {
    override fun invoke() {
        fragment.h5WatchGroup.onLinkSyncPull(bean)
    }
}
