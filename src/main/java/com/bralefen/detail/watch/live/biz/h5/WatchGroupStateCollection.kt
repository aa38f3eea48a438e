/*
 * Collects the dispatcher's Boolean flag flow into a WatchGroupStateCollector bound to the
 * fragment.
 */
package com.bralefen.detail.watch.live.biz.h5

class WatchGroupStateCollection(private val dispatch: H5WatchGroupListenerDispatcher, private val fragment: H5PluginFragment) {

    suspend fun run() {
        dispatch.flagFlow.collect(WatchGroupStateCollector(fragment))
    }
}
