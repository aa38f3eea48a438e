/*
 * Suspends while collecting the dispatcher's uiControlFlow into a PkUiControlCollector bound to
 * the fragment.
 */
package com.bralefen.detail.watch.live.biz.h5

import com.bralefen.detail.watch.live.biz.h5.pkmethods.MultiPkMethodsDispatcher

suspend fun collectPkUiControl(dispatcher: MultiPkMethodsDispatcher, fragment: H5PluginFragment) {
    dispatcher.uiControlFlow.collect(PkUiControlCollector(fragment))
}
