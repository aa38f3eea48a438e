/*
 * Collects the dispatcher's UI-control flow into a UiControlCollector that forwards each value to
 * the fragment.
 */
package com.bralefen.detail.watch.live.biz.h5

class UiControlCollection(private val dispatch: H5WatchGroupListenerDispatcher, private val fragment: H5PluginFragment) {

    suspend fun run() {
        dispatch.uiControlFlow.collect(UiControlCollector(fragment))
    }
}
