/*
 * Suspends while collecting the dispatcher's events flow, passing each emission to
 * PkResetCollector until the flow ends or is cancelled.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.detail.watch.live.biz.h5.pkmethods.MultiPkMethodsDispatcher

suspend fun collectPkReset(dispatcher: MultiPkMethodsDispatcher, fragment: H5PluginFragment) {
    dispatcher.events.collect(PkResetCollector(fragment))
}
